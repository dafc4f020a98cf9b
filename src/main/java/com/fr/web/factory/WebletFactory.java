/*
 * Finds the Weblet for an HTTP request or an embedded operation by asking each registered
 * WebletCreator in registration order, and the first non-null result wins. The creator list is
 * static and shared by all callers. For a request, a found Weblet must then pass a privilege vote.
 * A denied vote can still be overridden by a one-time check url, or by an entry_privilege value
 * that matches the encoded reportlet name. When no creator matches, filter types 0 and 1 check the
 * request's fr_username against the one stored for its sessionID.
 */
package com.fr.web.factory;

import com.fr.general.ComparatorUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.NoPrivilegeException;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebletFactory {
    private static final String ENTRY_PRIVILEGE = "entry_privilege";
    private static final String FR_CHECK_URL = "fr_check_url";
    /**
     * Registration order sets precedence, because both lookup methods ask earlier creators first.
     */
    private static List<WebletCreator> webletCreatorList = new ArrayList<>();

    private WebletFactory(){
        
    }
    
    /**
     * 注册。
     * @param wc WebletCreator.
     */
    public static void registerWebletCreator(WebletCreator wc){
        // A creator already in the list, as judged by its equals, is ignored, so it is still asked
        // only once.
        if(webletCreatorList.contains(wc)){
            return;
        }
        
        webletCreatorList.add(wc);
    }
    
    /**
     * 返回Weblet。
     * @param req 请求。
     * @param res 响应。
     * @return Weblet
     * @throws Exception 无权限时抛出NoPrivilegeException
     */
    public static Weblet  createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // A creator that throws is logged and treated as a miss, and the loop stops at the first
        // non-null Weblet.
        Weblet wl = null;
        for (WebletCreator creator : webletCreatorList) {
            try {
                wl = creator.createWebletByRequest(req, res);
            } catch (Exception ex) {
                FRLoggerFactory.getLogger().error(WebletFactory.class.getName() + "@" + ex.getMessage());
                continue;
            }
            if (wl == null) {
                continue;
            } else {
                break;
            }
        }
        
        if (wl != null){
            // The privilege check runs only once a Weblet is found, and a null or permitted vote
            // returns the Weblet unchanged.
            PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(req);
            if (vote != null && !vote.isPermitted()) { 
                String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
                String passwordCode = CodeUtils.passwordEncode(reportlet);
                String entry_privilege = WebUtils.getHTTPRequestParameter(req, ENTRY_PRIVILEGE);
                String fr_check_url = WebUtils.getHTTPRequestParameter(req, "fr_check_url");
                String id = WebUtils.getHTTPRequestParameter(req, "id");
                // When present, the id parameter tags this thread's log output before the grant
                // checks run.
                if(id != null){
                    FRLoggerFactory.getLogger().setThreadLocal(id);
                }
                // A non-empty fr_check_url takes precedence, so entry_privilege is not consulted
                // even if it would match.
                if(StringUtils.isNotEmpty(fr_check_url)){
                    // A one-time grant is kept in the session under the parameter's own name, with the
                    // granted check url as its value; the client names only the value, so no other
                    // session attribute can stand in for a grant.
                    if(ComparatorUtils.equals(req.getSession().getAttribute(FR_CHECK_URL), fr_check_url)){
                        req.getSession().removeAttribute(FR_CHECK_URL);
                        return wl;
                    } else if(PrivilegeFilterManager.remoteWebPreview.get(fr_check_url) != null){
                        PrivilegeFilterManager.remoteWebPreview.remove(fr_check_url);
                        return wl;
                    } else{
                        vote.action(req, res);
                        throw new NoPrivilegeException();
                    }
                } else if(ComparatorUtils.equals(passwordCode, entry_privilege)) {
                    return wl;
                } else {
                    // Each denial lets the vote write its own response first, then throws so the
                    // caller stops processing.
                    vote.action(req, res);
                    throw new NoPrivilegeException();
                }
            }
            return wl;
        } else {
            // This branch is reached only when no creator produced a Weblet; other filter types
            // just return null.
            int type = PrivilegeManager.getProviderInstance().getPrivilegeFilterType();
            //普通过滤或者第三方过滤
            if (type == 0 || type == 1){
                String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
                // An empty or unknown sessionID, or a missing info record, skips the username
                // check and returns null.
                if (StringUtils.isNotEmpty(sessionID) && SessionDealWith.hasSessionID(sessionID)) {
                    String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
                    SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
                    if (info != null) {
                        String trueUserName = (String)info.getParameterMap().get("fr_username");
                        if (!StringUtils.equals(trueUserName, username)) {
                            PrivilegeVoteImpls.MP_ROLE_ERROR.action(req, res);
                            throw new NoPrivilegeException();
                        }
                    }
                }

            }
        }
        
        return null;
    }
    
    
    /**
     * 特殊Servlet。
     * @param op - String
     * @return Weblet
     */
    public static Weblet createEmbeddedWeblet(String op){
        // A fresh empty map is passed, so creators receive no saved objects.
        Map savedObjectMap = new HashMap();
         return createEmbeddedWeblet(op,  savedObjectMap);

    }
    public static Weblet createEmbeddedWeblet(String op, Map savedObjectMap){
        
        Weblet wl = null;
        try {
            for (int i = 0, len = webletCreatorList.size(); i < len; i++) {
                WebletCreator wc = webletCreatorList.get(i);
                
                // Unlike the request lookup, one try wraps the whole loop, so an exception here
                // ends the search and returns null without asking later creators.
                wl = wc.createEmbeddedWeblet(op, savedObjectMap);
                if (wl != null) break;
            }
        } catch (Exception ex) {
            FRLoggerFactory.getLogger().error(WebletFactory.class.getName() + ":" + ex.getMessage());
        }
        
        return wl;
    }
}
