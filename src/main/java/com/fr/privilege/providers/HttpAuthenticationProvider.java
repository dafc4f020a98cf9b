/*
 * Authenticates a user by posting the user name and password to a configured URL and letting an
 * HttpAuthProcessor judge the response body. Steps run in order: the root-manager check, the null
 * and URL checks, the HTTP POST, then the choice of processor. A processor registered as a plugin
 * takes precedence over the default one. The URL is stored as a single URL child element.
 */
package com.fr.privilege.providers;

import com.fr.general.http.HttpToolbox;
import com.fr.locale.InterProviderFactory;
import com.fr.privilege.Authentication;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.util.HashMap;

/**
 * url登录认证
 */
public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 5994299805230748593L;

    /**
     * Target of the login POST. While it is null, authenticate throws for every user except the
     * root manager.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return 用户类型
     */
    public int uType() {
        return HTTP_TYPE;
    }

    /**
     * 登录认证
     *
     * @param auth 验证对象
     * @throws Exception 验证对象为空, url为空
     *                   <br/>
     */
    public boolean authenticate(Authentication auth) throws Exception {

        // 先检查是否为系统管理员
        super.isRootManager(auth);

        if (auth == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }

        // A root-manager match returns here, so no HTTP request is sent for that account.
        if (auth.isAuthenticated()) {
            return true;
        }

        if (url == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Privilege-The_Url_Can_Not_Be_Null"));
        }

        // toString is called directly, so a null principal or credential throws
        // NullPointerException at this point.
        String fr_username = auth.getPrincipal().toString();
        String fr_password = auth.getCredentials().toString();

        String result = null;
        HashMap map = new HashMap();
        map.put("fr_username", fr_username);
        map.put("fr_password", fr_password);
        try {
            // Sends the user name and password as the fr_username and fr_password form parameters
            // of a POST, so the password is not part of the URL. The trimmed response body is what
            // the processor judges.
            result = HttpToolbox.post(url, map).trim();
        } catch (IOException e) {
            // An IOException is rethrown unchecked with only its message, so a network failure
            // reaches the caller as an exception, not as a false result.
            throw new RuntimeException("Http Request Failed:" + e.getMessage());
        }

        // Looks up a processor registered under "HttpAuthProcessor" and falls back to
        // DefaultHttpAuthProcessor when none is registered.
        HttpAuthProcessor pro = (HttpAuthProcessor) StableFactory.getMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManagerProvider.class).getSingle("HttpAuthProcessor");
        if (pro == null) {
            pro = DefaultHttpAuthProcessor.getInstance();
        }

        // Content the processor calls illegal is rejected before process is reached, because &&
        // stops evaluation there.
        return !pro.isIllegalContent(result) && pro.process(auth, result);
    }


    /**
     * 读取
     *
     * @param reader xml读取类
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are read; the provider's own element is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        if ("URL".equals(reader.getTagName())) {
            url = reader.getElementValue();
        }

    }

    /**
     * 写入
     *
     * @param writer xml写入类
     */
    public void writeXML(XMLPrintWriter writer) {
        // A blank URL is not written, so reading the file back leaves url at its prior value.
        if (StringUtils.isNotBlank(this.url)) {
            writer.startTAG("URL").textNode(this.url).end();
        }
    }

}
