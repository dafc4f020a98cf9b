/*
 * Runs one DML per call on a data connection: each call opens its own JDBC connection, runs the
 * update or query, then closes statement, result set and connection in finally, even on failure,
 * so nothing is held between calls.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Select;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 在一个数据连接上执行DML: 每次执行取一个连接, 执行完关闭.
 */
public class JdbcTemplate {

    private Connection database;

    public JdbcTemplate(Connection database) {
        this.database = database;
    }

    /**
     * 执行Insert或Update, 返回改动的行数; dml为null时什么都不做.
     */
    public int execute(DML dml) throws Exception {
        // A null dml returns 0 without opening a connection.
        if (dml == null) {
            return 0;
        }
        java.sql.Connection conn = database.createConnection();
        PreparedStatement ps = null;
        try {
            ps = dml.createPreparedStatement(conn);
            int count = ps.executeUpdate();
            // Commits only when auto-commit is off, since otherwise the update could be lost when
            // the connection closes.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return count;
        } finally {
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 执行查询, 由extractor从结果中取出返回值.
     */
    public Object executeQuery(Select select, ResultSetExtractor extractor) throws Exception {
        java.sql.Connection conn = database.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = select.createPreparedStatement(conn);
            rs = ps.executeQuery();
            // The extractor must take all it needs now; the result set is closed as soon as it
            // returns.
            return extractor.extractData(rs);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(conn);
        }
    }
}
