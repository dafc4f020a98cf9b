/*
 * Holds the server's privilege settings: the root manager account and profile, the SMS app key and
 * secret, the login authentication provider, the privilege filter and an optional password
 * validator. readXML and writeXML persist these settings in privilege.xml. One shared instance is
 * built lazily in getProviderInstance, where the cluster state decides whether it is a local
 * object (also registered as an RPC skeleton on a leader) or an RPC proxy to the main server on a
 * member. A local instance then reads its XML file, registers its privilege filter and publishes
 * itself under PrivilegeManagerProvider.KEY. An environment-change listener clears the instance so
 * that the next call rebuilds it. Static helpers read the logged-in user from the HTTP session,
 * clear it on logout, and join authorities and positions into role strings.
 */
package com.fr.privilege;

import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.data.NetworkHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 检验用户的身份和权限的工具，属于报表的provider
 */
public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable, PrivilegeManagerProvider {
    public static final String XML_TAG = "PrivilegeManager";


    /**
     * Default root credentials. isDemoRootUser and the isDefaultUser logout cookie compare the
     * current account against these two constants.
     */
    public static final String DEFAULTADMINNAME = "admin";
    public static final String DEFAULTADMINPASSWORD = "123456";

    /**
     * Separator between roles: convertToString appends it after every role, and
     * getRoleFromAuthentication splits on it.
     */
    private static final String CONNECTOR = "&&";

    public static final long SYSADMINID = -999L;

    /**
     * Persisted as the fsSystemManagerPassSet attribute of the root tag; false when the attribute
     * is absent.
     */
    private boolean hasSetFSSystemManager = false;

    /**
     * The shared instance. It is null until getProviderInstance builds it, and null again after
     * envChanged.
     */
    private static PrivilegeManagerProvider privilegeManager = null;

    /**
     * When set, getRootManagerPassword returns the password encoded by this validator. Only its
     * class name is persisted, so it is rebuilt through its no-argument constructor on read.
     */
    private PasswordValidator passwordValidator = null;

    /**
     * Returns the same object as getProviderInstance, cast to the concrete class.
     */
    public static synchronized PrivilegeManager getInstance() {
        return (PrivilegeManager) getProviderInstance();
    }

    /**
     * Synchronized so that concurrent first calls build and register only one instance. Later
     * calls return the cached object until envChanged clears it.
     */
    public static synchronized PrivilegeManagerProvider getProviderInstance() {
        if (privilegeManager == null) {
            // isClusterMember has already assigned privilegeManager. A member returns the proxy at
            // once and skips the XML read, filter registration and publishing, which happen on the
            // server it proxies.
            if (isClusterMember()) {
                return privilegeManager;
            }
            privilegeManager.readXMLFile();
            // With no filter configured, any previously registered filter is removed before
            // registration runs with the current value.
            if (privilegeManager.getPrivilegeFilter() == null) {
                PrivilegeFilterRegister.removePrivilegeFilter();
            }
            PrivilegeFilterRegister.registPrivilegeFilter(privilegeManager.getPrivilegeFilter());
            StableFactory.registerMarkedObject(PrivilegeManagerProvider.KEY, privilegeManager);

                            // The migration runs only when privilege.xml is found to have an older
                            // XML version; see isAfterPrivilege705 for the cases.
                            if(!isAfterPrivilege705()){
                                compatibleOldVersion();
                            }
        }
        return privilegeManager;
    }

    /**
     * Despite its boolean result, its main job is the side effect of assigning the static
     * privilegeManager. On a leader it also exposes the new instance to RPC so members can reach
     * it. Only the MEMBER state returns true.
     */
    private static synchronized boolean isClusterMember() {
        switch (ClusterHelperFactory.getProvider().getClusterState()) {
            case LEADER:
                privilegeManager = new PrivilegeManager();
                RPC.registerSkeleton(privilegeManager);
                return false;
            case MEMBER:
                String serverip = ClusterHelperFactory.getProvider().getMainServiceIP();
                privilegeManager = (PrivilegeManagerProvider) RPC.getProxy(PrivilegeManager.class, serverip);
                return true;
            default:
                privilegeManager = new PrivilegeManager();
                return false;
        }
    }

    /**
     * Any exception while opening or parsing privilege.xml counts as "after", so no migration
     * runs. A null reader gives false, which triggers the migration.
     */
    private static boolean isAfterPrivilege705() {
        InputStream in = null;
        try {
            in = GeneralContext.getResourceStream("privilege.xml", false);
            XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, "UTF-8"));
            return reader != null && reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION();
        } catch (Exception e) {
            return true;
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * Runs on a new thread, so getProviderInstance returns before the migration finishes. The
     * thread reads the static instance when it runs, not when it is started. Failures inside the
     * try are only logged.
     */
    private static void compatibleOldVersion() {
        Thread compatibleOldVersion = new Thread(new Runnable() {
            public void run() {
                // 1.查询authorities
                AbstractAuthenticationProvider authenticationProvider = (AbstractAuthenticationProvider) privilegeManager.getAuthenticationProvider();
                try {
                    Authority[] authoritys = authenticationProvider.listAuthorities();

                    HashSet<String> authorityNames = new HashSet<String>();

                    // Only the names matter to the filter, and the set merges duplicate authority
                    // names.
                    for (int i = 0; i < authoritys.length; i++) {
                        authorityNames.add(authoritys[i].getName());
                    }

                    // 2.处理相互关联。
                    PrivilegeFilter privilegeFilter = privilegeManager.getPrivilegeFilter();
                    // Only an AuthorityControlFilter is linked with the authority names; any other
                    // filter type is left as it is.
                    if (privilegeFilter instanceof AuthorityControlFilter) {
                        AuthorityControlFilter privilegeFilterAuthorityOnes = (AuthorityControlFilter) privilegeFilter;
                        privilegeFilterAuthorityOnes.joinAuthorityAllocationWithPrivilege(authorityNames);
                        privilegeManager.setPrivilegeFilter(privilegeFilterAuthorityOnes);
                    }

                } catch (Exception e) {
                    FRLoggerFactory.getLogger().error(e.getMessage());
                }
            }
        });
        compatibleOldVersion.start();
    }

    /**
     * Clearing the reference is enough: the next getProviderInstance call rebuilds the instance
     * from the cluster state and the XML.
     */
    private static synchronized void envChanged() {
        privilegeManager = null;
    }


    public static final String ROOT_ROLE = "root";

    //账号管理员相关
    private String rootManagerName = DEFAULTADMINNAME;//adminname

    /**
     * Holds the decoded password; readXML decodes it and writeXML encodes it again.
     */
    private String rootManagerPassword = DEFAULTADMINPASSWORD;//adminpass

    private String rootManagerRealname;//真实姓名

    private Date rootManagerBirthday;//生日

    private boolean rootManagerMale;//性别

    private String rootManagerMobile;// 手机

    private String rootManagerWorkphone;//工作电话

    private String rootManagerEmail;//邮箱

    /**
     * isSMSAppEnable requires both this key and smsAppSecret to be non-empty.
     */
    private String smsAppKey = "";

    private String smsAppSecret = "";

    //登录保护相关
    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();

    //根据用户权限筛选哪些帐号可以在管理界面中显示的过滤器。
    private PrivilegeFilter privilegeFilter = null;

    public PasswordValidator getCustomPasswordValidatorProcessor() {
        return passwordValidator;
    }

    public void setCustomPasswordValidatorProcessor(PasswordValidator passwordValidator) {
        this.passwordValidator = passwordValidator;
    }


    static {
        // Registered once, when the class loads, so every environment change drops the cached
        // instance.
        GeneralContext.addEnvChangedListener(new com.fr.stable.EnvChangedListener() {

            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    /**
     * Private, so instances come only from isClusterMember; callers go through getInstance or
     * getProviderInstance.
     */
    private PrivilegeManager() {
    }

    /**
     * Compares the raw password field, so a configured password validator does not affect this
     * check.
     */
    public boolean isDemoRootUser() {
        return ComparatorUtils.equals(rootManagerName, DEFAULTADMINNAME)
                && ComparatorUtils.equals(rootManagerPassword, DEFAULTADMINPASSWORD);
    }

    public boolean hasSetFSSystemPW() {
        return hasSetFSSystemManager;
    }

    public void setHasFSSystemPW(boolean hasSet) {
        this.hasSetFSSystemManager = hasSet;
    }

    public String getRootManagerName() {
        return this.rootManagerName;
    }

    public void setRootManagerName(String adminname) {
        this.rootManagerName = adminname;
    }

    /**
     * With a validator, each call returns passwordValidator.encodePassword of the stored value;
     * otherwise it returns the stored value as is.
     */
    public String getRootManagerPassword() {
        if (this.passwordValidator != null) {
            return passwordValidator.encodePassword(rootManagerPassword);
        }
        return this.rootManagerPassword;
    }

    public void setRootManagerPassword(String adminpass) {
        this.rootManagerPassword = adminpass;
    }

    //登录保护相关
    public AuthenticationProvider getAuthenticationProvider() {
        // A null field yields a new NoAuthenticationProvider on each call, which is not stored, so
        // later calls never return the same object.
        return authenticationProvider != null ? authenticationProvider : new NoAuthenticationProvider();
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /**
     * There is no setter and readXML has no ForwardUrl branch, so getForwardUrl and writeXML use
     * this initial value.
     */
    private String forwardUrl = "${servletURL}?op=fr_platform";

    public String getForwardUrl() {
        return forwardUrl;
    }

    /**
     * 筛选哪些帐号可以在管理界面中显示的过滤器
     *
     * @return 过滤器
     */
    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    /**
     * Returns -1 when no filter is set; otherwise it returns the filter's own ID.
     */
    public int getPrivilegeFilterType() {
        if (privilegeFilter == null) {
            return -1;
        } else {
            return privilegeFilter.getID();
        }
    }

    /**
     * 设置过滤器
     *
     * @param privilegeFilter 过滤器
     */
    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    public String getSmsAppKey() {
        return this.smsAppKey;
    }

    public void setSmsAppKey(String smsAppKey) {
        this.smsAppKey = smsAppKey;
    }

    public String getSmsAppSecret() {
        return this.smsAppSecret;
    }

    public void setSmsAppSecret(String secret) {
        this.smsAppSecret = secret;
    }

    public boolean isSMSAppEnable() {
        boolean containAppKey = StringUtils.isNotEmpty(smsAppKey);

        boolean containAppSecret = StringUtils.isNotEmpty(smsAppSecret);

        return containAppKey && containAppSecret;
    }

    /**
     * Called first for the root tag's attributes and then once for each child node. Tag names must
     * match those written by writeXML.
     */
    @Override
    public void readXML(XMLableReader reader) {

        if (reader.isAttr()) {
            this.hasSetFSSystemManager = reader.getAttrAsBoolean("fsSystemManagerPassSet", false);

            this.rootManagerRealname = reader.getAttrAsString("realname", "");

            // A missing birthday reads as 0, giving the epoch date, so the field is not null after
            // the attribute pass.
            this.rootManagerBirthday = new Date(reader.getAttrAsLong("birthday", 0));

            this.rootManagerMale = reader.getAttrAsBoolean("male", false);

            this.rootManagerWorkphone = reader.getAttrAsString("workphone", "");

            this.rootManagerMobile = reader.getAttrAsString("mobile", "");

            this.rootManagerEmail = reader.getAttrAsString("email", "");
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();

            if ("rootManagerName".equals(tag)) {
                this.rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(tag)) {
                // Reverses the CodeUtils.passwordEncode used by writeXML, so the field always
                // holds the plain password.
                this.rootManagerPassword = CodeUtils.passwordDecode(reader.getElementValue());
            } else if (tag.equals("AP")) {//登录保护相关认证策略
                this.authenticationProvider = (AuthenticationProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("PVFILTER".equals(tag)) {
                this.privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
            } else if ("PasswordValidator".equals(tag)) {
                String cls = "";
                try {
                    cls = reader.getAttrAsString("class", "");
                    // Instantiates the class named in the class attribute through its no-argument
                    // constructor. On failure, the class name is logged and the previous validator
                    // is kept.
                    this.passwordValidator = (PasswordValidator) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    FRLoggerFactory.getLogger().info("error to load:" + cls);
                }
            } else if ("smsAppKey".equals(tag)) {
                this.smsAppKey = reader.getElementValue();
            } else if ("smsAppSecret".equals(tag)) {
                this.smsAppSecret = reader.getElementValue();
            }
        }
    }

    /**
     * Optional profile attributes are written only when non-empty or non-null. The SMS key and
     * secret are always written, even when empty.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.attr("fsSystemManagerPassSet", hasSetFSSystemManager);

        if (StringUtils.isNotEmpty(getRootManagerRealname())) {
            writer.attr("realname", getRootManagerRealname());
        }

        if (this.rootManagerBirthday != null) {
            writer.attr("birthday", getRootManagerBirthday().getTime());
        }

        writer.attr("male", isRootManagerMale());

        if (StringUtils.isNotEmpty(getRootManagerMobile())) {
            writer.attr("mobile", getRootManagerMobile());
        }

        if (StringUtils.isNotEmpty(getRootManagerWorkphone())) {
            writer.attr("workphone", getRootManagerWorkphone());
        }

        if (StringUtils.isNotEmpty(getRootManagerEmail())) {
            writer.attr("email", getRootManagerEmail());
        }

        if (StringUtils.isNotEmpty(rootManagerName)) {
            writer.startTAG("rootManagerName").textNode(this.rootManagerName).end();
        }
        writer.startTAG("smsAppKey").textNode(smsAppKey).end();
        writer.startTAG("smsAppSecret").textNode(smsAppSecret).end();

        if (StringUtils.isNotEmpty(this.rootManagerPassword)) {
            // The password is stored encoded; readXML reverses this with CodeUtils.passwordDecode.
            writer.startTAG("rootManagerPassword").textNode(CodeUtils.passwordEncode(this.rootManagerPassword)).end();
        }

        if (authenticationProvider != null) {
            GeneralXMLTools.writeXMLable(writer, authenticationProvider, "AP");
        }

        if (StringUtils.isNotBlank(forwardUrl)) {
            writer.startTAG("ForwardUrl").textNode(this.forwardUrl).end();
        }

        if (getPrivilegeFilter() != null) {
            GeneralXMLTools.writeXMLable(writer, getPrivilegeFilter(), "PVFILTER");
        }
        // Only the validator's class is written, so any state it holds is not persisted.
        if (this.passwordValidator != null) {
            writer.startTAG("PasswordValidator");
            writer.classAttr(this.passwordValidator.getClass());
            writer.end();
        }


        writer.end();
    }

    @Override
    public String fileName() {
        return "privilege.xml";
    }


    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return Returns the rootManagerRealname.
     */
    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    /**
     * @param rootManagerRealname The rootManagerRealname to set.
     */
    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname = rootManagerRealname;
    }

    /**
     * @return Returns the rootManagerBirthday.
     */
    public Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    /**
     * @param rootManagerBirthday The rootManagerBirthday to set.
     */
    public void setRootManagerBirthday(Date rootManagerBirthday) {
        this.rootManagerBirthday = rootManagerBirthday;
    }

    /**
     * @return Returns the rootManagerMale.
     */
    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    /**
     * @param rootManagerMale The rootManagerMale to set.
     */
    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale = rootManagerMale;
    }

    /**
     * @return Returns the rootManagerMobile.
     */
    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    /**
     * @param rootManagerMobile The rootManagerMobile to set.
     */
    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile = rootManagerMobile;
    }

    /**
     * @return Returns the rootManagerWorkphone.
     */
    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    /**
     * @param rootManagerWorkphone The rootManagerWorkphone to set.
     */
    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone = rootManagerWorkphone;
    }

    /**
     * @return Returns the rootManagerEmail.
     */
    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    /**
     * @param rootManagerEmail The rootManagerEmail to set.
     */
    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail = rootManagerEmail;
    }

    /**
     * Overwrites all six profile fields, including with null values; the account name and password
     * are untouched.
     */
    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String wphone, String email) {
        setRootManagerRealname(realname);
        setRootManagerBirthday(birthday);
        setRootManagerMale(male);
        setRootManagerMobile(mobile);
        setRootManagerWorkphone(wphone);
        setRootManagerEmail(email);

    }

    /**
     * 检查当前登录的用户是否是root用户【管理员】。
     *
     * @param req
     * @param res
     * @return 是管理员，则返回true，否则返回false。
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) {
        // getSession(false) avoids creating a session. A missing session, or a missing or empty
        // fr_username, means not root.
        PrivilegeManagerProvider pm = getProviderInstance();
        HttpSession session = req.getSession(false);
        Object username = session == null ? null : session.getAttribute("fr_username");
        if (username == null || StringUtils.isEmpty(username.toString())) {
            return false;
        }
        // Root is decided only by matching the session user name against the configured root
        // manager name.
        return ComparatorUtils.equals(username.toString(), pm.getRootManagerName());
    }

    /**
     * 退出登录。
     * <p/>
     * Describe：：退出登录要删除session及cookie
     *
     * @param httpSession
     * @param res
     */
    public static void logout2SessionInfo(HttpSession httpSession, HttpServletResponse res) {

        // With no session, nothing is cleared and no cookies are sent.
        if (httpSession == null) {
            return;
        }

        // These are the session keys read elsewhere in this class, such as fr_username and
        // fr_authority, plus the related login state.
        httpSession.removeAttribute("fr_authentication_key");
        httpSession.removeAttribute("fr_username");
        httpSession.removeAttribute("fr_authority");
        httpSession.removeAttribute("fr_userposition");
        httpSession.removeAttribute("fr_isroot");
        httpSession.removeAttribute("fr_current_privilege_loader");

        String autoLoginFlag = "false";
        Cookie isAutoLoginCookie = new Cookie("isAutoLogin", autoLoginFlag);
        // The password side goes through getRootManagerPassword, so with a validator set it is the
        // encoded value that is compared with the default.
        Cookie isDefaultUser = new Cookie("isDefaultUser",
                (ComparatorUtils.equals(getProviderInstance().getRootManagerName(), PrivilegeManager.DEFAULTADMINNAME) &&
                        ComparatorUtils.equals(getProviderInstance().getRootManagerPassword(), PrivilegeManager.DEFAULTADMINPASSWORD)) ? "true" : "false");
        res.addCookie(isDefaultUser);
        res.addCookie(isAutoLoginCookie);

        // Replaces the stored credentials with empty values. A max age of -1 makes them
        // browser-session cookies.
        Cookie password = new Cookie("FRPassword", "");
        password.setMaxAge(-1);
        res.addCookie(password);
        Cookie username = new Cookie("FRUsername", "");
        username.setMaxAge(-1);
        res.addCookie(username);

        PrivilegeInfoSessionMananger.logout(httpSession);
    }

    /**
     * A String result from evalAuth is wrapped as a RoleAuthentication; other results are cast.
     * Any exception, including a failed cast, leaves authentication null and yields an empty
     * array.
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        if (calculator == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        Authentication authentication = null;
        try {
            Object obj = calculator.evalAuth();
            if (obj instanceof String) {
                authentication = new RoleAuthentication((String) obj);
            } else {
                authentication = (Authentication) obj;
            }
        } catch (Exception e) {
            // 没执行过getAuth(),则返回size为0的数组
        }
        if (authentication == null) {//如果解析表达式不成功，直接与授权条件不匹配
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        return authentication.getRole();
    }

    /**
     * For a RoleAuthentication, the user name is treated as a role string built by
     * convertToString. For example, "A&&B&&" splits into A and B, because String.split drops
     * trailing empty strings.
     */
    public static String[] getRoleFromAuthentication(Authentication auth) {
        ArrayList<String> roles = new ArrayList<String>();

        AuthenticationProvider authenticationProvider = getProviderInstance().getAuthenticationProvider();//根据不同的认证策略取权限
        try {
            if (auth instanceof RoleAuthentication) {
                String name = ((RoleAuthentication) auth).getUserName();
                roles.addAll(Arrays.asList(name.split(CONNECTOR)));
            } else {
                // Authorities are collected only if the configured provider accepts the
                // authentication; otherwise the result is empty.
                if (authenticationProvider.authenticate(auth)) {
                    AuthorityBridge[] authorizes = auth.getAuthorities();
                    for (int i = 0; i < authorizes.length; i++) {
                        String roleName = authorizes[i].getName();
                        // The root role is left out of the returned roles.
                        if (!ComparatorUtils.equals(PrivilegeManager.ROOT_ROLE, roleName)) {
                            roles.add(roleName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null user name, is logged and the roles gathered so far are
            // returned.
            FRLoggerFactory.getLogger().error(e.getMessage());
        }
        return roles.toArray(new String[roles.size()]);
    }

    /**
     * With no session, it returns ROLE_UNDEFINED without creating one.
     */
    public static String getUserRoleString(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        return getUserRoleStringFromAutority(session.getAttribute("fr_authority"),
                session.getAttribute("fr_userposition"));
    }

    /**
     * Returns ROLE_UNDEFINED only when both inputs are null here, or later if no role could be
     * collected.
     */
    public static String getUserRoleStringFromAutority(Object authority, Object position) {
        if (authority == null && position == null) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        FArray role = new FArray();
        readAuthorityAndDepartment(authority, position, role);

        return convertToString(role);
    }

    /**
     * Each role is followed by the connector, including the last. For example, authority "A" and
     * position "B" give "A&&B&&", and an empty array gives ROLE_UNDEFINED.
     */
    private static String convertToString(FArray role) {
        int len = role.length();
        if (len <= 0) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append(role.elementAt(i).toString()).append(CONNECTOR);
        }
        return sb.toString();
    }

    /**
     * The authority is added first, then the positions, and this order fixes the order in the
     * joined string.
     */
    private static void readAuthorityAndDepartment(Object authority, Object position, FArray role) {
        if (authority != null) {
            role.add(authority);
        }

        if (position instanceof FArray) {
            FArray array = (FArray) position;
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSONObject. Its departments and jobTitle strings are
                // concatenated into one role, with no separator.
                JSONObject authorityInfo = (JSONObject) array.elementAt(i);
                try {
                    String data = authorityInfo.getString("departments") + authorityInfo.getString("jobTitle");
                    role.add(data);
                } catch (JSONException e) {
                    FRLoggerFactory.getLogger().info(e.getMessage());
                }
            }
        } else if (position != null) {
            role.add(position);
        }
    }

    /**
     * 写入文件
     */
    public boolean writeResource() throws Exception {

        // Writes the shared provider instance, which may be rebuilt here if it was cleared, rather
        // than this object.
        return GeneralContext.getEnvProvider().writeResource(getProviderInstance());

    }

    /**
     * 重新初始化
     */
    public static void reinit() {
        // Clears and then immediately rebuilds the shared instance, so settings are re-read at
        // once instead of on the next access.
        envChanged();
        getProviderInstance();
    }
}
