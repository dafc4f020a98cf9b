/*
 * Exposes product identity, version and contact values, mostly copied from ProductConstantsBase
 * when this class initializes, plus a designer version code derived from the three version
 * numbers. HELP_URL and WEB_APP_NAME stay mutable; setHelpUrl keeps HELP_URL in step with the base
 * class, and the env-home methods delegate straight to it.
 */
package com.fr.stable;

public class ProductConstants {

    private ProductConstants() {

    }

    public static String HELP_URL = ProductConstantsBase.HELP_URL;

    public static final String DEFAULT_APP_NAME = "FineReport";
    public final static String APP_NAME = ProductConstantsBase.APP_NAME;
    /**8*/public final static String MAIN_VERSION = ProductConstantsBase.MAIN_VERSION;
    /**0*/public final static String MINOR_VERSION = ProductConstantsBase.MINOR_VERSION;
    /**0*/public final static String REVISION_VERSION = ProductConstantsBase.REVISION_VERSION;
    /**
     * Each version part is parsed and incremented before StableUtils.convertIntToABC, so parts 8,
     * 0, 0 pass 9, 1, 1; a non-numeric part makes Integer.parseInt throw and class initialization
     * fail.
     */
    public final static String DESIGNER_VERSION = StableUtils.convertIntToABC(Integer.parseInt(MAIN_VERSION) + 1) + StableUtils.convertIntToABC(Integer.parseInt(MINOR_VERSION) + 1) + StableUtils.convertIntToABC(Integer.parseInt(REVISION_VERSION) + 1);
    /**2001*/public static final String BORN = ProductConstantsBase.BORN;
    public final static String COMPANY_NAME = ProductConstantsBase.COMPANY_NAME;
    public final static String COMPARE_TELEPHONE = "86-400-000-0000";
    public final static String SUPPORT_QQ = "http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=YOUR_QQ_WPA_KEY";
    public final static String WEBSITE_URL = ProductConstantsBase.WEBSITE_URL;
    public final static String SUPPORT_EMAIL = ProductConstantsBase.SUPPORT_EMAIL;
    public final static String BUSINESS_EMAIL = ProductConstantsBase.BUSINESS_EMAIL;
    public final static String REGISTER_URL = ProductConstantsBase.REGISTER_URL;
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static String WEB_APP_NAME = null;

    public static final Branch BRANCH = ProductConstantsBase.BRANCH;

    /** 8.0 */
    public static final String VERSION = ProductConstantsBase.VERSION;
    public final static String PRODUCT_NAME = ProductConstantsBase.PRODUCT_NAME;
    /** 8.0.0 */
    public final static String RELEASE_VERSION = ProductConstantsBase.RELEASE_VERSION;
    /**历史纪录*/
    public final static String HISTORY = ProductConstantsBase.HISTORY;

    /**
     * Ignores null; writes both copies because HELP_URL here was copied from the base at load and
     * would not follow a change made only there.
     */
    public static void setHelpUrl(String url) {
        if (url == null) {
            return;
        }
        HELP_URL = url;
        ProductConstantsBase.HELP_URL = url;
    }

    /**
     * 获取环境目录
     */
    public static String getEnvHome() {
        return ProductConstantsBase.getEnvHome();
    }

    public static String getEnvHome(String version) {
        return ProductConstantsBase.getEnvHome(version);
    }

    /**
     * @return 老版本(8.0)的缓存环境目录
     */
    public static String getLastVersionEnvHome() {
        return ProductConstantsBase.getLastVersionEnvHome();
    }

}
