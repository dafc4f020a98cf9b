/*
 * Lists the views visible through a connection as TableProcedure objects. The class is both the
 * result key and its own Executor, exposed as the KEY singleton. execute reads JDBC
 * DatabaseMetaData.getTables for type VIEW in the parameter's catalog and schema, and returns an
 * empty array when that query fails.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.Executor;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DialectFetchTableViewKey extends DialectResultKey<TableViewParameter, TableProcedure[]> implements Executor {

    public static final DialectFetchTableViewKey KEY = new DialectFetchTableViewKey();

    @Override
    public TableProcedure[] execute(TableViewParameter parameter, Dialect instance) {

        ResultSet rs = null;
        List<TableProcedure> views = new ArrayList<TableProcedure>();
        try {
            DatabaseMetaData dmd = parameter.getConnection().getMetaData();
            String[] type = new String[]{"VIEW"};
            // 查询失败时重试一次
            try {
                // A first SQLException triggers one more identical call; if that also fails, the
                // outer catch logs it and the still-empty list is returned as an array.
                rs = dmd.getTables(parameter.getCatalog(), parameter.getSchema(), "%", type);
            } catch (SQLException e) {
                 rs = dmd.getTables(parameter.getCatalog(), parameter.getSchema(), "%", type);
            }
            while (rs.next()) {
                // In the JDBC getTables layout, columns 2, 3 and 4 are the schema, the table name
                // and the table type.
                views.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), instance));
            }
        } catch (SQLException e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        } finally {
            DBUtils.close(rs);
        }
        return views.toArray(new TableProcedure[views.size()]);
    }
}
