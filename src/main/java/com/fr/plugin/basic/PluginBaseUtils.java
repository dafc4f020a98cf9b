/*
 * Static helpers for plugin handling. They toggle the active flag in a plugin XML file, join path
 * segments with '/', and read a stream fully into bytes. The rest are thin wrappers over zip4j for
 * extracting, adding, removing and reading archive entries. Both getBytes variants hand an entry
 * stream to the byte-reading helper, which reads it to the end and closes it.
 */
package com.fr.plugin.basic;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class PluginBaseUtils {

    private static final int TW_MB = 32768;

    /**
     * 改写active文件里面的active的yes:no.
     *
     * @param state 是否active
     * @param file  要改的文件.
     */
    public static void writeActive(boolean state, File file) {
        // A null file is a no-op; parse, transform and write errors are swallowed as well, so
        // callers get no signal of failure.
        if (file == null) {
            return;
        }
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // 不解析外部实体
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // 构建Document对象
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document xmlDocument = builder.parse(file);
            NodeList activeElement = xmlDocument.getElementsByTagName("active");
            // Every element named active anywhere in the document gets the new text, not only the
            // first.
            for (int i = 0; i < activeElement.getLength(); i++) {
                Node node = activeElement.item(i);
                // W3CDom: 修改
                ((Element) node).setTextContent(state ? "yes" : "no");
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(xmlDocument);

            // 编码修改成UTF-8
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // The file is overwritten in place.
            FileOutputStream out = new FileOutputStream(file);
            try {
                transformer.transform(source, new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Adds one '/' between segments only when the left part does not already end in '/' or '\'.
     * Example: ("a", "/b", "c/") gives "a" then "/", "b" then "/", then "c/", which makes
     * "a/b/c/". A null array gives "", and a null segment counts as "", so ("a", null, "b") gives
     * "a//b". Only one leading separator is stripped, so "//b" keeps one.
     */
    public static String pathJoin(String... pathPart) {
        StringBuilder parts = new StringBuilder();
        int length = (pathPart == null ? 0 : pathPart.length);
        for (int i = 0; i < length; i++) {
            String part = pathPart[i];
            if (part == null) {
                part = "";
            }
            // 非首段去掉开头的 "/" 或 "\"
            if (i > 0 && (part.startsWith("/") || part.startsWith("\\"))) {
                part = part.substring(1);
            }
            parts.append(part);
            // 保证path之间至少有一个 '/'
            if (i + 1 < length) {
                if (!part.endsWith("/") && !part.endsWith("\\")) {
                    parts.append("/");
                }
            }
        }

        return parts.toString();
    }

    /**
     * Copies the stream into memory in 32768-byte chunks until read returns -1 (or 0). Any error,
     * including IOException, is rethrown as an unchecked RuntimeException. The stream is closed in
     * every case and close failures are ignored, so callers must not reuse it.
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        byte[] buf = new byte[TW_MB];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int bsize;

        try {
            while ((bsize = in.read(buf)) > 0) {
                // A short read is trimmed to its length so only bytes actually read are written; a
                // full buffer is written as is.
                byte[] bytes = buf.length == bsize ? buf : subArray(buf, bsize);
                bout.write(bytes);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        return bout.toByteArray();
    }

    /**
     * Clamps len into 0..rawArray.length and copies that prefix; a null array gives null.
     */
    private static byte[] subArray(byte[] rawArray, int len) {
        if (rawArray == null) {
            return null;
        } else {
            if (len > rawArray.length) {
                len = rawArray.length;
            }

            len = len > 0 ? len : 0;
            if (len == 0) {
                return new byte[0];
            } else {
                byte[] newArray = new byte[len];
                System.arraycopy(rawArray, 0, newArray, 0, len);
                return newArray;
            }
        }
    }

    public static void unzip(File sourceZipFile, String destFile) throws ZipException {
        ZipFile zipFile = new ZipFile(sourceZipFile);
        zipFile.extractAll(destFile);
    }

    /**
     * The entry is named after addFile's own name and placed under the addFileIn folder inside the
     * archive, compressed with deflate at normal level.
     */
    public static void addToJar(ZipFile zipFile, String addFileIn, File addFile) throws ZipException {
        ZipParameters parameters = new ZipParameters();
        // deflate 压缩, 普通压缩级别
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        parameters.setFileNameInZip(addFile.getName());
        parameters.setRootFolderInZip(addFileIn);
        zipFile.addFile(addFile, parameters);
    }

    public static void removeFromJar(ZipFile zipFile, FileHeader fileHeader) throws ZipException {
        zipFile.removeFile(fileHeader);
    }

    public static byte[] getBytes(ZipFile zipFile, FileHeader header) throws Exception {
        return inputStream2Bytes(zipFile.getInputStream(header));
    }

    /**
     * Resolves the entry header from its path inside the archive, then reads it like the header
     * overload.
     */
    public static byte[] getBytes(ZipFile zipFile, String filePath) throws Exception {
        return getBytes(zipFile, zipFile.getFileHeader(filePath));
    }

    public static void deleteFile(File target) {
        if (target != null && target.exists()) {
            // If immediate deletion fails, the JVM is asked to try again at shutdown.
            if (!target.delete()) {
                target.deleteOnExit();
            }
        }
    }
}
