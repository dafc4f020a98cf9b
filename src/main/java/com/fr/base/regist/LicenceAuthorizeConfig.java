/*
 * Holds the chosen licence authorization mode (file, dongle, private server or public server)
 * together with a server address and an app key pair, and round-trips them as the attributes of
 * one XML tag. readXML acts only on the reader's attribute pass and routes every value through the
 * setters, so a missing type attribute ends up as File. writeXML emits the same four attribute
 * names, so a written config reads back with the same values. The isUse* checks and getType all
 * read the single type field.
 */
package com.fr.base.regist;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 许可认证方式配置
 */
public class LicenceAuthorizeConfig implements XMLable {

    public static final String XML_TAG = "LicenceAuthorizeConfig";

    /**
     * Defaults to File, and setType maps null to File, so the isUse* checks and getType never see
     * a null type.
     */
    private Type type = Type.File;
    private String serverAddress = "";
    private String appKey = "";
    private String appSecretKey = "";

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute falls back to File's name, but an unknown name makes
            // Type.valueOf throw IllegalArgumentException.
            this.setType(Type.valueOf(reader.getAttrAsString("type", Type.File.name())));
            this.setServerAddress(reader.getAttrAsString("serverAddress", ""));
            this.setAppKey(reader.getAttrAsString("appKey", ""));
            this.setAppSecretKey(reader.getAttrAsString("appSecretKey", ""));

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("type", type.toString())
                .attr("serverAddress", serverAddress)
                .attr("appKey", appKey)
                .attr("appSecretKey", appSecretKey)
                .end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies the fields, and all four hold immutable values (strings and
        // an enum constant), so the copy shares them with this instance.
        LicenceAuthorizeConfig config = (LicenceAuthorizeConfig) super.clone();
        config.setServerAddress(this.serverAddress);
        config.setAppKey(this.appKey);
        config.setAppSecretKey(this.appSecretKey);
        config.setType(this.type);
        return config;
    }

    public boolean isUseFile() {
        return this.type == Type.File;
    }

    public boolean isUseDongle() {
        return this.type == Type.Dongle;
    }

    public boolean isUsePrivateServer() {
        return this.type == Type.PrivateServer;
    }

    public boolean isUsePublicServer() {
        return this.type == Type.PublicServer;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public void setAppSecretKey(String appSecretKey) {
        this.appSecretKey = appSecretKey;
    }

    public void setType(Type type) {
        if (type == null) {
            type = Type.File;
        }
        this.type = type;
    }

    /**
     * Returns the constant's name, for example "PrivateServer", which is the same text writeXML
     * stores and readXML passes to Type.valueOf.
     */
    public String getType() {
        return type.toString();
    }

    public enum Type {
        /**
         * 文件许可
         */
        File,
        /**
         * 加密锁许可
         */
        Dongle,
        /**
         * 私服
         */
        PrivateServer,
        /**
         * 公服
         */
        PublicServer
    }
}
