/*
 * Base for authentication providers: it defines the type codes, returns an empty authority list by
 * default and provides the root-manager check. isRootManager marks the Authentication as
 * authenticated with a single "root" authority when both principal and credentials equal the
 * configured root name and password. Otherwise it leaves the Authentication as it was, so
 * subclasses call it first and then test isAuthenticated.
 */
package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;

/**
 * 权限验证提供者实体
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {

    private static final long serialVersionUID = 8764588648703810380L;

    /**
     * 不为数据库、ldap、第三方接口的情况
     */
    public static final int NO_TYPE = -1;


    /**
     * 数据库类型
     */
    public static final int DAO_TYPE = 0;

    /**
     * ldap类型
     */
    public static final int LDAP_TYPE = 1;

    /**
     * 第三方接口类型
     */
    public static final int HTTP_TYPE = 2;

    /**
     * 用户登录类型
     *
     */
    public static final int USER_TYPE = 3;


    /**
     * 罗列出所有权限 (默认返回没有权限)
     */
    public Authority[] listAuthorities() throws Exception {
        // Subclasses that support listing authorities override this; the base returns an empty
        // array, not null.
        return new Authority[0]; //默认没有
    }

    /**
     * 如果为系统管理员
     *
     * @param auth 当前会话
     * @throws Exception 验证对象为空
     */
    public void isRootManager(Authentication auth) throws Exception {

        // A null Authentication is rejected here with a localized message before any comparison is
        // made.
        if (auth == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }

        PrivilegeManagerProvider manager = PrivilegeManager.getProviderInstance();


        // Principal and credentials are turned into strings, with null kept as null so that
        // toString is never called on a null value.
        String principal = auth.getPrincipal() == null ? null : auth.getPrincipal().toString();

        String credentials = auth.getCredentials() == null ? null : auth.getCredentials().toString();

        // Both the name and the password must match; a mismatch does not throw and simply leaves
        // the Authentication as it was.
        if (ComparatorUtils.equals(principal, manager.getRootManagerName()) && ComparatorUtils.equals(credentials, manager.getRootManagerPassword())) {
            auth.setAuthenticated(true);
            auth.setAuthorities(new Authority[]{new Authority("root")});
            auth.setRoot(true);
        }
    }


    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws java.lang.CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * False by default; subclasses override it when they need detailed authority handling.
     */
    public boolean isDetailAuthority() {
        return false;
    }

}
