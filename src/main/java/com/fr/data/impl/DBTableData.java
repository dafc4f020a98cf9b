/*
 * Defines a dataset that runs one SQL query on a data connection. createDataModel resolves
 * parameter values through the Calculator and substitutes them into the query text. It then hands
 * the resulting SQL to SynchronizedLiveDataModelUtils to build the data model. The row limit,
 * share flag, connection and query are all stored in and restored from XML.
 * createCacheableDBResultSet builds a plain AbstractDBDataModel with a row limit.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据库数据集: 数据连接上的一条 SQL 查询, 查询里的 ${参数} 用参数值替换.
 * XML: 参数, &lt;Attributes maxMemRowCount= shareTableData=/&gt;, &lt;Connection class=...&gt;, &lt;Query&gt;SQL&lt;/Query&gt;
 */
public class DBTableData extends AbstractParameterTableData {

    private Connection database;
    private String query;
    private boolean shareTableData;
    /**
     * Written to XML as given; read back as -1 when the attribute is absent.
     */
    private int maxMemRowCount = -1;

    public DBTableData() {
    }

    /**
     * @param database    数据连接
     * @param sql         查询
     * @param maxRowCount 最多读的行数, 负数表示全部
     * @return 按需读行, 读完即关连接的数据模型
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection database, String sql, long maxRowCount) {
        // An empty anonymous subclass is enough because every abstract method is already
        // implemented.
        AbstractDBDataModel model = new AbstractDBDataModel(database, sql) {
        };
        // Set directly, since the field is protected and this class is in the same package.
        model.maxRowCount = maxRowCount;
        return model;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * @return 同一条 SQL 的数据是否在查询间共用(缓存)
     */
    public boolean isShareTableData() {
        return shareTableData;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public DataModel createDataModel(Calculator calculator) {
        Parameter[] parameters = Parameter.providers2Parameter(processParameters(calculator));
        // A null query is treated as empty text before parameters are substituted.
        String sql = ParameterHelper.analyze4Templatee(query == null ? "" : query, parameters);
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, sql);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                // Absent attributes fall back to -1 and false.
                this.maxMemRowCount = reader.getAttrAsInt("maxMemRowCount", -1);
                this.shareTableData = reader.getAttrAsBoolean("shareTableData", false);
            } else if ("Connection".equals(tagName)) {
                this.database = TableDataXmlUtils.readXMLConnection(reader);
            } else if ("Query".equals(tagName)) {
                this.query = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Attributes").attr("maxMemRowCount", maxMemRowCount);
        // shareTableData is written only when true, matching the false default used on reading.
        if (shareTableData) {
            writer.attr("shareTableData", "true");
        }
        writer.end();
        TableDataXmlUtils.writeXMLConnection(writer, database);
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DBTableData cloned = (DBTableData) super.clone();
        if (database != null) {
            // The connection is cloned too, so the two datasets do not hold the same Connection
            // object.
            cloned.database = (Connection) database.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(((DBTableData) obj).database, database)
                && ComparatorUtils.equals(((DBTableData) obj).query, query)
                && ((DBTableData) obj).shareTableData == shareTableData
                && ((DBTableData) obj).maxMemRowCount == maxMemRowCount;
    }

    public int hashCode() {
        // Hashes only the query, which equals also compares, so equal datasets hash alike.
        return query == null ? 0 : query.hashCode();
    }
}
