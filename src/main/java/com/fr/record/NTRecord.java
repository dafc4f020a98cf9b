/*
 * Base for template operation records such as preview, print and export. Subclasses name the
 * target table through getTableName, and createInsert builds the shared row. That row holds the
 * template name, the operation type mark, the parameter string shortened to a byte limit, the
 * current time, and the user IP, name and root role when the logger's duration parameter map has
 * them. addParaColumn, getDurationParaMap and insertFromMapSource are protected so subclasses can
 * add further columns the same way.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

/**
 * 记录模板类操作日志的基类，比如预览、打印、导出等。
 */

public abstract class NTRecord extends AbstractRecord {

    private String templateName; // tname字段，模板名

    private DeclareRecordType recordType; // type字段，操作的类型

    private ExecuteInfo executeInfo;  //一个存储各种执行信息的类
    
    public static final String TNAME_COLUMNNAME = "tname";  //模板名的字段
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String TYPE_COLUMNNAME = "type";  //操作类型的字段
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;
    
    public static final String PARAM_COLUMNNAME = "param";  //参数的字段
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";  //执行结束时间的字段
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    
    // 用户IP、用户名、用户角色等信息。
    public static final String IP_COLUMNNAME = "ip";  //用户IP的字段
    public static final int IP_COLUMNTYPE = Types.VARCHAR;
    
    public static final String USERNAME_COLUMNNAME = "username";  //用户名的字段
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;
    
    public static final String USERROLE_COLUMNNAME = "userrole";  //用戶根角色的字段
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;
    
    /**
     * 字段长度，为了防止数据库中使用UTF-8编码时最后出现乱码的情况，此处进行最长字符长度的设定。
     */
    protected static final int MAX_PARA_SIZE = 2047;
    /**
     * Character limit that NTTRecord applies to SQL text; the parameter limit above counts bytes
     * instead.
     */
    protected static final int MAX_SQL_SIZE = 10240;
    
    public NTRecord(String templateName, DeclareRecordType type, ExecuteInfo execuInfo){
        this.templateName = templateName;
        this.recordType = type;
        this.executeInfo = execuInfo;
    }
    
    /**
     * 获取模板名称
     */
    public String getTemplateName() {
        return templateName;
    }

    /**
     * 设置模板名称
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * 获取操作类型
     */
    public DeclareRecordType getType() {
        return recordType;
    }

    /**
     * 设置操作类型
     */
    public void setType(DeclareRecordType t) {
        this.recordType = t;
    }
    
    /**
     * 获取运行信息
     */
    public ExecuteInfo getExecuteInfo(){
        return executeInfo;
    }
    
    /**
     * 设置运行信息
     */
    public void setExecuteInfo(ExecuteInfo execuInfo){
        this.executeInfo = execuInfo;
    }
    
    /**
     * 创建Insert
     * @return Insert，模板名为空时返回null
     */
    public Insert createInsert() {
        // A blank template name yields null instead of a row. When a name is present, recordType
        // and executeInfo are dereferenced below, so both must be set.
        if (StringUtils.isBlank(templateName)) {
            return null;
        }

        // The logger's map is read once here and reused for the three user columns.
        Map durationParaMap = getDurationParaMap();

        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, templateName);  //模板名
        insert.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(recordType.getTypeMark()));  //操作类型

        addParaColumn(executeInfo.getParameterMapString(), insert);

        insertFromMapSource(durationParaMap, IP_COLUMNNAME, IP_COLUMNTYPE, insert);  //用户IP
        insertFromMapSource(durationParaMap, USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, insert);  //用户名
        insertFromMapSource(durationParaMap, USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, insert);  //用户根角色
        
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, new Date());  //执行结束时间
        return insert;
    }

    
    //把参数添加到insert语句中。
    protected void addParaColumn(String parameterMapString, Insert insert) {
        // With no parameter string, the param column is left out of the row.
        if (parameterMapString == null) {
            return;
        }

        // Length is counted in bytes of the platform default charset. On a UTF-8 platform, 700
        // three-byte characters (2100 bytes) exceed the limit and are passed to
        // subStringByByteLength with UTF8 and 2047.
        if (parameterMapString.getBytes().length > MAX_PARA_SIZE) {
            try {
                parameterMapString = StringUtils.subStringByByteLength(parameterMapString, "UTF8", MAX_PARA_SIZE);
            } catch (UnsupportedEncodingException e) {
            	// If UTF8 is not supported, the error is logged and the full, unshortened string
            	// is still written.
            	FRLoggerFactory.getLogger().error(e.getMessage());
            }
        }

        insert.addColumn(PARAM_COLUMNNAME, PARAM_COLUMNTYPE, parameterMapString);
    }

    protected Map getDurationParaMap() {
        return FRLoggerFactory.getLogger().getDurationParaMap();
    }
    
    /**
     * A column is added only when the key is present, so a missing key drops the column while a
     * key mapped to null adds a null value; a null source map throws NullPointerException.
     */
    protected void insertFromMapSource(Map source, String name, int type, Insert insert) {
        if (source.containsKey(name)) {
            insert.addColumn(name, type, source.get(name));
        }
    }
}
