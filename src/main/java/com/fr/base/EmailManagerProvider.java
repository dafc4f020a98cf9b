/*
 * Declares the mail settings and sending contract, plus JSON export and XML persistence through
 * JSONCreator and XMLable. EmailManager implements it. EMPTY is a do-nothing implementation: its
 * getters return empty strings, its setters and sends have no effect, and its lookups return empty
 * collections.
 */
package com.fr.base;

import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONCreator;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

import javax.mail.MessagingException;

public interface EmailManagerProvider extends JSONCreator, XMLable {

    /**
     * Shared null object whose setters discard values, so reading back always gives an empty
     * string; isEmailConfigValid reports false to mark it as unconfigured.
     */
    EmailManagerProvider EMPTY = new EmailManagerProvider() {
        @Override
        public String getPort() {
            return "";
        }

        @Override
        public void setPort(String port) {

        }

        @Override
        public String getEncryptionMethod() {
            return "";
        }

        @Override
        public void setEncryptionMethod(String encryptionMethod) {

        }

        @Override
        public String getMailHost() {
            return "";
        }

        @Override
        public void setMailHost(String mailHost) {

        }

        @Override
        public String getUser() {
            return "";
        }

        @Override
        public void setUser(String user) {

        }

        @Override
        public String getPassword() {
            return "";
        }

        @Override
        public void setPassword(String password) {

        }

        @Override
        public String getFromEmailAddress() {
            return "";
        }

        @Override
        public void setFromEmailAddress(String fromEmailAddress) {

        }

        @Override
        public String getContactsTableDataName() {
            return "";
        }

        @Override
        public void setContactsTableDataName(String contactsTableDataName) {

        }

        @Override
        public String getContactsNameCol() {
            return "";
        }

        @Override
        public void setContactsNameCol(String contactsNameCol) {

        }

        @Override
        public String getContactsAddressCol() {
            return "";
        }

        @Override
        public void setContactsAddressCol(String contactsAddressCol) {

        }

        @Override
        public boolean isEmailConfigValid() {
            // Always false, whereas EmailManager returns true for any non-blank user.
            return false;
        }

        // This and every send overload return without contacting a server or throwing.
        @Override
        public void sendTestMail(String to) throws MessagingException {

        }

        @Override
        public void send(String to, String title, String content) throws MessagingException {

        }

        @Override
        public void send(String to, String title, String content, String contentCharset) throws MessagingException {

        }

        @Override
        public void send(String to, String cc, String bcc, String title, String content, Object attach) throws MessagingException {

        }

        @Override
        public void send(String to, String cc, String bcc, String from, String subject, String content, Object attachments, Object contentAttachments) throws MessagingException {

        }

        @Override
        public void send(String to, String cc, String bcc, String from, String subject, String content, Object attachments, String contentCharset, Object contentAttachments) throws MessagingException {

        }

        @Override
        public void resetMailProperties() {

        }

        @Override
        public JSONArray getAllMailUsers(Boolean needSub) {
            // A new empty array on each call, so a caller adding to it does not affect others.
            return JSONFactory.createJSON(JSON.ARRAY);
        }

        @Override
        public JSONArray getAllMailUsers() {
            return JSONFactory.createJSON(JSON.ARRAY);
        }

        @Override
        public Map getAllUsersMap() {
            return new HashMap();
        }

        @Override
        public String getAddress(String userName) {
            // Empty string, whereas EmailManager returns "null" for an unknown name.
            return "";
        }

        @Override
        public String getContactsFullNameCol() {
            return "";
        }

        @Override
        public void setContactsFullNameCol(String contactsFullNameCol) {

        }

        @Override
        public JSONObject createJSON() throws Exception {
            // A new empty JSON object on each call.
            return JSONFactory.createJSON(JSON.OBJECT);
        }

        @Override
        public void readXML(XMLableReader reader) {

        }

        @Override
        public void writeXML(XMLPrintWriter writer) {

        }

        /**
         * 克隆
         * @return 克隆对象。
         * @throws CloneNotSupportedException
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // Returns the same instance, so a clone of EMPTY is EMPTY itself.
            return this;
        }
    };

    String getPort();

    void setPort(String port);
    
    String getEncryptionMethod();

    void setEncryptionMethod(String encryptionMethod);
    
    String getMailHost();

    void setMailHost(String mailHost);

    String getUser();

    void setUser(String user);

    String getPassword();

    void setPassword(String password);

    String getFromEmailAddress();

    void setFromEmailAddress(String fromEmailAddress);

    String getContactsTableDataName();

    void setContactsTableDataName(String contactsTableDataName);

    String getContactsNameCol();

    void setContactsNameCol(String contactsNameCol);

    String getContactsAddressCol();

    void setContactsAddressCol(String contactsAddressCol);

    /**
     * EmailManager checks only that the user name is non-blank.
     */
    boolean isEmailConfigValid();

    void sendTestMail(String to) throws MessagingException;

    void send(String to, String title, String content) throws MessagingException;

    void send(String to, String title, String content, String contentCharset) throws MessagingException;

    void send(String to, String cc, String bcc, String title, String content, Object attach) throws MessagingException;

    /**
     * In EmailManager, contentAttachments is a File or a List of Files embedded as inline images,
     * and attachments is a File, File[], String[] or AttachFile[].
     */
    void send(String to, String cc, String bcc, String from, String subject, String content, Object attachments, Object contentAttachments) throws MessagingException;

    /**
     * In EmailManager contentCharset is appended after "text/html;", and empty means utf-8.
     */
    void send(String to, String cc, String bcc, String from, String subject, String content, Object attachments, String contentCharset, Object contentAttachments) throws MessagingException;

    /**
     * Drops cached session properties so the next send reads the current settings.
     */
    void resetMailProperties();

    JSONArray getAllMailUsers(Boolean needSub);

    JSONArray getAllMailUsers();

    Map getAllUsersMap();

    /**
     * EmailManager resolves the name through getAllUsersMap, built from the platform user list.
     */
    String getAddress(String userName);

    String getContactsFullNameCol();

    void setContactsFullNameCol(String contactsFullNameCol);
}
