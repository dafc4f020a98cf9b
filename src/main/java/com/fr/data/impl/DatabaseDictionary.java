/*
 * Builds a dictionary from two columns of one database table, read with a single SELECT and cached
 * in loaded until reset. Lookups and iteration filter the cached pairs with the condition, then
 * reuse CustomDictionary's find and range, so matching and slicing behave as in a custom
 * dictionary. Both values of each pair pass through DataBaseUtils.resolveOtherValue before they
 * are stored.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDict;
import com.fr.data.DataBaseUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库表字典: 数据连接上一张表的两列, 一列是实际值, 一列是显示值.
 * 表读一次后留着, reset() 时重读; 有条件时只留实际值满足条件的对.
 * XML: &lt;Connection class=...&gt;, &lt;DBDictAttr tableName= keyColumnName= valueColumnName=/&gt;
 */
public class DatabaseDictionary extends AbstractDict {

    private Connection database;
    private String tableName;
    private String keyColumnName;
    private String valueColumnName;
    /**
     * Transient and cleared on clone, so a copy reads the table afresh instead of sharing the
     * cache.
     */
    private transient List<MV> loaded;

    public DatabaseDictionary() {
    }

    /**
     * Synchronized so that concurrent first lookups run the query once and then share the cached
     * list.
     */
    private synchronized List<MV> load() {
        if (loaded != null) {
            return loaded;
        }
        List<MV> list = new ArrayList<MV>();
        // An incomplete configuration yields an empty list that is not cached, so a later call
        // tries again once the settings are filled in.
        if (database == null || tableName == null || keyColumnName == null || valueColumnName == null) {
            return list;
        }
        java.sql.Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            stmt = conn.createStatement();
            // The key column comes first and the value column second, which is why the loop reads
            // positions 1 and 2.
            rs = stmt.executeQuery("SELECT " + keyColumnName + ", " + valueColumnName + " FROM " + tableName);
            while (rs.next()) {
                list.add(new MV(DataBaseUtils.resolveOtherValue(rs.getObject(1), false, true, null, false, null),
                        DataBaseUtils.resolveOtherValue(rs.getObject(2), false, true, null, false, null)));
            }
            // Cached only after every row is read. On failure the rows read so far are returned
            // for this call but nothing is cached, so the next call queries again.
            loaded = list;
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return list;
    }

    private List<MV> entries(Calculator ca) {
        return CustomDictionary.filter(load(), condition, ca);
    }

    public Object get(Object data, Calculator ca) {
        return CustomDictionary.find(entries(ca), data);
    }

    public Iterator entrys(Calculator ca) {
        return new ArrayList<MV>(entries(ca)).iterator();
    }

    public Iterator entrys(Calculator ca, int from, int to) {
        return CustomDictionary.range(entries(ca), from, to);
    }

    public synchronized void reset() {
        // Dropping the cache makes the next lookup query the table again.
        loaded = null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Connection".equals(tagName)) {
                database = TableDataXmlUtils.readXMLConnection(reader);
            } else if ("DBDictAttr".equals(tagName)) {
                // Missing attributes become null, which load treats as not configured.
                tableName = reader.getAttrAsString("tableName", null);
                keyColumnName = reader.getAttrAsString("keyColumnName", null);
                valueColumnName = reader.getAttrAsString("valueColumnName", null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        TableDataXmlUtils.writeXMLConnection(writer, database);
        writer.startTAG("DBDictAttr");
        // Null names are left out of the element, so reading it back restores them as null.
        if (tableName != null) {
            writer.attr("tableName", tableName);
        }
        if (keyColumnName != null) {
            writer.attr("keyColumnName", keyColumnName);
        }
        if (valueColumnName != null) {
            writer.attr("valueColumnName", valueColumnName);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        DatabaseDictionary cloned = (DatabaseDictionary) super.clone();
        cloned.loaded = null;
        if (database != null) {
            cloned.database = (Connection) database.clone();
        }
        return cloned;
    }
}
