/*
 * Holds one process-wide privilege filter and runs request checks through it. A filter is
 * initialised for the server when it is registered. doPrivilegeFilter first lets each plugin
 * TemplateAuthorityFilterProvider that accepts the request act on it, then asks the stored filter
 * for a vote.
 */
package com.fr.privilege.base;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.TemplateAuthorityFilterProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import javax.servlet.http.HttpServletRequest;

public class PrivilegeFilterRegister {

    private static PrivilegeFilter privilegeFilter = null;
    
    public synchronized static void registPrivilegeFilter(PrivilegeFilter privilegeFilter){
        // A null argument is ignored, so the current filter stays in place; only
        // removePrivilegeFilter clears it.
        if(privilegeFilter != null){
            PrivilegeFilterRegister.privilegeFilter = privilegeFilter;
            PrivilegeFilterRegister.privilegeFilter.init4Server();
        }
    }
    
    public synchronized static void removePrivilegeFilter(){
        PrivilegeFilterRegister.privilegeFilter = null;
    }
    
    public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) throws Exception{
        beforePrivilegeCheck(req);
        return applyPrivilegeFilter(privilegeFilter, req);
    }

    /**
     * 执行权限检查前的扩展
     * @param req 请求
     */
    private static void beforePrivilegeCheck(HttpServletRequest req) {
        ExtraClassManagerProvider extraManager = PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraManager == null) {
            return;
        }
        for (TemplateAuthorityFilterProvider provider : extraManager.<TemplateAuthorityFilterProvider>getArray("TemplateAuthorityFilterProvider")) {
            if (provider.accept(req)) {
                provider.doFilter(req);
            }
        }
    }
    
    private static PrivilegeVote applyPrivilegeFilter(PrivilegeFilter filter, HttpServletRequest req) throws Exception{
        if(filter != null){
            return filter.filter(req);
        }
        // With no filter registered the vote is null, even though the plugin filters have already
        // run.
        return null;
    }
}
