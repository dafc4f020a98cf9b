/*
 * Provides a fallback configuration provider whose getters return fixed defaults and whose setters
 * do nothing, as do its XML, stream and node-change hooks. It keeps no state, so a value passed to
 * a setter never reaches the matching getter, and calls may come in any order. Some getters build
 * a new object on each call (an empty FArray, an empty Parameter array, a new
 * LicenceAuthorizeConfig). Others return null, an empty string or a shared instance such as
 * EmailManagerProvider.EMPTY, so callers must handle each of these cases.
 */
package com.fr.base;

import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.data.impl.Connection;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.LogConfig;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Package-private, so only code in com.fr.base can create it directly; it serves both the
 * ConfigManagerProvider and ConfigProvider contracts from one stateless object.
 */
class DefaultConfigManagerProvider implements ConfigManagerProvider, ConfigProvider {
    /**
     * 400 * 1000 is computed as an int (400000) and then widened to long; both session timing
     * getters return this same value.
     */
    private static final long DEFAULT_CHECK_TIME = 400 * 1000;

    @Override
    public boolean isFitPaper() {
        return false;
    }

    @Override
    public void setFitPaper(boolean fit_paper) {

    }

    @Override
    public String getServerCharset() {
        // The charset is fixed at "utf-8" whatever setServerCharset was given.
        return "utf-8";
    }

    @Override
    public void setServerCharset(String serverCharset) {

    }

    @Override
    public Level getServerLogLevel() {
        // Level.OFF means a caller that compares message levels against this value logs nothing
        // from the server.
        return Level.OFF;
    }

    @Override
    public void setServerLogLevel(Level level) {

    }

    @Override
    public FArray getMailAddress4log() {
        // A new empty FArray is made on every call, so a caller that adds to it changes nothing
        // stored here.
        return new FArray();
    }

    @Override
    public void setMailAddress4log(FArray address) {

    }

    @Override
    public void setMailAddress4log(String abAddress) {

    }

    @Override
    public LogConfig getLogConfig() {
        // Unlike most getters here, this one delegates to the shared LogConfig instance instead of
        // returning a fixed default.
        return LogConfig.getLogConfig();
    }

    @Override
    public void setLogConfig(LogConfig logConfig) {

    }

    @Override
    public boolean isWriteShortCuts() {
        return false;
    }

    @Override
    public void setWriteShortCuts(boolean writeShortCuts) {

    }

    @Override
    public boolean isPopupFlashPrintSetting() {
        return false;
    }

    @Override
    public boolean isPopupAppletPrintSetting() {
        return false;
    }

    @Override
    public boolean isPopupPdfPrintSetting() {
        return false;
    }

    @Override
    public void setPopupAppletPrintSetting(boolean popupold) {

    }

    @Override
    public void setPopupFlashPrintSetting(boolean popuNew) {

    }

    @Override
    public void setPopupPdfPrintSetting(boolean popupPdf) {

    }

    @Override
    public void setSupportGzip(boolean supportGzip) {

    }

    @Override
    public boolean isSupportGzip() {
        return false;
    }

    @Override
    public void setLicUseLock(boolean licUseLock) {

    }

    @Override
    public boolean isLicUseLock() {
        return false;
    }

    @Override
    public boolean isUseResServer() {
        return false;
    }

    @Override
    public void setUseResServer(boolean useresserver) {

    }

    @Override
    public String getResServerPath() {
        return "";
    }

    @Override
    public void setResServerPath(String reserverpath) {

    }

    @Override
    public void setServerLanguage(int language) {

    }

    @Override
    public int getServerLanguage() {
        return 0;
    }

    @Override
    public int getMaxCacheCellCount() {
        return 0;
    }

    @Override
    public void setMaxCacheCellCount(int cellcount) {

    }

    @Override
    public boolean hasStyle() {
        return false;
    }

    @Override
    public Iterator getStyleNameIterator() {
        // The iterator is empty: hasNext is always false, so a loop over style names ends at once,
        // and next returns null instead of throwing.
        return new Iterator() {
            public boolean hasNext() {
                return false;
            }

            public Object next() {
                return null;
            }

            public void remove() {
            }
        };
    }

    @Override
    public Style getStyle(String name) {
        // The name is ignored; every lookup returns the same Style.getInstance() result, which
        // agrees with hasStyle reporting false.
        return Style.getInstance();
    }

    @Override
    public void putStyle(String name, Style style) {

    }

    @Override
    public void clearAllStyle() {

    }

    @Override
    public String getResultSaverClassName() {
        return "";
    }

    @Override
    public EmailManagerProvider getEmailManager() {
        // Returns the shared EMPTY email manager, never null, so callers can use it without a null
        // check.
        return EmailManagerProvider.EMPTY;
    }

    @Override
    public void setEmailManager(EmailManagerProvider emailManager) {

    }

    @Override
    public Connection getPlatformConnection() {
        // Returns null, so callers must check before opening a platform connection.
        return null;
    }

    @Override
    public void setPlatformConnection(Connection platformConnection) {

    }

    @Override
    public void putGlobalAttribute(Object key, Object value) {

    }

    @Override
    public Object getGlobalAttribute(Object key) {
        return null;
    }

    @Override
    public String getJbossWebappName() {
        // Returns null, not the empty string that most other String getters here return.
        return null;
    }

    @Override
    public long getSessionDeadCheckTime() {
        return DEFAULT_CHECK_TIME;
    }

    @Override
    public void setSessionDeadCheckTime(long sessionDeadCheckTime) {
    }

    @Override
    public long getSessionDeadTime() {
        // Returns the same 400000 as getSessionDeadCheckTime.
        return DEFAULT_CHECK_TIME;
    }

    @Override
    public void setSessionDeadTime(long sessionDeadTime) {
    }

    @Override
    public boolean isSendHeartBeat() {
        return false;
    }

    @Override
    public void setSendHeartBeat(boolean isSend) {

    }

    @Override
    public String getHyperlinkAddress() {
        return "";
    }

    @Override
    public void setHyperlinkAddress(String address) {

    }

    @Override
    public Parameter[] getGlobal_Parameters() {
        // A new zero-length array is made on each call, so callers can iterate without a null
        // check.
        return new Parameter[0];
    }

    @Override
    public void setGlobal_Parameters(Parameter[] global_Parameters) {

    }

    @Override
    public String getServletMapping() {
        return "";
    }

    @Override
    public void setServletMapping(String servletmapping) {

    }

    @Override
    public void setErrorTemplate(String errorTemplate) {

    }

    @Override
    public String getErrorTemplate() {
        return "";
    }

    @Override
    public void setDownChromeFrameInLocal(boolean downChromeFrameInLocal) {

    }

    @Override
    public boolean isDownChromeFrameInLocal() {
        return false;
    }

    @Override
    public void setIncludeString(boolean includeString) {

    }

    @Override
    public boolean isIncludeString() {
        return false;
    }

    @Override
    public String getFlashInstallPath(Repository repo) {
        return "";
    }

    @Override
    public FRLogCleanAttr getLogCleanAttr() {
        // Returns null, so callers reading log clean settings must check for it.
        return null;
    }

    @Override
    public void setLogCleanAttr(FRLogCleanAttr frLogCleanAttr) {

    }

    @Override
    public String getFlexibleValue(String key) {
        // The single-value lookup returns null, while getFlexibleValues below returns an empty
        // array for the same key.
        return null;
    }

    @Override
    public String[] getFlexibleValues(String key) {
        return new String[0];
    }

    @Override
    public void setFlexibleValue(String key, String value) {

    }

    @Override
    public boolean isSMSOpen() {
        return false;
    }

    @Override
    public void setSMSOpen(boolean open) {

    }

    @Override
    public String getBbsUsername() {
        return "";
    }

    @Override
    public void setBbsUsername(String username) {

    }

    @Override
    public String getBbsPassword() {
        return "";
    }

    @Override
    public void setBbsPassword(String password) {

    }

    @Override
    public int getBbsUid() {
        return 0;
    }

    @Override
    public void setBbsUid(int bbsuid) {

    }

    @Override
    public String getInShowBBsName() {
        return "";
    }

    @Override
    public void setInShowBBsName(String inshowbbsname) {

    }

    @Override
    public LicenceAuthorizeConfig getRegistConfig() {
        // A new LicenceAuthorizeConfig is built on each call, so changes to it are not kept.
        return new LicenceAuthorizeConfig();
    }

    @Override
    public <V> void setAttribute(Key<V> key, V value) {

    }

    @Override
    public <V> V getAttribute(Key<V> key) {
        return null;
    }

    @Override
    public boolean isRemoteEvalLimited() {
        // The only boolean getter here that returns true. When this object is the provider that
        // DefaultNameSpace.getMethod consults, functions marked RestrictScript are refused during
        // remote evaluation.
        return true;
    }

    @Override
    public void setRemoteEvalLimited(boolean limited) {

    }

    @Override
    public boolean writeResource() throws Exception {
        // Reports that nothing was written, since this provider has no resource to persist.
        return false;
    }

    @Override
    public String fileName() {
        return "";
    }

    @Override
    public boolean readXMLFile() {
        // Returns false without reading anything, the same as writeResource.
        return false;
    }

    @Override
    public void readFromInputStream(InputStream input) throws Exception {

    }

    @Override
    public void broadcastNodeChange() {

    }

    @Override
    public void readXML(XMLableReader reader) {

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }
}
