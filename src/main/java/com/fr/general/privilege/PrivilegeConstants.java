/*
 * Holds shared privilege-check codes, role key strings and a content delimiter as constants, plus
 * three localized labels looked up from the locale provider when the class is first initialized.
 */
package com.fr.general.privilege;

import com.fr.locale.InterProviderFactory;

public class PrivilegeConstants {
	public static final int VIEW_CHECK = 0;
	public static final int FORM_CHECK = 1;
	public static final int WRITE_CHECK = 2;
    public static final int DESIGN_CHECK = 3;
    public static final String CONTENT_DELIMITER = ",";
    public static final String AUTH_ROLE = "auth_role";
    public static final String INIT_ROLE = "init_role";
    public static final String CUR_ROLE = "Current_Au";
    public static final String _FREEPRIVILEGE_ = "_freeprivilege_";
    
    /**
     * These three labels are not final and are resolved once at class load, so they keep whatever
     * text the provider returned at that moment.
     */
    public static String USER_UNLOGIN = InterProviderFactory.getProvider().getLocText(new String[]{"Not_Logged_In","User"});
    public static String ROLE_UNKNOWN = InterProviderFactory.getProvider().getLocText(new String[]{"Unknown","Role"});
    public static String ROLE_UNDEFINED = InterProviderFactory.getProvider().getLocText(new String[]{"Undefined","Role"});

    public enum ROLE{
        CUR_ROLE
    }
}
