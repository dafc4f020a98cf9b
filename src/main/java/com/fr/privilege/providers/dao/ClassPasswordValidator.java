/*
 * Passes validation and encoding to a validator class whose name comes from configuration. That
 * class is created by reflection on first use and then cached. The class name is read from and
 * written to the className attribute of a ClassPasswordDecodeAttr element, and toJSONObject
 * exposes it under "myencrypt".
 */
package com.fr.privilege.providers.dao;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义密码验证类
 */
public class ClassPasswordValidator extends AbstractPasswordValidator {
    private String className = null;

    /**
     * Cached delegate, created once by createPasswordDecode; a later setClassName call does not
     * replace an instance that already exists.
     */
    private PasswordValidator _passwordDecode = null;


    public String getClassName() {
        return this.className;
    }

    /**
     * 设置类名
     *
     * @param className 类名
     */
    public void setClassName(String className) {
        this.className = className;
    }


    /**
     * 创建密码解密
     *
     * @return 密码验证类接口
     */
    private PasswordValidator createPasswordDecode() {
        if (_passwordDecode == null) {
            try {
                // The named class needs an accessible no-argument constructor and must implement
                // PasswordValidator. Any exception is logged and replaced by
                // EMPTY_PASSWORD_VALIDATOR, which is cached, so loading is not tried again.
                _passwordDecode = (PasswordValidator) GeneralUtils.classForName(getClassName()).newInstance();
            } catch (Exception ex) {
                FRLoggerFactory.getLogger().error("ClassName: " + getClassName());
                FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
                _passwordDecode = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
            }
        }
        return _passwordDecode;
    }

    public boolean validatePassword(String realPass, String encPass) {
        return createPasswordDecode().validatePassword(realPass, encPass);
    }

    /**
     * 读取
     *
     * @param reader xml读取类
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String t = reader.getTagName();

        if ("ClassPasswordDecodeAttr".equals(t)) {

            // With no className attribute the current class name stays unchanged.
            String cName = reader.getAttrAsString("className", null);

            if (cName != null) {
                setClassName(cName);
            }

        }
    }

    /**
     * 写入
     *
     * @param writer xml写入类
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassPasswordDecodeAttr")
                .attr("className", getClassName())
                .end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the cached delegate instance with the
        // original.
        return super.clone();
    }


    @Override
    public boolean shouldIgnoreUsername() {
        return createPasswordDecode().shouldIgnoreUsername();
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // Marks the custom-class encryption mode with the value 1 and gives the class name
        // alongside it.
        jo.put("encrypt", 1);
        jo.put("myencrypt", getClassName());

        return jo;
    }

    @Override
    public boolean validatePassword(String realPass, String encPass, String userName) {
        // An empty user name takes the two-argument path; otherwise the delegate's user-aware
        // check decides the result.
        if (StringUtils.isEmpty(userName)) {
            return validatePassword(realPass, encPass);
        }

        return createPasswordDecode().validatePassword(realPass, encPass, userName);
    }

    @Override
    public String encodePassword(String pwd, String username) {
        // The same split for encoding: an empty user name uses the delegate's one-argument encode,
        // otherwise its user-aware encode.
        if (StringUtils.isEmpty(username)) {
            return createPasswordDecode().encodePassword(pwd);
        }

        return createPasswordDecode().encodePassword(pwd, username);
    }

    @Override
    public String encodePassword(String pwd) {
        return createPasswordDecode().encodePassword(pwd);
    }
}
