/*
 * Holds the connection-pool limits and the borrow-time check for a data connection, with defaults
 * set on the fields and an XML form on a DBCPAttr element. readXML lays the attributes over the
 * current values and writeXML emits them all, so a write followed by a read restores the same
 * settings.
 */
package com.fr.data.pool;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 数据连接的连接池设置.
 */
public class DBCPConnectionPoolAttr implements Serializable, Cloneable {

    /**
     * Defaults used before any XML is read: no connections opened up front, at most 50 active and
     * 10 idle, a 10000 ms wait, and a test on every borrow.
     */
    private int initialSize = 0;
    private int maxActive = 50;
    private int maxIdle = 10;
    private long maxWait = 10000;
    private String validationQuery = null;
    private boolean testOnBorrow = true;

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    /**
     * @return 取连接时最多等待的毫秒数
     */
    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * @return 借出连接前检验连接用的查询, 为空时用方言的默认查询
     */
    public String getValidationQuery() {
        return validationQuery;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void readXML(XMLableReader reader) {
        // Each attribute falls back to the current field value, so attributes missing from the XML
        // keep the default or whatever was set before.
        initialSize = reader.getAttrAsInt("initialSize", initialSize);
        maxActive = reader.getAttrAsInt("maxActive", maxActive);
        maxIdle = reader.getAttrAsInt("maxIdle", maxIdle);
        maxWait = reader.getAttrAsLong("maxWait", maxWait);
        validationQuery = reader.getAttrAsString("validationQuery", validationQuery);
        testOnBorrow = reader.getAttrAsBoolean("testOnBorrow", testOnBorrow);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DBCPAttr").attr("initialSize", initialSize).attr("maxActive", maxActive).attr("maxIdle", maxIdle)
                .attr("maxWait", maxWait).attr("testOnBorrow", testOnBorrow);
        // A null query is left out rather than written, so reading back keeps it null.
        if (validationQuery != null) {
            writer.attr("validationQuery", validationQuery);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Every field is a primitive or a String, so the shallow copy shares nothing that can
        // change.
        return super.clone();
    }
}
