/*
 * HTTP client that opens a single HttpURLConnection lazily, on the first response accessor, and
 * reuses it until release. Before connecting, parameters are appended to the URL; for GET that is
 * all, while POST also packs the parameters, plus any raw content and its charset, into a JSON
 * body. Header, timeout and charset must be set before that first accessor, because connect only
 * runs while conn is null. Failures are logged and turned into fallback values such as -1, null or
 * empty data. The static getInputStream rebuilds the content on the receiving side from request
 * attributes named by the same keys.
 */
package com.fr.general.http;

import com.fr.general.CommonIOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Http客户端
 * 
 *
 */
public class HttpClient {
    public static final String CLOSED = "__STREAMCLOSED__";
    
    /**
     * Key under which raw content travels in the JSON body, and the request attribute
     * getInputStream reads it back from.
     */
    private static final String CONTENT = "__CONTENT__";
    
    /**
     * Key for the charset, sent both in the JSON body and as a URL parameter.
     */
    public static final String CHARSET = "__CHARSET__";

    /**
     * 300000 ms, used for both connect and read when no timeout was set.
     */
    private static final int TIME_OUT = 1000 * 60 * 5;  // 超时时间5分钟

    private static final byte[] EMPTY_CONTENT = new byte[0];
    
    private static final String STATUS_CODE = "HTTP Status-Code:";
    
    private String url;

    /**
     * -1 means fall back to TIME_OUT.
     */
    private int timeout = -1;

    private String header; // JSON的Object字符串

    private String charSet;

    private HashMap<String, String> para;

    private byte[] content;
    
    /**
     * When true, keys and values are URL-encoded twice.
     */
    private boolean encode = false;
    
    /**
     * Set by asGet; it selects GET and keeps the parameters in the URL only.
     */
    private boolean isAppenPara = false;

    /**
     * Null until connect succeeds, and again after release.
     */
    private HttpURLConnection conn;

    

    /**
     * 构造函数
     *
     * @param url  服务器地址
     *
     */
    public HttpClient(String url) {
        this.url = url;
        para = new HashMap<String, String>();
    }

    /**
     * 构造函数
     *
     * @param url  服务器地址
     * @param para 请求参数
     */
    public HttpClient(String url, HashMap<String, String> para) {
        this.url = url;
        this.para = para;
    }

    /**
     * 构造函数
     *
     * @param url          服务器地址
     * @param para         请求参数
     * @param encodeTwice  是否需要编码两次
     */
    public HttpClient(String url, HashMap<String, String> para, boolean encodeTwice) {
        this.url = url;
        this.para = para;
        this.encode = encodeTwice;
    }

    /**
     * 添加请求参数到url中, 相当于调用的是get请求
     *
     */
    private void appendPara() {
    	if(para == null){
    		return;
    	}
        // Adds '?' when url has no query yet, else '&', then the encoded entries; url itself is
        // overwritten.
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(url.indexOf('?') != -1 ? '&' : '?');

        for (Map.Entry<String, String> entry : para.entrySet()) {
            sb.append('&');
            sb.append(encodeString(entry.getKey(), encode));
            sb.append('=');
            sb.append(encodeString(entry.getValue(), encode));
        }
        url = sb.toString();
    }
    
    /**
     * 采用的请求方式时GET
     */
    public void asGet(){
    	 this.isAppenPara = true;
    }
    
    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setHeader(String header) {
        this.header = header;
    }


    private String encodeString(String str, boolean encodeTwice) {
        // Null and empty both become an empty value, so the pair is sent as 'key='.
        if (StringUtils.isEmpty(str)) {
            return "";
        }

        try {
            String charset = "UTF-8";
            String encoded = URLEncoder.encode(str, charset);
            // The second pass encodes the escapes themselves: 'a b' becomes 'a+b' and then
            // 'a%2Bb'.
            if (encodeTwice) {
                encoded = URLEncoder.encode(encoded, charset);
            }
            return encoded;
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this fallback to the raw string is not expected to
            // be taken.
            return str;
        }
    }
    


    private void applyHeader() {
        if (StringUtils.isEmpty(header)) {
            return;
        }

        // Each top-level key of the header JSON becomes one request property with its value as a
        // string; malformed JSON is logged and no header is set.
        try {
            JSONObject jo = JSONFactory.createJSON(JSON.OBJECT, header);
            Iterator it = jo.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = jo.getString(key);
                conn.setRequestProperty(key, value);
            }
        } catch (JSONException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    /**
     * 将请求参数写入请求体
     *
     */
    private void pushParaIntoContent() {
    	// For GET the parameters go only into the URL, and any content is left unchanged.
    	if(isAppenPara){
    		appendPara();
    		return;
    	}
        try {
            // For POST the parameters also go into the URL, and the same map is then serialized as
            // the body.
            appendPara();
            if (content != null) {
                // Raw content is decoded with the charset and carried as a string under CONTENT;
                // the charset is added to both the map and the URL so the receiver can re-encode
                // it.
                para.put(HttpClient.CONTENT, new String(content, getCharSet()));
                appendCharSet();
            }
            JSONObject json = new JSONObject(para);
            
            // The body is replaced by the JSON text, so content no longer holds the caller's
            // original bytes.
            content = json.toString().getBytes(getCharSet());
        } catch (UnsupportedEncodingException e) {
            
        }
    }

    private void appendCharSet() {
        para.put(HttpClient.CHARSET, getCharSet());
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(url.indexOf('?') != -1 ? '&' : '?');

        sb.append(HttpClient.CHARSET).append("=").append(getCharSet());
        url = sb.toString();
    }

    private String getCharSet() {
        // Null or empty falls back to UTF-8.
        return StringUtils.isEmpty(charSet) ? "UTF-8" : charSet;
    }

    private int getTimeout() {
        return this.timeout == -1 ? HttpClient.TIME_OUT : timeout;
    }

    /**
     * 连接服务器
     *
     */
    private void connect() {
        // Runs at most once per connection, so settings changed after a successful connect have no
        // effect until release.
        if (conn != null) {
            return;
        }

        // Failures are logged here. If opening fails, conn stays null and each later call tries
        // again.
        try {
            // Must run before the URL is opened, because it may rewrite url.
            pushParaIntoContent();
            // 连接服务器
            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "text/xml;charset="
                    + getCharSet());

            conn.setRequestMethod(this.isAppenPara ? "GET" : "POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            int timeout = getTimeout();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);

            // Request properties are applied before getOutputStream, since HttpURLConnection
            // rejects them once connected.
            applyHeader();

            if (content != null) {
                InputStream input = new ByteArrayInputStream(content);

                OutputStream output = conn.getOutputStream();
                CommonIOUtils.copyBinaryTo(input, output);
                input.close();
                output.close();
            }
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    /**
     * 服务端是否可访问
     *
     * @return 服务端是否可访问
     */
    public boolean isServerAlive() {
        // -1 comes from getResponseCode when conn is null or reading the status throws.
        return getResponseCodeNoException() != -1;
    }

    /**
     * 返回请求码，如果服务端不可用，那么返回-1
     *
     * @return 请求码
     *
     */
    public int getResponseCodeNoException() {
        return getResponseCode(true);
    }

    /**
     * 返回请求码
     *
     * @param silent 异常输出的方式
     *          true 不记录
     *          false 记录
     * @return 请求码
     *
     */
    public int getResponseCode(boolean silent) {
        connect();
        try {
			// If connect failed, conn is null and the resulting NullPointerException is caught
			// below, giving -1.
			return conn.getResponseCode();
		} catch (Throwable e1) {
			if (!silent) {
				FRLoggerFactory.getLogger().error(e1.getMessage());
			}

			return -1;
		}
    }

    /**
     * 返回请求码，如果服务端不可用，那么打印异常信息
     *
     * @return 请求码
     *
     */
    public int getResponseCode() {
        return getResponseCode(false);
    }


    /**
     * 服务端响应信息
     *
     * @return 服务端响应文本，无法读取响应流时返回响应码
     *
     */
    public String getResponseText() {
        return getResponseText(getCharSet());
    }

    public String getResponseTextOrErrorMsg(){
        return getResponseTextOrErrorMsg(getCharSet());
    }

    public String getResponseTextOrErrorMsg(String charSet){
        StringBuilder sb = new StringBuilder();
        InputStream in = getResponseStream();
        // getInputStream throws for error statuses such as 404, so the error stream is read
        // instead, prefixed with 'HTTP Status-Code:404 '.
        if (in == null) {
            in = conn == null ? null : conn.getErrorStream();
            sb.append(STATUS_CODE).append(getResponseCode()).append(" ");
        }
        if (in == null) {
            // With no stream at all only the status prefix is returned, e.g. 'HTTP Status-Code:-1
            // ' when never connected.
            return sb.toString();
        }
        try {
            sb.append(CommonIOUtils.inputStream2String(in, charSet));
        } catch (UnsupportedEncodingException e) {
            sb.append(getResponseCode());
        }
        return sb.toString();
    }

    public byte[] getResponseBytes(){
        InputStream in = getResponseStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        try {
            if (in != null) {
                CommonIOUtils.copyBinaryTo(in, bo);
            }
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }

        // Empty when no stream could be obtained; if the copy fails midway, the bytes read before
        // the IOException are kept.
        return bo.toByteArray();
    }

    /**
     * 服务端响应信息
     *
     * @param charset 字符编码
     * @return 服务端响应文本，无法读取响应流时返回响应码
     *
     */
    public String getResponseText(String charset) {
        InputStream in = getResponseStream();

        if(in == null){
            // Falls back to the status code as text, e.g. '500', or '-1' when not connected.
            return getResponseCode() + "";
        }

        try {
            return CommonIOUtils.inputStream2String(in, charset).trim();
        } catch (UnsupportedEncodingException e) {
            return getResponseCode() + "";
        }
    }

    /**
     * 获取服务器返回的流
     *
     * @return 服务器返回的流
     * @see java.net.URLConnection
     *
     */
    public InputStream getResponseStream(){
        connect();
        try {
            // With a null conn this throws, the error is logged and null is returned.
            return conn.getInputStream();
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return null;
        }
    }

    /**
     * 服务端Body响应长度
     *
     * @return 服务端Body响应长度，connection无法连接时，返回0
     *
     */
    public int getContentLength() {
        connect();
        try {
            // Returns 0 when not connected; HttpURLConnection itself reports -1 when the length is
            // unknown.
            return conn.getContentLength();
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return 0;
        }
    }

    public String getHeaderField(String key) {
        connect();

        return conn == null ? null : conn.getHeaderField(key);
    }

    public Iterator<String> getHeaderFieldIterator(String key) {
        Map<String, List<String>> heads = getAllHeader();
        List<String> va = heads.get(key);
        // Missing keys give an empty iterator rather than null.
        return va == null ? Collections.<String>emptyIterator() : va.iterator();
    }

    public Map<String, List<String>> getAllHeader() {
        connect();

        return conn == null ? Collections.<String, List<String>>emptyMap() : conn.getHeaderFields();
    }

    public void release() {
        // Clears conn, content and para so the next accessor reconnects; url keeps any parameters
        // already appended to it.
        if (conn != null) {
            conn.disconnect();
            conn = null;
            content = null;
            para = null;
        }
    }

    /**
     * 服务器获取以JSON格式发送的流
     */
    public static InputStream getInputStream(HttpServletRequest req) {
        ByteArrayInputStream byteInput = null;

        // Reads request attributes named by the same keys the client uses for the body; nothing is
        // read from the request stream here.
        String content = (String) req.getAttribute(HttpClient.CONTENT);
        
        Object charsetOb = req.getAttribute(HttpClient.CHARSET);
        String charset = charsetOb == null ? "UTF-8" :charsetOb.toString();
        
        // Returns null when the content attribute is missing or empty, and an empty stream when
        // the charset is unsupported.
        if (StringUtils.isNotEmpty(content)) {
        	byte[] bytes;
        	try {
				bytes = content.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				FRLoggerFactory.getLogger().error("Error Encoding");
				bytes = EMPTY_CONTENT;
			}
            byteInput = new ByteArrayInputStream(bytes);
        }

        return byteInput;
    }
}
