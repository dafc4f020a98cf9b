/*
 * Describes one database reached through a JDBC driver class, URL, user and password. Connections
 * come from a DBCP BasicDataSource built lazily from those fields and the pool settings in
 * dbcpAttr. Loading new fields through readXML, or replacing the pool settings, closes the current
 * pool so the next createConnection builds a new one. testConnection uses DriverManager and
 * touches no pool. Settings are stored as a JDBCDatabaseAttr tag, with the password encoded,
 * followed by what dbcpAttr writes.
 */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import org.apache.commons.dbcp2.BasicDataSource;

import java.io.Serializable;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

/**
 * 用JDBC驱动与URL连接的数据库; 连接从DBCP连接池中取.
 */
public class JDBCDatabaseConnection implements Connection, Serializable {

    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * The charset names are only kept and copied into JSON and XML; the pool ignores them, so
     * their setters do not reset it.
     */
    private String originalCharsetName;
    private String newCharsetName;
    /**
     * Never null, because setDbcpAttr replaces null with default settings.
     */
    private DBCPConnectionPoolAttr dbcpAttr = new DBCPConnectionPoolAttr();

    /**
     * Transient, so a deserialized copy starts without a pool and builds its own on first use.
     */
    private transient BasicDataSource dataSource;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public String getPassword() {
        return password;
    }

    public DBCPConnectionPoolAttr getDbcpAttr() {
        return dbcpAttr;
    }

    public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
        this.dbcpAttr = dbcpAttr == null ? new DBCPConnectionPoolAttr() : dbcpAttr;
        resetPool();
    }

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * 从连接池取一个连接; 池在第一次取时按当前设置建立.
     */
    public java.sql.Connection createConnection() throws Exception {
        return getDataSource().getConnection();
    }

    /**
     * Synchronized with resetPool, so a reset cannot interleave with building and concurrent first
     * calls build only one pool. Settings are copied here once; editing dbcpAttr in place later
     * does not change a pool that already exists.
     */
    private synchronized BasicDataSource getDataSource() {
        if (dataSource == null) {
            BasicDataSource ds = new BasicDataSource();
            ds.setDriverClassName(driver);
            ds.setUrl(url);
            ds.setUsername(user);
            ds.setPassword(password);
            ds.setInitialSize(dbcpAttr.getInitialSize());
            ds.setMaxTotal(dbcpAttr.getMaxActive());
            ds.setMaxIdle(dbcpAttr.getMaxIdle());
            // maxWait is taken as milliseconds.
            ds.setMaxWait(Duration.ofMillis(dbcpAttr.getMaxWait()));
            ds.setTestOnBorrow(dbcpAttr.isTestOnBorrow());
            // A null validation query leaves DBCP's own default in place.
            if (dbcpAttr.getValidationQuery() != null) {
                ds.setValidationQuery(dbcpAttr.getValidationQuery());
            }
            dataSource = ds;
        }
        return dataSource;
    }

    /**
     * 设置变了, 关掉旧的池, 下次取连接时按新设置重建.
     */
    private synchronized void resetPool() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (SQLException e) {
                // the old pool is dropped either way
            }
            dataSource = null;
        }
    }

    /**
     * 不经连接池直接连一次, 连不上时抛出驱动给的原因.
     */
    public void testConnection() throws Exception {
        // Loads the driver class first, so a missing driver fails with ClassNotFoundException
        // before any connect attempt.
        Class.forName(driver);
        java.sql.Connection conn = DriverManager.getConnection(url, user, password);
        conn.close();
    }

    public void addConnection(List<String> list, String name, Class<? extends Connection>[] types) {
        for (Class<? extends Connection> type : types) {
            // The name is added at most once, when this object is an instance of any listed type.
            if (type.isInstance(this)) {
                list.add(name);
                return;
            }
        }
    }

    public String connectMessage(boolean success) {
        return InterProviderFactory.getProvider().getLocText(success ? "Datasource-Connection_successfully" : "Datasource-Connection_failed") + "!";
    }

    public String feature() {
        return driver + " " + url + " " + user;
    }

    /**
     * 密码不放进JSON.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("driver", driver);
        jo.put("url", url);
        jo.put("user", user);
        jo.put("originalCharsetName", originalCharsetName);
        jo.put("newCharsetName", newCharsetName);
        return jo;
    }

    public boolean hasSchema() {
        java.sql.Connection conn = null;
        try {
            // Taking a connection builds the pool if none exists. Any failure, such as a bad URL
            // or driver, reports false, and the connection is closed in finally either way.
            conn = createConnection();
            return conn.getMetaData().supportsSchemasInTableDefinitions();
        } catch (Exception e) {
            return false;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("JDBCDatabaseAttr".equals(tag)) {
            // Attributes missing from the tag become null, matching writeXML, which leaves null
            // fields out.
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            String pwd = reader.getAttrAsString("password", null);
            password = pwd == null ? null : CodeUtils.passwordDecode(pwd);
            originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
            newCharsetName = reader.getAttrAsString("newCharsetName", null);
            // Reset after either tag so the next connection uses the values just read.
            resetPool();
        } else if ("DBCPAttr".equals(tag)) {
            dbcpAttr.readXML(reader);
            resetPool();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JDBCDatabaseAttr");
        attr(writer, "driver", driver);
        attr(writer, "url", url);
        attr(writer, "user", user);
        // The stored password is the encoded form; readXML decodes it back.
        attr(writer, "password", password == null ? null : CodeUtils.passwordEncode(password));
        attr(writer, "originalCharsetName", originalCharsetName);
        attr(writer, "newCharsetName", newCharsetName);
        writer.end();
        dbcpAttr.writeXML(writer);
    }

    private static void attr(XMLPrintWriter writer, String name, String value) {
        if (value != null) {
            writer.attr(name, value);
        }
    }

    /**
     * 复制的连接有自己的连接池.
     */
    public Object clone() throws CloneNotSupportedException {
        JDBCDatabaseConnection cloned = (JDBCDatabaseConnection) super.clone();
        cloned.dbcpAttr = (DBCPConnectionPoolAttr) dbcpAttr.clone();
        // The clone has its own pool settings and no pool, so it builds a separate pool on first
        // use.
        cloned.dataSource = null;
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) o;
        // Password counts for equality but not for the hash; equal objects still share driver, URL
        // and user and so hash alike.
        return Objects.equals(driver, other.driver) && Objects.equals(url, other.url)
                && Objects.equals(user, other.user) && Objects.equals(password, other.password);
    }

    public int hashCode() {
        return (driver + "|" + url + "|" + user).hashCode();
    }

    public String toString() {
        return "[" + driver + " " + url + "]";
    }
}
