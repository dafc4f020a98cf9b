/*
 * Creates every PrivilegeSet through one static creator, which is DEFAULT until registerCreator
 * replaces it; sets created earlier keep their type.
 */
package com.fr.privilege.finegrain;

import java.util.Set;

public class PrivilegeSetFactory {
    private static PrivilegeSetCreator creator = PrivilegeSetCreator.DEFAULT;

    public static void registerCreator(PrivilegeSetCreator creator){
        // A null creator is ignored, and the current one stays.
        if(creator != null){
            PrivilegeSetFactory.creator = creator;
        }
    }

    public static PrivilegeSet createPrivilegeSet(){
        return creator.create();
    }

    public static PrivilegeSet createPrivilegeSet(Set<String> roleSet){
        return creator.create(roleSet);
    }
}
