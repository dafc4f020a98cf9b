/*
 * Rewrites the url-pattern of the servlet bound to com.fr.web.ReportServlet in a web.xml file so
 * it matches the mapping from the given config provider. saveServletMapping first finds the
 * servlet-name whose servlet-class is that class. It then finds the url-pattern that follows the
 * same servlet-name and splices in a slash plus the mapping. The search works on raw strings, not
 * through an XML parser. Before the first rewrite the file is copied beside itself with .FR.bak
 * appended.
 */
package com.fr.file;

import com.fr.base.ConfigManagerProvider;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 此类负责对web.xml文件的修改
 */
public class WebXmlConfigManager {

    private ConfigManagerProvider mgr = null;
    private File webXmlFile = null;

    private static final String servletClass = "com.fr.web.ReportServlet";

    /**
     * Static, so only the first rewrite across all instances makes a backup; later rewrites leave
     * that backup untouched.
     */
    private static boolean isBackUp = false;

    public WebXmlConfigManager(ConfigManagerProvider mgr, File webXml) {
        this.mgr = mgr;
        this.webXmlFile = webXml;
    }

    // 为web.xml做一个备份
    private void backUpWebXml() throws IOException {
        FileInputStream fis = new FileInputStream(webXmlFile);
        FileOutputStream fos = new FileOutputStream(webXmlFile + ".FR.bak");
        int len = 0;
        byte buf[] = new byte[1024];
        while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }
        fis.close();
        fos.close();
    }


    /**
     * 将web.xml中ReportServlet的<url-pattern>改为当前的servlet映射
     */
    public void saveServletMapping()
            throws IOException {
        String servletName = analysisServlet();
        ModifyServletMapping(servletName);
    }

    private void ModifyServletMapping(String servletName)
            throws IOException {

        // analysisServlet gives null when the class is not found; the file is then neither read
        // again nor written.
        if ((servletName == null) || StringUtils.isEmpty(servletName)) {
            return;
        }

        String mapping = mgr.getServletMapping();
        FileReader fr = new FileReader(webXmlFile);
        BufferedReader br = new BufferedReader(fr);

        String line = null;
        String content = "";

        // Lines are rejoined with a newline so the offsets from getUrlPatternPosition index this
        // exact string; any other line separator becomes a newline.
        while ((line = br.readLine()) != null) {
            content += line;
            content += "\n";
        }

        StartEnd se = new StartEnd(mapping);
        getUrlPatternPosition(content, servletName, se, 0);

        // Start stays -1 when no url-pattern follows the servlet name or when it already equals
        // /mapping, so an up-to-date file is not rewritten.
        if ((se.getStart() == -1) || (se.getEnd() == -1)) {
            br.close();
            fr.close();
            return;
        }

        if (!isBackUp) {
            backUpWebXml();
            isBackUp = true;
        }
        // Keeps everything up to and including the opening tag and from the closing tag on,
        // replacing only the pattern text; for mapping ReportServer the text between the tags
        // becomes /ReportServer.
        String xmlReport =
                content.substring(0, se.getStart()) +
                        "/" + mapping +
                        content.substring(se.getEnd(), content.length());
        br.close();
        fr.close();
        FileOutputStream s = new FileOutputStream(webXmlFile);
        // getBytes encodes with the platform default charset.
        s.write(xmlReport.getBytes());
        s.close();

    }

    /**
     * Walks url-pattern elements in order; for each, the last servlet-name before it within the
     * current slice decides its owner. On the first owner equal to servletName it records offsets,
     * unless the pattern already equals /mapping, and stops. Otherwise it cuts the content after
     * that closing tag and recurses, adding the cut length to off so the recorded positions index
     * the full content.
     */
    private void getUrlPatternPosition(String content, String servletName, StartEnd se, int off) {
        if (content.indexOf("<url-pattern>") != -1) {
            int index = content.indexOf("<url-pattern>");
            String beforeContent = content.substring(0, index);
            if ((beforeContent.lastIndexOf("<servlet-name>") != -1)
                    &&
                    (beforeContent.lastIndexOf("</servlet-name>") != -1)) {
                int start = beforeContent.lastIndexOf("<servlet-name>") + "<servlet-name>".length();
                int end = beforeContent.lastIndexOf("</servlet-name>");
                String name = beforeContent.substring(start, end);
                if (name.trim().equals(servletName)) {
                    int start1 = index + "<url-pattern>".length();
                    int end1 = content.indexOf("</url-pattern>");
                    String name1 = content.substring(start1, end1);
                    if (!name1.trim().equals("/" + se.getNewServletMap())) {
                        se.setStart(off + index + "<url-pattern>".length());
                        se.setEnd(off + content.indexOf("</url-pattern>"));
                    }
                    return;
                }
            }

            index = content.indexOf("</url-pattern>");
            // off grows by exactly the number of characters the substring below removes: index
            // plus the closing tag length.
            off = off + content.substring(0, index + "</url-pattern>".length()).length();
            getUrlPatternPosition(content.substring(index + "</url-pattern>".length()),
                    servletName,
                    se,
                    off);
        }
    }

    /**
     * Scans line by line, joining without separators, and stops at the first line containing the
     * class where the latest servlet-class text, trimmed, equals it; the last servlet-name seen
     * before that point is returned. For example, a servlet-name element holding ReportServer
     * followed by a servlet-class of com.fr.web.ReportServlet yields ReportServer. Any exception,
     * such as one from a missing servlet-name, returns null.
     */
    private String analysisServlet() throws IOException {
        FileReader fr = new FileReader(webXmlFile);
        BufferedReader br = new BufferedReader(fr);

        String contentBuf = "";
        boolean bFound = false;
        try {
            String lineBuf = null;
            // 查找<servlet-class>com.fr.web.ReportServlet</servlet-class>
            // 以验证已经安装
            while ((lineBuf = br.readLine()) != null) {
                contentBuf += lineBuf;
                if (lineBuf.indexOf(servletClass) != -1) {
                    int begin = contentBuf.lastIndexOf("<servlet-class>") + "<servlet-class>".length();
                    // A servlet-class element split across lines has no closing tag yet, so its
                    // text runs to the end of the buffer.
                    int end = (contentBuf.lastIndexOf("</servlet-class>") == -1 ? contentBuf.length() : contentBuf.lastIndexOf("</servlet-class>"));
                    String name = contentBuf.substring(begin, end);
                    if (name.trim().equals(servletClass)) {
                        bFound = true;
                        break;
                    }

                }
            }
            br.close();
            fr.close();
            if (!bFound) {
                return null;
            }
            int start = contentBuf.lastIndexOf("<servlet-name>");
            int end = contentBuf.lastIndexOf("</servlet-name>");
            String subBuf = contentBuf.substring(start, end);
            subBuf = subBuf.substring("<servlet-name>".length());
            return subBuf.trim();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Holds the bounds of the pattern text found by getUrlPatternPosition, with -1 meaning not
     * found, plus the mapping to compare against.
     */
    private class StartEnd {
        private int start = -1;
        private int end = -1;
        private String newServletMap = "";

        public StartEnd(String newServletMap) {
            setNewServletMap(newServletMap);
            setStart(-1);
            setEnd(-1);
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getStart() {
            return start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public void setNewServletMap(String newServletMap) {
            this.newServletMap = newServletMap;
        }

        public String getNewServletMap() {
            return newServletMap;
        }
    }

}
