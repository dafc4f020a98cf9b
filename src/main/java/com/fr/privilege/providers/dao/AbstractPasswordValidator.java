/*
 * Base password validator with pass-through defaults: encodePassword and decodePassword return
 * their input unchanged, and the XML hooks do nothing. The user-name overloads fall back to the
 * two-argument forms only when the user name is empty. The two-argument validatePassword is left
 * for subclasses to provide.
 */
package com.fr.privilege.providers.dao;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPasswordValidator implements PasswordValidator {

    public int currentAPILevel() {
        return 1;
    }

    public int layerIndex() {
        return -1;
    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    /**
     * Returns null; subclasses that need a JSON form override this.
     */
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 验证用户登录的密码是否正确
     * 用户名为空时按不带用户名的方式校验
     *
     * @param realPass 用来校验的用户密码.
     * @param encPass  真正储存在数据库中的密码
     * @param userName 用户名
     * @return 是否正确
     */
    public boolean validatePassword(String realPass, String encPass, String userName) {
        // This base ignores user names, as shouldIgnoreUsername says. A non-empty user name is
        // logged and rejected instead of being checked.
        if (StringUtils.isEmpty(userName)) {
            return validatePassword(realPass, encPass);
        }

        FRLoggerFactory.getLogger().info("unexpected way using class password validator.");
        return false;
    }

    /**
     * 是否忽略用户名
     *
     * @return true 忽略用户名
     */
    public boolean shouldIgnoreUsername() {
        return true;
    }

    /**
     * 加密密码
     * 用户名为空时按不带用户名的方式加密, 否则原样返回密码
     *
     * @param pwd         原始密码
     * @param username    用户名
     * @return 加密之后的字符串.
     */
    public String encodePassword(String pwd, String username) {
        // Example: encodePassword("p", "") calls encodePassword("p") and returns "p".
        // encodePassword("p", "u") also returns "p" unchanged.
        if(StringUtils.isEmpty(username)) {
            return encodePassword(pwd);
        }
        return pwd;
    }

    public String encodePassword(String pwd) {
        return pwd;
    }

    /**
     * 解码密码
     * @param encpwd 加密后的密码
     * @return 解密之后的字符串.
     */
    public String decodePassword(String encpwd){
        return encpwd;
    }

}
