/*
 * Holds the server settings of the current env as one lazily read instance. getInstance builds it
 * and fills it from config.xml through XMLFileManager, which calls readXML for the root and for
 * its children. A listener registered when the class loads drops the instance on each env change,
 * so the next getInstance reads the new env's file. writeXML writes every setting back in the
 * shape readXML expects.
 */
package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.logging.Level;

/**
 * The server settings kept in the env's resources/config.xml: read when first asked for, saved by
 * env.writeResource. The settings the program sets or reads are kept here; every other member
 * answers as the fallback provider does.
 */
public class ConfigManager extends DefaultConfigManagerProvider {

    private static final String CONFIG_FILE_NAME = "config.xml";
    /**
     * Null until the first getInstance and again after each env change; both methods lock the
     * class, so a reset cannot interleave with a build.
     */
    private static ConfigManager configManager = null;

    private String servletMapping = "ReportServer";
    /**
     * The call needs super: a plain call would reach this class's override, which still returns
     * null while the fields are being initialized.
     */
    private String serverCharset = super.getServerCharset();
    private Level serverLogLevel = super.getServerLogLevel();
    private FRLogCleanAttr logCleanAttr;
    private EmailManagerProvider emailManager = EmailConf.createEmptyProvider();
    private String errorTemplate = super.getErrorTemplate();
    private boolean sendHeartBeat = super.isSendHeartBeat();
    private boolean remoteEvalLimited = super.isRemoteEvalLimited();

    static {
        // The listener is added once per class load and only forwards to envChanged, which drops
        // the instance rather than rereading it.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }

    /**
     * The settings of the current env, read from its config.xml on the first call.
     */
    public synchronized static ConfigManager getInstance() {
        if (configManager == null) {
            configManager = new ConfigManager();
            // The file is read after construction, so what it lacks keeps the field defaults; the
            // boolean the read returns is not checked.
            configManager.readXMLFile();
        }
        return configManager;
    }

    private synchronized static void envChanged() {
        configManager = null;
    }

    @Override
    public String fileName() {
        return CONFIG_FILE_NAME;
    }

    @Override
    public boolean readXMLFile() {
        return XMLFileManager.readXMLFile(this);
    }

    @Override
    public String getServletMapping() {
        return servletMapping;
    }

    @Override
    public void setServletMapping(String servletMapping) {
        this.servletMapping = servletMapping;
    }

    @Override
    public String getServerCharset() {
        return serverCharset;
    }

    @Override
    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    @Override
    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    @Override
    public void setServerLogLevel(Level serverLogLevel) {
        this.serverLogLevel = serverLogLevel;
    }

    @Override
    public FRLogCleanAttr getLogCleanAttr() {
        return logCleanAttr;
    }

    @Override
    public void setLogCleanAttr(FRLogCleanAttr logCleanAttr) {
        this.logCleanAttr = logCleanAttr;
    }

    @Override
    public EmailManagerProvider getEmailManager() {
        return emailManager;
    }

    @Override
    public void setEmailManager(EmailManagerProvider emailManager) {
        this.emailManager = emailManager;
    }

    @Override
    public String getErrorTemplate() {
        return errorTemplate;
    }

    @Override
    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate = errorTemplate;
    }

    @Override
    public boolean isSendHeartBeat() {
        return sendHeartBeat;
    }

    @Override
    public void setSendHeartBeat(boolean sendHeartBeat) {
        this.sendHeartBeat = sendHeartBeat;
    }

    @Override
    public boolean isRemoteEvalLimited() {
        return remoteEvalLimited;
    }

    @Override
    public void setRemoteEvalLimited(boolean remoteEvalLimited) {
        this.remoteEvalLimited = remoteEvalLimited;
    }

    /**
     * The root's attributes hold the plain settings; the log clean time and the mail settings are
     * child elements. What the file does not say keeps its default.
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            servletMapping = reader.getAttrAsString("servletMapping", servletMapping);
            serverCharset = reader.getAttrAsString("serverCharset", serverCharset);
            // Level.parse takes a level name such as "INFO" or a number, and throws
            // IllegalArgumentException for an unknown name; the current level's name is the
            // default, so an absent attribute keeps it.
            serverLogLevel = Level.parse(reader.getAttrAsString("serverLogLevel", serverLogLevel.getName()));
            errorTemplate = reader.getAttrAsString("errorTemplate", errorTemplate);
            sendHeartBeat = reader.getAttrAsBoolean("sendHeartBeat", sendHeartBeat);
            remoteEvalLimited = reader.getAttrAsBoolean("remoteEvalLimited", remoteEvalLimited);
        } else if ("LogCleanAttr".equals(reader.getTagName())) {
            // A child without lastCleanTime gives 0; with no LogCleanAttr child the field stays
            // null and writeXML writes none.
            logCleanAttr = new FRLogCleanAttr(reader.getAttrAsLong("lastCleanTime", 0));
        } else if ("EmailManager".equals(reader.getTagName())) {
            // The mail settings are read into the existing provider, so the empty one made at
            // field initialization is filled in place.
            reader.readXMLObject(emailManager);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ConfigManager").attr("servletMapping", servletMapping).attr("serverCharset", serverCharset)
                .attr("serverLogLevel", serverLogLevel.getName()).attr("errorTemplate", errorTemplate)
                .attr("sendHeartBeat", sendHeartBeat).attr("remoteEvalLimited", remoteEvalLimited);
        if (logCleanAttr != null) {
            writer.startTAG("LogCleanAttr").attr("lastCleanTime", logCleanAttr.getLastCleanTime()).end();
        }
        // Written inside the ConfigManager element, where readXML meets it as a child.
        emailManager.writeXML(writer);
        writer.end();
    }
}
