/*
 * Describes a database connection configuration kept in XML. It opens JDBC connections on request,
 * tests connectivity, carries the driver name and a pair of charset names for converting text read
 * from the database, and describes itself as JSON.
 */
package com.fr.data.impl;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * 数据连接: 能给出JDBC连接的数据库配置, 存在数据源配置的XML里.
 */
public interface Connection extends XMLable {

    /**
     * @return 一个可用的JDBC连接, 用完由调用者关闭
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * 测试能否连上, 连不上时抛出原因.
     */
    void testConnection() throws Exception;

    /**
     * Driver class name, used together with a JDBC connection to choose a dialect.
     */
    String getDriver();

    /**
     * @return 数据库中存放文字所用的字符集, 与newCharsetName一起用于转换读出的文字
     */
    String getOriginalCharsetName();

    void setOriginalCharsetName(String originalCharsetName);

    String getNewCharsetName();

    void setNewCharsetName(String newCharsetName);

    /**
     * 这个连接是types中的一种时, 把它的名字name加进list.
     */
    void addConnection(List<String> list, String name, Class<? extends Connection>[] types);

    /**
     * @return 测试连接成功或失败时给用户的提示
     */
    String connectMessage(boolean success);

    /**
     * @return 区分所连数据库的特征文字
     */
    String feature();

    JSONObject toJSONObject() throws JSONException;

    /**
     * @return 所连数据库的表是否分schema
     */
    boolean hasSchema();
}
