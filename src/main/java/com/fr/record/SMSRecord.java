/*
 * Builds one insert row for the fr_smsrecord table from the values given to the constructor;
 * RecordTables defines that table with the same column name constants, so the two must stay in
 * step. createInsert stamps the row with the current time, formatted by FRContext's default
 * date-time format, and writes a null receiver or sender as an empty string while the other fields
 * are passed on as they are.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * SMSRecord 用于记录短信日志信息.每条短信对应一条日志信息,其中记录短信发送的时间,目标对象,目标对象的手机号码,短信内容,以及短信发送成功还是失败.
 */
public class SMSRecord extends AbstractRecord {
    /**
     * 短信日志的接收对象信息. 可为空或一个任意的字符串, 为空时记录为空字符串.
     */
    private String receiver;

    /**
     * 短信日志的发送方信息. 和receiver相对应, 可为空或任意的字符串, 为空时记录为空字符串.
     */
    private String sender;
    /**
     * 目标对象的手机号码.
     */
    private String mobile;
    /**
     * 短信的内容信息.
     */
    private String content;
    /**
     * 短信发送是否成功.
     */
    private boolean isSucceed;
    /**
     * 短信发送结果详细信息.
     */
    private String detail;

    public static final String TABLE_NAME = "fr_smsrecord";

    public static final String RECEIVER_COLUMNNAME = "receiver";
    public static final int RECEIVER_COLUMNTYPE = Types.VARCHAR;

    public static final String SENDER_COLUMNNAME = "sender";
    public static final int SENDER_COLUMNTYPE = Types.VARCHAR;

    public static final String MOBILE_COLUMNNAME = "mobile";
    public static final int MOBILE_COLUMNTYPE = Types.VARCHAR;

    public static final String CONTENT_COLUMNNAME = "content";
    public static final int CONTENT_COLUMNTYPE = Types.VARCHAR;

    /**
     * No type constant exists for this column; createInsert passes Types.TIMESTAMP directly.
     */
    public static final String DATE_COLUMNNAME = "logtime";

    public static final String RESULT_COLUMNNAME = "result";
    public static final int RESULT_COLUMNTYPE = Types.BOOLEAN;

    public static final String DETAIL_COLUMNNAME = "detail";
    public static final int DETAIL_COLUMNTYPE = Types.VARCHAR;

    public SMSRecord(String receiver, String mobile, String content,
            boolean isSucceed, String detail) {
        // The shorter constructor records the sender as an empty string.
        this(receiver, "", mobile, content, isSucceed, detail);
    }

    public SMSRecord(String receiver, String sender, String mobile, String content,
            boolean isSucceed, String detail) {
        this.receiver = receiver;
        this.sender = sender;
        this.mobile = mobile;
        this.content = content;
        this.isSucceed = isSucceed;
        this.detail = detail;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Insert createInsert() {
        // The time is taken when createInsert runs, not when the record is built, and is passed as
        // formatted text.
        String curDate = FRContext.getDefaultValues().getDateTimeFormat().format(new Date());
        Insert insert = new Insert(new Table(TABLE_NAME));
        // Only receiver and sender are defaulted; mobile, content and detail go to the insert even
        // when null.
        String receiverValue = receiver == null ? "" : receiver;
        String senderValue = sender == null ? "" : sender;
        insert.addColumn(RECEIVER_COLUMNNAME, RECEIVER_COLUMNTYPE, receiverValue);
        insert.addColumn(SENDER_COLUMNNAME, SENDER_COLUMNTYPE, senderValue);
        insert.addColumn(MOBILE_COLUMNNAME, MOBILE_COLUMNTYPE, mobile);
        insert.addColumn(CONTENT_COLUMNNAME, CONTENT_COLUMNTYPE, content);
        insert.addColumn(DATE_COLUMNNAME, Types.TIMESTAMP, curDate);
        // The primitive flag is autoboxed to a Boolean for the BOOLEAN column.
        insert.addColumn(RESULT_COLUMNNAME, RESULT_COLUMNTYPE, isSucceed);
        insert.addColumn(DETAIL_COLUMNNAME, DETAIL_COLUMNTYPE, detail);

        return insert;
    }

    public String getSender() {
        return sender;
    }

    /**
     * A sender set after construction is used by the next createInsert call.
     */
    public void setSender(String sender) {
        this.sender = sender;
    }
}
