/*
 * Holds the SMTP and contact-lookup settings and sends HTML mail through JavaMail. A send call
 * gets Properties from asMailProperties, which are cached until resetMailProperties, and opens a
 * Session. It fills recipients and sender in checkValidate, adds the HTML body and inline images,
 * then file attachments, and finally connects and delivers to the combined To, Cc and Bcc list.
 * Subject, sender name and most attachment names pass through encodeContent, which prefers a
 * plugin EmailProcessor. Settings are persisted with writeXML/readXML and exported with
 * createJSON, and user lookups go to a PlatformProvider.
 */
package com.fr.base;

import com.fr.base.attachtype.AttachFile;
import com.fr.base.platform.PlatformProvider;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractEmailProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Settings fields are plain mutable strings with no locking; only the Properties cache is guarded,
 * by the synchronized asMailProperties and resetMailProperties.
 */
public class EmailManager implements EmailManagerProvider {

    //服务器
    private String mailHost = null;

    //用户名
    private String user = null;

    //密码
    private String password = null;

    //邮件发送人地址
    private String fromEmailAddress = null;

    //SMTP的端口号，默认25
    private String port="25";

    // 安全连接的加密方式：ssl / tls
    private String encryption = "TLS";

    //通讯录所在数据集的名字
    private String contactsTableDataName = null;

    //姓名都在哪一列
    private String contactsNameCol = null;

    //邮件都在哪一列
    private String contactsAddressCol = null;

    //姓名+邮件在哪一列
    private String contactsFullNameCol = null;

    /**
     * Prefix for inline image Content-IDs; a random UUID and, for lists, the index are appended so
     * each call gets distinct ids.
     */
    private static final String DEFAULT_NAME = "templateImage"; // 默认的图片名前缀
    /**
     * Used by setMailHost to slice the matched "smtp" text out of the host string.
     */
    private static final int SMTP_LENGTH = 4;  //"SMTP".length()== 4

    /**
     * Built lazily by asMailProperties and cleared by resetMailProperties; transient, so Java
     * serialization leaves it out.
     */
    private transient Properties mailProperties;

    /**
     * Created eagerly when the class loads; the implicit public constructor still allows other
     * instances, each with its own settings and cache.
     */
    private static EmailManager emailManager = new EmailManager();
    public static EmailManager getInstance() {
        return emailManager;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getEncryptionMethod() {
        return encryption;
    }

    public void setEncryptionMethod(String encryption) {
        this.encryption = encryption;
    }

    public String getMailHost() {
        return mailHost;
    }

    /**
     * Upper-cases an "smtp" found in the host name; a null argument throws NullPointerException at
     * the first indexOf.
     */
    public void setMailHost(String mailHost) {
        // If the exact upper-case "SMTP" is already present, the value is stored unchanged.
        if (mailHost.indexOf("SMTP") != -1) {
            this.mailHost = mailHost;
        } else {
            // Case-insensitive search. For "smtp.x" the index is 0 and 6 > 4, so every "smtp"
            // becomes "SMTP", giving "SMTP.x". For "mail.smtp" the index is 5 and 9 > 9 is false,
            // so the value is kept as is.
            int index = mailHost.toUpperCase().indexOf("SMTP");
            if (mailHost.length() > index + SMTP_LENGTH && index != -1) {
                this.mailHost = mailHost.replaceAll(mailHost.substring(index, index + SMTP_LENGTH),mailHost.substring(index, index + SMTP_LENGTH).toUpperCase());
            } else {
                this.mailHost = mailHost;
            }
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    public String getContactsTableDataName() {
        return contactsTableDataName;
    }

    public void setContactsTableDataName(String contactsTableDataName) {
        this.contactsTableDataName = contactsTableDataName;
    }

    public String getContactsNameCol() {
        return contactsNameCol;
    }

    public void setContactsNameCol(String contactsNameCol) {
        this.contactsNameCol = contactsNameCol;
    }

    public String getContactsAddressCol() {
        return contactsAddressCol;
    }

    public void setContactsAddressCol(String contactsAddressCol) {
        this.contactsAddressCol = contactsAddressCol;
    }

    /*
     * 知道客户端用户名则校验通过
     */
    public boolean isEmailConfigValid() {
        // Only the user name is checked; host, port and password may still be empty.
        return StringUtils.isNotBlank(user);
    }

    /**
     * 发送测试邮件
     * @param to  收件人
     * @throws  MessagingException
     */
    public void sendTestMail(String to) throws MessagingException {
        // Fixed subject "Email Test" with a localized body, and no cc, bcc, attachments or inline
        // images.
        send(to, "Email Test", InterProviderFactory.getProvider().getLocText("ReportServerP-Congratulation_Email_Test_Success"));
    }

    public void send(String to, String title, String content) throws MessagingException {
        send(to, null, null, title, content, null);
    }

    public void send(String to, String title, String content, String contentCharset) throws MessagingException {
        // Only this short form passes contentCharset through; the others give null, which yields a
        // utf-8 HTML body.
        send(to, null, null, null, title, content, null, contentCharset, null);
    }

    public void send(String to, String cc, String bcc, String title, String content, Object attach) throws MessagingException {
        // from is null, so checkValidate falls back to the configured sender.
        send(to, cc, bcc, null, title, content, attach, null);
    }

    /**
     * 设置收件人、抄送、暗送和发件人，多个地址以逗号隔开
     *
     * @param to      收件人
     * @param cc      抄送
     * @param bcc     暗送
     * @param from    发件人，为空时使用配置的发件人地址
     */
    private void checkValidate(Message message, String to, String cc, String bcc
            , String from, String subject, String content, String contentCharset) throws AddressException, MessagingException {
        // Blank fields are skipped; if all three are blank the message has no recipients and the
        // envelope list built in send is empty.
        if (StringUtils.isNotBlank(to)) {
            message.setRecipients(Message.RecipientType.TO, parseAndEncodeAddress(to));
        }
        if (StringUtils.isNotBlank(cc)) {
            message.setRecipients(Message.RecipientType.CC, parseAndEncodeAddress(cc));
        }
        if (StringUtils.isNotBlank(bcc)) {
            message.setRecipients(Message.RecipientType.BCC, parseAndEncodeAddress(bcc));
        }

        // Sender fallback order: the explicit from, then the configured fromEmailAddress, then a
        // localized text.
        if(StringUtils.isBlank(from)) {
            from = fromEmailAddress;
            if(StringUtils.isBlank(from)) {
                from = InterProviderFactory.getProvider().getLocText("HTML-Report_Mail_Server");
            }
        }

        try {
            // Display name is the configured user, encoded; if encoding fails the address is set
            // without a display name.
            message.setFrom(new InternetAddress(from, encodeContent(user)));
        } catch (UnsupportedEncodingException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            message.setFrom(new InternetAddress(from));
        }
    }

    /**
     * Handling depends on the runtime type: File, File[], String[] or AttachFile[]; null or any
     * other type adds nothing.
     */
    private void dealWithAttach(Object attachments, Multipart multipart) throws MessagingException {
        if(attachments instanceof File){
            File tmpFile = (File)attachments;
            // Only the single-File case skips a missing file; the array cases add every entry.
            if(tmpFile!= null && tmpFile.exists()) {
                MimeBodyPart attachToMail = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(tmpFile);
                attachToMail.setDataHandler(new DataHandler(fds));
                attachToMail.setFileName(encodeContent(tmpFile.getName()));
                multipart.addBodyPart(attachToMail);
            }
        } else if (attachments instanceof File[]) {
            File[] files = (File[]) attachments;
            for (int i = 0; i < files.length; i++) {
                MimeBodyPart attachToMail = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(files[i]);
                attachToMail.setDataHandler(new DataHandler(fds));
                attachToMail.setFileName(encodeContent(files[i].getName()));
                multipart.addBodyPart(attachToMail);
            }
        } else if (attachments instanceof String[]) {
            String[] fileStrings = (String[]) attachments;
            for (int i = 0; i < fileStrings.length; i++) {
                MimeBodyPart attachToMail = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(fileStrings[i]);
                attachToMail.setDataHandler(new DataHandler(fds));
                // Unlike the other cases, the path string itself becomes the file name, without
                // encodeContent.
                attachToMail.setFileName(fileStrings[i]);
                multipart.addBodyPart(attachToMail);
            }
        }else if (attachments instanceof AttachFile[]) {
            AttachFile[] attachFiles = (AttachFile[]) attachments;
            for (int i = 0; i < attachFiles.length; i++) {
                MimeBodyPart attachToMail = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(attachFiles[i].getFile());
                attachToMail.setDataHandler(new DataHandler(fds));
                // The name shown in the mail comes from the AttachFile, not from the file on disk.
                attachToMail.setFileName(encodeContent(attachFiles[i].getAttachmentName()));
                multipart.addBodyPart(attachToMail);
            }
        }
    }

    /**
     * 图文邮件只添加邮件内容的图片，附件不做处理
     * @param contentAttachments 是文件或者文件列表
     * @param multipart 邮件体
     * @param content 邮件内容
     * @throws MessagingException 消息异常
     */
    private void dealWithMailContentAttach(Object contentAttachments, MimeMultipart multipart, String content, String contentCharset) throws MessagingException {
        // An empty value gives "text/html;charset=utf-8"; otherwise the value is appended after
        // "text/html;", so it must carry its own "charset=" prefix, e.g. "charset=gbk" gives
        // "text/html;charset=gbk".
        String finalContentCharset = StringUtils.isEmpty(contentCharset)?"text/html;charset=utf-8":"text/html;"+contentCharset;

        MimeBodyPart bodyPart = new MimeBodyPart();
        String finalContent = content;
        // One random base name per call; list entries add index suffixes 0, 1, and so on.
        String imageName = DEFAULT_NAME + UUID.randomUUID();
        //list或者file添加到content上
        if(contentAttachments instanceof List){
            List fileList = (List)contentAttachments;
            for(int i = 0; i< fileList.size(); i++){
                // Each image appends an img tag pointing at cid name+i, and the content set in the
                // last pass holds every tag. Two files give tags for name0 and name1.
                finalContent += "<br /> <img src=\"cid:"+imageName+i+"\">";
                bodyPart.setContent(finalContent, finalContentCharset);
            }
            // The HTML part goes in before the image parts, so it is the first part of the
            // multipart.
            multipart.addBodyPart(bodyPart);
            //bodyPart可以叠加
            for(int i = 0; i< fileList.size(); i++){
                // Each element is cast to File, so other element types throw ClassCastException;
                // the Content-ID suffix matches the tag built above.
                addImagePart(multipart, (File)fileList.get(i), imageName + i);
            }
        } else if (contentAttachments instanceof File){
            File attachFile = (File) contentAttachments;
            finalContent += "<br /> <img src=\"cid:"+imageName+"\">";
            bodyPart.setContent(finalContent, finalContentCharset);
            multipart.addBodyPart(bodyPart);
            addImagePart(multipart, attachFile, imageName);
        }

    }

    private void addImagePart(MimeMultipart multipart, File attachFile, String imageName) throws MessagingException {
        MimeBodyPart attachToMail = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(attachFile);
        attachToMail.setDataHandler(new DataHandler(fds));
        // The angle-bracketed Content-ID is what the "cid:" reference in the HTML resolves to.
        attachToMail.setHeader("Content-ID", "<" + imageName + ">");
        // Always named with .png, whatever the file holds.
        attachToMail.setFileName(imageName + ".png");
        // Inline disposition asks mail clients to show the image in the body rather than as a
        // download.
        attachToMail.setDisposition(MimeBodyPart.INLINE);
        multipart.addBodyPart(attachToMail);
    }

    public void send(String to, String cc, String bcc, String from, String subject, String content
            , Object attachments, Object contentAttachments) throws MessagingException {
        // A null contentCharset gives a utf-8 HTML body.
        send(to, cc, bcc, from, subject, content, attachments, null, contentAttachments);
    }

    /**
     * 邮件发送方法
     * @param to 收件人地址
     * @param cc 抄送地址
     * @param bcc 密送地址
     * @param from 发件人
     * @param subject 主题
     * @param content 内容
     * @param attachments 附件信息
     * @param contentCharset 内容编码
     * @param contentAttachments 图片信息
     * @throws MessagingException 消息错误
     */
    public void send(String to, String cc, String bcc, String from, String subject, String content
            , Object attachments, String contentCharset, Object contentAttachments) throws MessagingException {

        //创建配置信息
        Properties props = asMailProperties();

        //创建邮件会话
        Session mailSession = Session.getInstance(props
                , StringUtils.isNotEmpty(props.getProperty("mail.password")) ? new MailAuthenticator(props.getProperty("mail.user"),
                props.getProperty("mail.password")) : null);

        //创建message
        Message message = new MimeMessage(mailSession);

        //校验收件人等信息
        checkValidate(message, to, cc, bcc, from, subject, content, contentCharset);

        //发送消息头，包括主题和发送日期
        message.setSubject(encodeContent(subject));
        message.setSentDate(new Date());

        //构造邮件体和附件
        MimeMultipart multipart = new MimeMultipart();
        // The multipart is attached first; parts added later still appear, because the same object
        // is filled in afterwards.
        message.setContent(multipart);

        //多个换行时，只有一个换行会显示出来，所以替换成<br>
        String finalContent = content.replaceAll("\\n","<br>");

        // content must not be null, since the newline replacement above calls replaceAll on it;
        // "a\n\nb" becomes "a<br><br>b".
        if (contentAttachments == null) {
            MimeBodyPart bodyPart = new MimeBodyPart();
            //添加邮件正文
            String finalContentCharset = StringUtils.isEmpty(contentCharset)?"text/html;charset=utf-8":"text/html;"+contentCharset;
            bodyPart.setContent(finalContent, finalContentCharset);
            multipart.addBodyPart(bodyPart);
        } else {
            dealWithMailContentAttach(contentAttachments, multipart, finalContent, contentCharset);
        }
        // Attachments follow the body and inline images, so they come last in the multipart.
        dealWithAttach(attachments, multipart);

        // saveChanges updates headers such as Content-Type from the assembled parts before
        // transport.
        message.saveChanges();

        //发送邮件
        Transport transport = mailSession.getTransport("smtp");
        // Connection is made before recipients are collected; the transport is closed after the
        // send, also when it fails.
        connect(transport);
        // Recipients are read back from the message, and a missing type becomes an empty array so
        // arraycopy works. With 2 To, 1 Cc and 0 Bcc the list has length 3, with the Cc address at
        // index 2.
        Address[] toRecipients = message.getRecipients(Message.RecipientType.TO);
        if(toRecipients == null){ toRecipients =  new Address[0];}
        Address[] ccipients = message.getRecipients(Message.RecipientType.CC);
        if(ccipients == null){ ccipients =  new Address[0];}
        Address[] bccipients = message.getRecipients(Message.RecipientType.BCC);
        if(bccipients == null){ bccipients =  new Address[0];}
        Address[] addressList = new Address[toRecipients.length + ccipients.length + bccipients.length];
        System.arraycopy(toRecipients, 0, addressList, 0, toRecipients.length);
        System.arraycopy(ccipients, 0, addressList, toRecipients.length, ccipients.length);
        System.arraycopy(bccipients, 0, addressList, toRecipients.length + ccipients.length, bccipients.length);
        try {
            transport.sendMessage(message, addressList);
        } finally {
            transport.close();
        }
        // Usage is recorded only after a successful send; an exception from sendMessage skips
        // this.
        ExtraClassManagerProvider p = PluginModule.getAgent(PluginModule.ExtraCore);
        if (p != null){
            FunctionProcessor processor = p.getFunctionProcessor();
            if (processor != null){
                processor.recordFunction(FunctionProcessor.EMAIL);
            }
        }
    }

    /**
     * A plugin processor wins. Otherwise MimeUtility.encodeText leaves pure ASCII unchanged and
     * turns other text into an RFC 2047 encoded word, and on failure the raw text is returned.
     */
    private String encodeContent(String content) {
        ExtraClassManagerProvider extraClassManager = PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraClassManager != null) {
            EmailProcessor emailProcessor = extraClassManager.getSingle("EmailProcessor");
            if (emailProcessor != null) {
                return emailProcessor.encodeEmailText(content);
            }
        }
        try {
            return MimeUtility.encodeText(content);
        } catch (UnsupportedEncodingException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return content;
        }
    }

    private InternetAddress[] parseAndEncodeAddress(String addresslist) throws AddressException {
        String charset = "";
        // This processor comes from ExtraClassManager rather than the PluginModule agent used
        // elsewhere; an empty charset keeps the default encoding.
        EmailProcessor emailProcessor = ExtraClassManager.getInstance().getSingle("EmailProcessor");
        if (emailProcessor != null) {
            charset = emailProcessor.charset();
        }
        // Parses a comma-separated list; malformed input throws AddressException, which propagates
        // out of send.
        InternetAddress[] addresses = InternetAddress.parse(addresslist);
        for (InternetAddress address : addresses) {
            try {
                if(StringUtils.isNotEmpty(charset)) {
                    // Setting the personal name again makes it encoded with the chosen charset;
                    // addresses without a name keep none.
                    address.setPersonal(address.getPersonal(), charset);
                } else {
                    address.setPersonal(address.getPersonal());
                }
            } catch (UnsupportedEncodingException e) {
                // Failure is only logged, and the address stays in the result.
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return addresses;
    }

    /**
     * First tries the session properties and authenticator. Any exception leads to a second
     * attempt with the configured host, user and password, and a failure there propagates. The
     * session's mail.user holds fromEmailAddress, not user.
     */
    private void connect(Transport transport) throws MessagingException {
        try {
            // note 首先尝试使用邮件服务器默认设置进行连接
            transport.connect();
        } catch (Exception e) {
            // note 使用一般的账号密码进行连接尝试
            //建立连接
            transport.connect(mailHost, user, password);
        }
    }

    /**
     * 创建MailProperties
     * @return 配置
     */
    private synchronized Properties asMailProperties() {
        // The Properties is cached before the processor is consulted, so if no plugin agent is
        // found the cache stays empty until reset; callers wait here while it is filled.
        if (mailProperties == null) {
            Properties props = new Properties();
            mailProperties = props;
            ExtraClassManagerProvider agent = PluginModule.getAgent(PluginModule.ExtraCore);
            if (agent != null) {
                EmailProcessor emailProcessor = agent.getSingle("EmailProcessor");
                if(emailProcessor == null){
                    emailProcessor = DefaultEmailProcessor.getInstance();
                }
                // The processor receives the field values current at this moment; later setter
                // calls take effect only after resetMailProperties. The default processor is used
                // when the agent exists but has no plugin processor.
                props.putAll(emailProcessor.loadMailProperties(mailHost, encryption, port, fromEmailAddress, password));
            }
        }
        return mailProperties;
    }

    /**
     * 清空缓存的配置，下次调用{@link EmailManager#asMailProperties}时重新加载
     */
    public synchronized void resetMailProperties() {
        // Call after changing host, port, encryption, sender or password so the next send rebuilds
        // properties from them.
        mailProperties = null;
    }

    public JSONObject createJSON() throws JSONException {
        // Keys differ from the XML attribute names (serverName vs mailHost, passWord vs password),
        // and the password is put as held in memory, while writeXML encodes it.
        JSONObject jo = new JSONObject();

        jo.put("serverName", mailHost);
        jo.put("serverPort", port);
        jo.put("encryptionMethod", encryption);
        jo.put("fromAddress", fromEmailAddress);
        jo.put("userName", user);
        jo.put("passWord", password);
        jo.put("contactsTableDataName",contactsTableDataName);
        jo.put("contactsNameCol",contactsNameCol);
        jo.put("contactsAddressCol",contactsAddressCol);
        jo.put("contactsFullNameCol", contactsFullNameCol);

        return jo;
    }

    /**
     * 获得所有的邮件用户
     * @return 邮件用户
     */
    public JSONArray getAllMailUsers(Boolean isNeedSub) {
        // With no PlatformProvider registered the result is an empty array.
        PlatformProvider platformProvider = (PlatformProvider) StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);
        JSONArray data = new JSONArray();

        if (platformProvider != null) {
            data = platformProvider.getAllMailUsers(isNeedSub);
        }

        return data;

    }


    public JSONArray getAllMailUsers() {
        // Passes false for isNeedSub.
        return getAllMailUsers(false);
    }

    /**
     * 用户名与邮件地址的映射
     * @return Map
     */
    public Map getAllUsersMap() {
        // Maps each entry's "text" to its "value" as strings; an entry that fails to read is
        // skipped, and a repeated text keeps the last value.
        JSONArray allMailUsers = this.getAllMailUsers();
        Map result = new HashMap();
        if(allMailUsers.length()==0) {
            return result;
        }
        for(int i = 0; i< allMailUsers.length(); i++) {
            try {
                JSONObject user = allMailUsers.getJSONObject(i);
                result.put(String.valueOf(user.get("text")), String.valueOf(user.get("value")));
            } catch (JSONException e) {
                //ignore.
            }
        }
        return result;
    }

    /**
     * 根据用户名获取邮件地址
     * @param userName 用户名
     * @return address
     */
    public String getAddress(String userName) {
        // An unknown name yields the string "null", because String.valueOf receives a null Object.
        return String.valueOf(this.getAllUsersMap().get(userName));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The password is written through CodeUtils.passwordEncode and decoded in readXML;
        // attribute names here must match those read there.
        writer.startTAG("EmailManager").attr("mailHost", this.getMailHost()).attr("password", CodeUtils.passwordEncode(this.getPassword()))
                .attr("user", this.getUser()).attr("fromEmailAddress", this.getFromEmailAddress())
                .attr("contactsTableDataName", this.getContactsTableDataName()).attr("contactsNameCol", this.getContactsNameCol())
                .attr("contactsAddressCol", this.getContactsAddressCol()).attr("contactsFullNameCol", this.getContactsFullNameCol())
               .attr("port", this.getPort()).attr("encryption", this.getEncryptionMethod());
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Attributes absent from the element leave current values untouched, so the port and
        // encryption defaults survive.
        if (reader.isAttr()) {
            String mailHost;
            if ((mailHost = reader.getAttrAsString("mailHost", null)) != null){
                // Goes through setMailHost, so the SMTP casing rule also applies on load.
                this.setMailHost(mailHost);
            }
            String fromEmailAddress;
            if ((fromEmailAddress = reader.getAttrAsString("fromEmailAddress", null)) != null){
                this.setFromEmailAddress(fromEmailAddress);
            }
            String password;
            if ((password = reader.getAttrAsString("password", null)) != null) {
                this.setPassword(CodeUtils.passwordDecode(password));
            }
            String user;
            if ((user = reader.getAttrAsString("user", null)) != null) {
                this.setUser(user);
            }
            String contactsTableDataName;
            if ((contactsTableDataName = reader.getAttrAsString("contactsTableDataName", null)) != null) {
                this.setContactsTableDataName(contactsTableDataName);
            }
            String contactsNameCol;
            if ((contactsNameCol = reader.getAttrAsString("contactsNameCol", null)) != null) {
                this.setContactsNameCol(contactsNameCol);
            }
            String contactsAddressCol;
            if ((contactsAddressCol = reader.getAttrAsString("contactsAddressCol", null)) != null) {
                this.setContactsAddressCol(contactsAddressCol);
            }
            String contactsFullNameCol;
            if ((contactsFullNameCol = reader.getAttrAsString("contactsFullNameCol", null)) != null) {
                this.setContactsFullNameCol(contactsFullNameCol);
            }
            String  port;
            if ((port = reader.getAttrAsString("port", null)) != null){
                this.setPort(port);
            }
            String encryption;
            if ((encryption = reader.getAttrAsString("encryption", null)) != null) {
                this.setEncryptionMethod(encryption);
            }
        }
    }

    /**
     * 克隆
     * @return 克隆对象。
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // When it succeeds, Object.clone copies fields shallowly, so the copy shares the cached
        // Properties object until one side resets it.
        return super.clone();
    }

    public String getContactsFullNameCol() {
        return contactsFullNameCol;
    }

    public void setContactsFullNameCol(String contactsFullNameCol) {
        this.contactsFullNameCol = contactsFullNameCol;
    }

    /**
     * Fallback processor used in asMailProperties when no plugin processor is registered.
     */
    public static class DefaultEmailProcessor extends AbstractEmailProcessor{

        private static DefaultEmailProcessor instance = null;

        /**
         * Created lazily under the class lock, so concurrent callers get the same instance.
         */
        public synchronized static DefaultEmailProcessor getInstance() {
            if(instance == null){
                instance = new DefaultEmailProcessor();
            }
            return instance;
        }

        @Override
        public Map<String, Object> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String password) {
            Map data = new HashMap();
            // 邮件服务器
            data.put("mail.smtp.host", mailHost);
            // Matching ignores case; any value other than TLS or SSL adds no encryption
            // properties.
            if ("TLS".equalsIgnoreCase(encryption)){
                // 使用TLS时启用STARTTLS
                data.put("mail.smtp.starttls.enable", "true");
            } else if ("SSL".equalsIgnoreCase(encryption)) {
                // 如果使用SSL的验证方式则使用安全连接的端口号
                data.put("mail.smtp.socketFactory.port", port);
                // With SSL the socket is encrypted from the start, on the configured port.
                data.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                data.put("mail.smtp.port", port);

            }
            // 用户名
            data.put("mail.user", fromEmailAddress);
            // 密码
            data.put("mail.password", password);
            // 邮件端口
            data.put("mail.smtp.port", port);

            // mail.user takes the sender address, and mail.smtp.auth is "true" only for a
            // non-empty password; send builds its authenticator from these same two keys.
            data.put("mail.transport.protocol", "smtp");
            // 根据是否有密码来决定是否需要身份认证
            data.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(password)));
            // Sets the name sent in HELO/EHLO instead of looking up the local host name.
            data.put("mail.smtp.localhost","127.0.0.1");


            return data;
        }
    }
}
