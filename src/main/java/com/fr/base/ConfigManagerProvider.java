/*
 * Declares the server configuration contract. It pairs getters and setters for printing, logging,
 * caching, sessions, mail, the platform connection, the forum account and the resource server. It
 * also covers named styles, global attributes and attributes typed by Key, so getAttribute returns
 * V without a cast. It extends RemoteXMLFileManagerProvider, and DEFAULT is the fallback that
 * ConfigManagerInstanceProxy.DEFAULT returns.
 */
package com.fr.base;

import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.data.impl.Connection;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.LogConfig;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.web.Repository;

import java.util.Iterator;
import java.util.logging.Level;

public interface ConfigManagerProvider extends RemoteXMLFileManagerProvider {
    /**
     * Created once when the interface is initialized and shared by every caller of the default
     * proxy.
     */
    ConfigManagerProvider DEFAULT = new DefaultConfigManagerProvider();

    boolean isFitPaper();

    void setFitPaper(boolean fitPaper);

    String getServerCharset();

    void setServerCharset(String charset);

    Level getServerLogLevel();

    void setServerLogLevel(Level loglevel);

    FArray getMailAddress4log();

    void setMailAddress4log(FArray address);

    /**
     * Overload of the FArray setter that takes the log mail addresses as one string.
     */
    void setMailAddress4log(String mailAddress);

    LogConfig getLogConfig();

    void setLogConfig(LogConfig config);

    boolean isWriteShortCuts();

    void setWriteShortCuts(boolean needConfirm);

    /**
     * Flash, applet and PDF print-setting popups each have their own separate flag.
     */
    boolean isPopupFlashPrintSetting();

    boolean isPopupAppletPrintSetting();

    boolean isPopupPdfPrintSetting();

    void setPopupAppletPrintSetting(boolean popup);

    void setPopupFlashPrintSetting(boolean popup);

    void setPopupPdfPrintSetting(boolean popup);

    void setSupportGzip(boolean supportGzip);

    boolean isSupportGzip();

    void setLicUseLock(boolean lockUse);

    boolean isLicUseLock();

    boolean isUseResServer();

    void setUseResServer(boolean useResServer);

    String getResServerPath();

    void setResServerPath(String resServerPath);

    /**
     * The language is passed as an int code rather than a locale object.
     */
    void setServerLanguage(int lang);

    int getServerLanguage();

    int getMaxCacheCellCount();

    void setMaxCacheCellCount(int maxCacheCellCount);

    /**
     * These methods form a registry of Style values keyed by name.
     */
    boolean hasStyle();

    Iterator getStyleNameIterator();

    Style getStyle(String key);

    void putStyle(String key, Style value);

    void clearAllStyle();

    String getResultSaverClassName();

    /**
     * 返回邮件管理类
     *
     * @return 邮件管理类
     */
    EmailManagerProvider getEmailManager();

    void setEmailManager(EmailManagerProvider emailManager);

    /**
     * 返回平台连接
     *
     * @return 数据连接
     */
    Connection getPlatformConnection();

    void setPlatformConnection(Connection connection);

    /**
     * Keys and values are plain Objects, so callers must cast what getGlobalAttribute returns.
     */
    void putGlobalAttribute(Object key, Object value);

    Object getGlobalAttribute(Object key);

    String getJbossWebappName();

    /**
     * 空闲时长
     */
    long getSessionDeadCheckTime();

    void setSessionDeadCheckTime(long checkTime);

    /**
     * Both session times are longs, and the interface does not fix their unit.
     */
    long getSessionDeadTime();

    void setSessionDeadTime(long deadTime);

    boolean isSendHeartBeat();

    void setSendHeartBeat(boolean sendHeart);

    String getHyperlinkAddress();

    void setHyperlinkAddress(String ha);

    /**
     * Global parameters are read and replaced as a whole array.
     */
    Parameter[] getGlobal_Parameters();

    void setGlobal_Parameters(Parameter[] globalParameters);

    String getServletMapping();

    void setServletMapping(String servletMapping);

    void setErrorTemplate(String reportName);

    String getErrorTemplate();

    void setDownChromeFrameInLocal(boolean downFrame);

    boolean isDownChromeFrameInLocal();

    void setIncludeString(boolean include);

    boolean isIncludeString();


    /**
     * 根据环境获得FlashInstall路径
     *
     * @param result 调用openresource返回的请求
     * @return 路径
     */
    String getFlashInstallPath(Repository result);

    FRLogCleanAttr getLogCleanAttr();

    void setLogCleanAttr(FRLogCleanAttr logCleanAttr);

    /**
     * 获得平台特别管理的key的value值.
     */
    String getFlexibleValue(String key);

    /**
     * 获取平台特殊管理的值.
     */
    String[] getFlexibleValues(String key);

    /**
     * 设置平台特殊管理的值.
     */
    void setFlexibleValue(String key, String value);

    boolean isSMSOpen();

    void setSMSOpen(boolean open);

    String getBbsUsername();

    void setBbsUsername(String bbsUsername);

    /**
     * The forum account keeps its name, password and numeric uid as separate values.
     */
    String getBbsPassword();

    void setBbsPassword(String bbsPassword);

    int getBbsUid();

    void setBbsUid(int bbsUid);

    String getInShowBBsName();

    void setInShowBBsName(String authid);

    LicenceAuthorizeConfig getRegistConfig();

    <V> void setAttribute(Key<V> key, V v);

    <V> V getAttribute(Key<V> key);

    boolean isRemoteEvalLimited();

    void setRemoteEvalLimited(boolean limited);
}
