/*
 * Builds PrivilegeSet instances, either empty or filled from a role set; DEFAULT yields
 * StringSetPrivilegeSet, which matches roles by exact string equality.
 */
package com.fr.privilege.finegrain;

import java.util.Set;

public interface PrivilegeSetCreator {
    PrivilegeSetCreator DEFAULT = new PrivilegeSetCreator() {
        @Override
        public PrivilegeSet create() {
            return new StringSetPrivilegeSet();
        }

        @Override
        public PrivilegeSet create(Set<String> roleSet) {
            return new StringSetPrivilegeSet(roleSet);
        }
    };
    PrivilegeSet create();
    PrivilegeSet create(Set<String> roleSet);
}
