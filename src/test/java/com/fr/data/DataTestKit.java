/*
 * Helpers for the data tests. xml() hands a writer over a StringWriter to a callback and returns
 * the text that was written. reader() parses a string. hsql() resets an in-memory HSQLDB by name,
 * runs setup SQL on it and returns a pooled Connection for the same URL. staff() is hsql() with a
 * fixed five-row table.
 */
package com.fr.data;

import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Consumer;

/**
 * Shared setup of the data tests: XML to and from strings, an in-memory HSQLDB with rows.
 */
public class DataTestKit {

    public static String xml(Consumer<XMLPrintWriter> write) throws Exception {
        StringWriter sw = new StringWriter();
        XMLPrintWriter pw = XMLPrintWriter.create(sw);
        write.accept(pw);
        // Flushing first makes sure buffered output has reached the StringWriter before it is
        // read.
        pw.flush();
        return sw.toString();
    }

    public static XMLableReader reader(String xml) throws Exception {
        return XMLableReader.createXMLableReader(new StringReader(xml));
    }

    public static Connection hsql(String db, String... statements) throws Exception {
        // Calls with the same db name reach the same in-memory database within the JVM.
        String url = "jdbc:hsqldb:mem:" + db;
        // try-with-resources closes the statement and the setup connection before the pooled
        // Connection is built.
        try (java.sql.Connection conn = DriverManager.getConnection(url, "SA", "");
             Statement st = conn.createStatement()) {
            // Dropping the PUBLIC schema with CASCADE removes tables left from earlier use of the
            // same name, so each call starts empty.
            st.execute("DROP SCHEMA PUBLIC CASCADE");
            for (String sql : statements) {
                st.execute(sql);
            }
        }
        // The same URL and SA credentials are used, so the returned Connection sees the rows
        // created above.
        return ConnectionFactory.createDatabase("org.hsqldb.jdbc.JDBCDriver", url, "SA", "", new DBCPConnectionPoolAttr());
    }

    /** staff(id, name, dept, salary, boss) */
    public static Connection staff(String db) throws Exception {
        // Worked data: dept A totals 8000, B 7500 and C 2500. The boss links form the chain Eve 5
        // -> Dee 4 -> Cid 3 -> Ann 1, Bob also reports to 1, and Ann's boss 0 matches no id.
        return hsql(db,
                "CREATE TABLE staff (id INT, name VARCHAR(20), dept VARCHAR(10), salary DECIMAL(10,2), boss INT)",
                "INSERT INTO staff VALUES (1, 'Ann', 'A', 5000, 0)",
                "INSERT INTO staff VALUES (2, 'Bob', 'A', 3000, 1)",
                "INSERT INTO staff VALUES (3, 'Cid', 'B', 4000, 1)",
                "INSERT INTO staff VALUES (4, 'Dee', 'B', 3500, 3)",
                "INSERT INTO staff VALUES (5, 'Eve', 'C', 2500, 4)");
    }
}
