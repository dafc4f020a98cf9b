/*
 * Reads product identity and contact strings from the build properties file named by BuildContext,
 * falling back to defaults, derives version strings from them, and resolves per-version settings
 * directories under the user's home. Static fields initialize in textual order, so loadAttribute
 * fills PROP for the fields above it, PROP's own initializer then sets it back to null, and
 * BRANCH's calls read the file again. Private helpers copy an older settings directory tree into a
 * new one.
 */
package com.fr.stable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

public class ProductConstantsBase {

    public final static String APP_NAME = loadAttribute("APP_NAME", "FineReport");
    /**8*/              public final static String MAIN_VERSION = loadAttribute("Main_Version", "8");
    /**0*/              public final static String MINOR_VERSION = loadAttribute("Minor_Version", "0");
    /**0*/              public final static String REVISION_VERSION = loadAttribute("Revision_Version", "0");
    /**2001*/           public static final String BORN = loadAttribute("BORN", "2001");
    public final static String COMPANY_NAME = loadAttribute("COMPANY_NAME", "Example Vendor Inc.");
    public final static String COMPARE_TELEPHONE = "86-400-000-0000";
    public final static String WEBSITE_URL = loadAttribute("WEBSITE_URL", "http://www.vendor.example");
    public final static String SUPPORT_EMAIL = loadAttribute("SUPPORT_EMAIL", "support@vendor.example");
    public final static String BUSINESS_EMAIL = loadAttribute("BUSINESS_EMAIL", "bussiness@vendor.example");
    public static String HELP_URL = loadAttribute("HELP_URL", "http://www.help.example");

    public final static String SUPPORT_QQ = "http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=YOUR_QQ_WPA_KEY";
    public final static String REGISTER_URL = loadAttribute("REGISTER_URL", "http://www.help.example/help/resources/regist.html");
    // 在上面的属性加载完后重置，之后的属性会重新加载配置
    private static Properties PROP = null;

    private ProductConstantsBase() {
    }

    /**
     * Loads properties lazily while PROP is null; if the resource is missing or unreadable the
     * exception is swallowed and PROP stays empty, so every key takes its default, as does any
     * value StringUtils.isEmpty treats as empty.
     */
    private static String loadAttribute(String key, String defaultAttr) {
        if (PROP == null) {
            PROP = new Properties();
            try {
                InputStream in = ProductConstantsBase.class.getResourceAsStream(BuildContext.getBuildFilePath());
                try {
                    PROP.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception ignore) {
            }
        }

        String attr = PROP.getProperty(key);
        if (StringUtils.isEmpty(attr)) {
            attr = defaultAttr;
        }

        return attr;
    }

    /**
     * PROP is null again here, so this first call reloads the build file.
     */
    public static final Branch BRANCH = Branch.parse(loadAttribute("BRANCH", "stable"), loadAttribute("RELEASE", ""));
    /** 8.0 */
    public static final String VERSION = CommonUtils.join(new String[]{ProductConstantsBase.MAIN_VERSION, ProductConstantsBase.MINOR_VERSION}, ".");
    public static final String PRODUCT_NAME = CommonUtils.join(new String[]{ProductConstantsBase.APP_NAME, " ", ProductConstantsBase.VERSION});
    /** 8.0.0 */
    public static final String RELEASE_VERSION = CommonUtils.join(new String[]{ProductConstantsBase.MAIN_VERSION, ".", ProductConstantsBase.MINOR_VERSION, ".", ProductConstantsBase.REVISION_VERSION});
    /**历史纪录*/
    public static final String HISTORY = ProductConstantsBase.BORN + "-" + (Calendar.getInstance().get(Calendar.YEAR) + 2);

    public static final String DEFAULT_APP_NAME = "FineReport";
    /**
     * Equals the default MAIN_VERSION + MINOR_VERSION, so with defaults getEnvHome() and
     * getLastVersionEnvHome() name the same directory.
     */
    private static final String OLD_VERSION_8_0 = "80";

    /**
     * 获取环境目录
     */
    public static String getEnvHome() {
        return getEnvHome(MAIN_VERSION + MINOR_VERSION);
    }

    public static String getEnvHome(String version) {
        return getEnvHome(version, true);
    }

    /**
     * Builds home, separator, a dot, APP_NAME and version, so version "80" gives a directory named
     * .APP_NAME value plus 80; falls back to the userHome property when user.home is unset, and
     * creates the directory only when isCreate is set and it is missing.
     */
    private static String getEnvHome(String version, boolean isCreate) {
        String userHome = System.getProperty("user.home");
        if (userHome == null) {
            userHome = System.getProperty("userHome");
        }

        File envHome = new File(userHome + File.separator + "." + APP_NAME + version);
        if (isCreate && !envHome.exists()) {
            CommonUtils.mkdirs(envHome);
        }
        return envHome.getAbsolutePath();
    }

    /**
     * @return 老版本(8.0)的缓存环境目录
     */
    public static String getLastVersionEnvHome() {
        // Passes isCreate false, so only the path is returned and no directory is made.
        return getEnvHome(OLD_VERSION_8_0, false);
    }

    /**
     * Returns true only when the old directory exists and copying finishes without an IOException.
     */
    private static boolean importOldEnvCache(String userHome, File newEnvHome) {

        String oldEnvHome = userHome + File.separator + "." + APP_NAME + OLD_VERSION_8_0;
        File oldEnvHomeFile = new File(oldEnvHome);
        if (oldEnvHomeFile.exists()) {
            try {
                copyFilesInDirByPath(oldEnvHomeFile, newEnvHome);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private static void copyFilesInDirByPath(File fromFile, File toFile) throws IOException {
        // Copies nothing when CommonUtils.mkdirs reports failure for the target or the source is
        // missing; only the source's children are copied, not the source directory itself.
        if (!CommonUtils.mkdirs(toFile) || !fromFile.exists()) {
            return;
        }

        File[] fromFiles = fromFile.listFiles();
        if (fromFiles != null) {
            for (File file : fromFiles) {
                copy(file, toFile);
            }
        }
    }

    private static final int TEN_KB = 1024 * 10;

    /**
     * Files are streamed in TEN_KB chunks to a same-named file under toFile; directories are
     * recreated under toFile and copied recursively, skipped when CommonUtils.mkdirs returns
     * false; anything else is ignored.
     */
    private static void copy(File fromFile, File toFile) throws IOException {
        if (fromFile.isFile()) {
            FileInputStream fis = new FileInputStream(fromFile);
            FileOutputStream fos = new FileOutputStream(new File(toFile, fromFile.getName()));
            byte[] buffer = new byte[TEN_KB];
            int byteRead;
            // read returns -1 at end of stream and never 0 with a non-empty buffer, so the loop
            // ends exactly at end of file.
            while ((byteRead = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, byteRead);
            }

            fos.flush();
            fos.close();
            fis.close();
        } else if (fromFile.isDirectory()) {
            File subDir = new File(toFile, fromFile.getName());
            if (CommonUtils.mkdirs(subDir)) {
                File[] files = fromFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        copy(file, subDir);
                    }
                }
            }
        }
    }
}
