/*
 * Keeps a map from role name to authority allocation, which is read from and written to XML, and
 * votes on requests through a plugin processor. filter asks the single
 * TemplateControlFilterProcessor of the plugin module for a vote. It falls back to MP_ROLE_ERROR
 * when there is no manager, no processor or a null result. joinAuthorityAllocationWithPrivilege
 * gives each listed role the current connection names, either by updating the role's allocation or
 * by adding a new one. clone rebuilds the map from cloned allocations.
 */
package com.fr.privilege.filter;

import com.fr.file.DatasourceManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.fun.TemplateControlFilterProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AuthorityControlFilter implements PrivilegeFilter {
		
	protected Map authorityAllocationMap = new HashMap();
	
	/**
	 * Allocations without an authority or without an authority name are dropped, and a later
	 * allocation with the same name replaces the earlier one.
	 */
	protected void addAuthorityAllocation(AuthorityAllocation authorityAllocation) {
		if (authorityAllocation == null || authorityAllocation.getAuthority() == null ||  
			authorityAllocation.getAuthority().getName() == null) {
			return;
		}
		authorityAllocationMap.put(authorityAllocation.getAuthority().getName(), authorityAllocation);
	}

    /**
     * 连接刷新时,将所有的角色赋予连接的权限
     * @param roleSet 角色集合
     */
    public void joinAuthorityAllocationWithPrivilege(HashSet roleSet) {
        authorityAllocationIterator();

        // Connection names are gathered once into a single set, which is passed to every role
        // below.
        HashSet connectSet = new HashSet();
        Iterator itr = DatasourceManager.getProviderInstance().getConnectionNameIterator();
        while (itr.hasNext()) {
            connectSet.add(itr.next());
        }
        // roleSet must hold Strings. A role with no allocation gets a new one under its name: role
        // "r" with connections {a,b} becomes Authority("r") with Allocation({a,b}).
        for (Iterator itro = roleSet.iterator(); itro.hasNext(); ) {
            String roleName = (String) itro.next();
            AuthorityAllocation authorityAllocation = getAuthorityAllocation(roleName);
            if (authorityAllocation != null) {
                authorityAllocation.getAllocation().setDSPrivilege(connectSet);
            } else {
                addAuthorityAllocation(new AuthorityAllocation(new Authority(roleName), new Allocation(connectSet)));
            }
        } 
    }

	protected boolean removeAuthorityAllocation(Authority authority) {
		return authorityAllocationMap.remove(authority.getName()) != null;
	}
		
	public AuthorityAllocation getAuthorityAllocation(String  roleName) {
		return (AuthorityAllocation)authorityAllocationMap.get(roleName);
	}
	
	protected void clearAuthorityAllocation() {
		authorityAllocationMap.clear();
	}
	
	public Iterator authorityAllocationIterator() {
		return authorityAllocationMap.entrySet().iterator();
	}
	
	/**
	 * 通过插件扩展进行权限过滤
	 * @param req	请求
	 * @return	授权结果, 扩展未给出结果时返回 PrivilegeVoteImpls.MP_ROLE_ERROR
	 */

	public PrivilegeVote filter(HttpServletRequest req) {
	    PrivilegeVote privilegeVote = extraFilter(req);
        return privilegeVote == null ? PrivilegeVoteImpls.MP_ROLE_ERROR : privilegeVote;
	}

    private PrivilegeVote extraFilter(HttpServletRequest req) {
        ExtraClassManagerProvider extraManager = PluginModule.getAgent(PluginModule.ExtraCore);
        if(extraManager == null){
            return null;
        }
        TemplateControlFilterProcessor processor = extraManager.getSingle("TemplateControlFilterProcessor");
        if(processor == null){
            return null;
        }
        return (PrivilegeVote) processor.filter(req);
	}
	
	public void init4Server() {
	}
	
	public int getID() {
		return 1;
	}

	public void readXML(XMLableReader reader) {
        // The attribute pass of the root element clears the map, so reading replaces the old
        // allocations instead of merging with them.
        if (reader.isAttr()) {
            authorityAllocationMap.clear();
        }
        // Each AuthorityAllocation child is read into a fresh object and stored through
        // addAuthorityAllocation, so allocations without a name are skipped.
        if (reader.isChildNode() && "AuthorityAllocation".equals(reader.getTagName())) {
            AuthorityAllocation obj = new AuthorityAllocation();
        	reader.readXMLObject(obj);
        	addAuthorityAllocation(obj);
        }
    }

	public void writeXML(XMLPrintWriter writer) {
		// Writes one element per stored allocation, in the iteration order of the hash map.
		for (Iterator itr = authorityAllocationIterator(); itr.hasNext();) {
			Map.Entry entry = (Map.Entry) itr.next();
			Object arthorityAllocation = entry.getValue();
			if (arthorityAllocation != null) {
				((AuthorityAllocation)arthorityAllocation).writeXML(writer);
			}
		}
	}
	
	 /**
     * 克隆对象
     * @return 返回克隆的对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AuthorityControlFilter afc = (AuthorityControlFilter) super.clone();

        // super.clone leaves the copy sharing this map, so a new map is built from cloned
        // allocations keyed by their authority names.
        HashMap rootMap = new HashMap();
        Iterator itr = this.authorityAllocationIterator();
        while (itr.hasNext()) {
            AuthorityAllocation aa = (AuthorityAllocation) ((AuthorityAllocation) ((Map.Entry) itr.next()).getValue()).clone();
            rootMap.put(aa.getAuthority().getName(), aa);
        }
        afc.authorityAllocationMap = rootMap;

        return afc;
    }
}
