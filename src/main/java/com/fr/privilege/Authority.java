/*
 * Names a role. Two authorities are equal when ComparatorUtils.equals says their names are, so
 * sets and maps treat roles of the same name as one.
 */
package com.fr.privilege;

import com.fr.general.ComparatorUtils;
import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * An authority (role) by its name.
 */
public class Authority implements AuthorityBridge, Serializable, Cloneable {

    private String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        return obj instanceof Authority && ComparatorUtils.equals(name, ((Authority) obj).name);
    }

    /**
     * The hash follows the name, with 0 for a null name, so authorities of equal name hash alike.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return name;
    }
}
