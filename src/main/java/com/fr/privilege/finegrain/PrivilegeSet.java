/*
 * A set of role names whose matching rule is left to the implementation: getEffectRole returns the
 * stored role that a given role maps to, or null.
 */
package com.fr.privilege.finegrain;

import java.io.Serializable;
import java.util.Iterator;

public interface PrivilegeSet extends Serializable{
    boolean contains(String role);
    String getEffectRole(String role);
    void remove(String role);
    void add(String role);
    boolean isEmpty();
    Iterator<String> iterator();

    PrivilegeSet clone();
    /**
     * 获取所有参与编辑的角色
     * @return 角色集合
     */
    String[] getAllRoles();
}
