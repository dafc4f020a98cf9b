/*
 * Holds what a legacy plugin's plugin.xml declares (id, name, version, env-version) together with
 * the folder it came from. readEncryptXml turns the raw file into a readable XML stream, and
 * readXML fills the fields tag by tag. The results feed PluginMarker and the lib jar name prefix.
 */
package com.fr.plugin.conversion;

import com.fr.general.DesUtils;
import com.fr.general.IOUtils;
import com.fr.plugin.context.PluginMarker;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 试图兼容旧的插件, 这个是兼容插件的.
 */
class ConvertiblePluginFolder implements XMLReadable {
    private String folderPath;
    /**
     * Defaults to "" so a missing id tag still gives a nodeName of "plugin-", and getMarker
     * returns null.
     */
    private String id = "";
    private String name;
    //版本号
    private String version;
    //env version
    private String envVersion;


    /**
     * 返回 plugin-[id]
     *
     * @return 返回nodeName
     */
    String getNodeName() {
        // For id "com.a" this yields "plugin-com.a", which the loader uses as the lib jar prefix.
        return StableUtils.join(new String[]{"plugin", id}, "-");
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child elements are matched. Unknown tags are ignored, and a value that fails to
        // read leaves the field as it was.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            try {
                if ("id".equals(tag)) {
                    id = reader.getElementValue();
                } else if ("name".equals(tag)) {
                    name = reader.getElementValue();
                } else if ("version".equals(tag)) {
                    version = reader.getElementValue();
                } else if ("env-version".equals(tag)) {
                    envVersion = reader.getElementValue();
                }
            } catch (Throwable t) {

            }
        }
    }


    InputStream readEncryptXml(InputStream inputStream) throws Exception {
        String xmlContent = IOUtils.inputStream2String(inputStream, "UTF-8");
        // The content is decoded only when it contains the marker tag. The tag is stripped and the
        // rest goes to DesUtils hex decoding.
        if (StringUtils.isNotBlank(xmlContent) && xmlContent.contains("<FREncrypted>")) {
            xmlContent = xmlContent.replaceAll("<FREncrypted>", "");
            xmlContent = DesUtils.decodeWithHex(xmlContent);
        }
        // Plain or decoded, the text is re-encoded as UTF-8 for the XML reader.
        return new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
    }


    String getId() {
        return id;
    }

    String getFolderPath() {
        return folderPath;
    }

    void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    PluginMarker getMarker() {
        return PluginMarker.create(id, version);
    }

    public String getName() {
        return name;
    }

    public String getEnvVersion() {
        return envVersion;
    }
}
