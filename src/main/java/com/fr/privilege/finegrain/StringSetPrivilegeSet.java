/*
 * Stores roles in a HashSet and matches them by exact equality, so a role is effective only for
 * itself.
 */
package com.fr.privilege.finegrain;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringSetPrivilegeSet implements PrivilegeSet {
    protected HashSet<String> value = new HashSet<String>();

    public StringSetPrivilegeSet(Set<String> roleSet){
        // The given roles are copied into this object's own set; a null set throws.
        this.value.addAll(roleSet);
    }

    public StringSetPrivilegeSet(){}

    public boolean contains(String role){
        return value.contains(role);
    }

    public String getEffectRole(String role) {
        return this.contains(role) ? role : null;
    }

    public void remove(String role){
        value.remove(role);
    }

    public void add(String role){
        value.add(role);
    }

    public boolean isEmpty(){
        return value.isEmpty();
    }

    public Iterator<String> iterator() {
        return value.iterator();
    }

    @Override
    public PrivilegeSet clone(){
        // Clones are made through the factory, so if another creator is registered the clone may
        // be a different PrivilegeSet type.
        return PrivilegeSetFactory.createPrivilegeSet(value);
    }

    public String[] getAllRoles() {
        int len = value.size();
        return value.toArray(new String[len]);
    }
}
