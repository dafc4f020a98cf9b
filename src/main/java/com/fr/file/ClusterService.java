/*
 * Describes one cluster node, read from and written to a single element whose attributes carry the
 * name, address, port, web application and the main and self flags. equals and hashCode use only
 * the name, address, port and web app, so the flags can differ between entries for the same node.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

/**
 * One node of the cluster as cluster.xml lists it:
 * &lt;ClusterService serviceName ip port webAppName main self/&gt;.
 * Two entries are the same node when name, address, port and web app agree.
 */
public class ClusterService implements XMLReadable, XMLWriter {

    public static final String XML_TAG = "ClusterService";

    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;
    private boolean main = false;
    private boolean self = false;

    public ClusterService() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute event is handled; any absent attribute leaves its field null, or
        // false for the flags.
        if (reader.isAttr()) {
            serviceName = reader.getAttrAsString("serviceName", null);
            ip = reader.getAttrAsString("ip", null);
            port = reader.getAttrAsString("port", null);
            webAppName = reader.getAttrAsString("webAppName", null);
            main = reader.getAttrAsBoolean("main", false);
            self = reader.getAttrAsBoolean("self", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // main is always written and self only when true; since a missing self reads as false, a
        // write followed by a read keeps both flags.
        writer.startTAG(XML_TAG).attr("serviceName", serviceName).attr("ip", ip).attr("port", port)
                .attr("webAppName", webAppName).attr("main", main);
        if (self) {
            writer.attr("self", true);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ClusterService)) {
            return false;
        }
        ClusterService other = (ClusterService) o;
        // main and self are left out, so a node marked self in one list equals the same node
        // unmarked in another.
        return ComparatorUtils.equals(serviceName, other.serviceName) && ComparatorUtils.equals(ip, other.ip)
                && ComparatorUtils.equals(port, other.port) && ComparatorUtils.equals(webAppName, other.webAppName);
    }

    public int hashCode() {
        // Built from the same four fields as equals; setSelf never changes it, so flipping self
        // does not move an entry within a hash set.
        return Objects.hash(serviceName, ip, port, webAppName);
    }
}
