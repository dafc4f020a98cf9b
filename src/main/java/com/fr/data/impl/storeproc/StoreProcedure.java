/*
 * Runs a stored procedure over a JDBC CallableStatement and turns each returned result set and
 * each output parameter into an in-memory ProcedureDataModel. callText builds the call text. Input
 * values come from the calculator by parameter name and are bound by position in the parameters
 * array, and output parameters are registered in the same pass. When shareTableData is on and the
 * server cache is a CacheManagerProvider, the work goes to that cache instead. The same parameters
 * array drives XML reading and writing and is copied by clone.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.AbstractTableData;
import com.fr.base.Parameter;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.DataBaseUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.file.CacheManagerProvider;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储过程数据集: 在数据连接上调用存储过程, 每个结果集(Table1, Table2...)和每个输出参数(按参数名)
 * 各成一个 ProcedureDataModel. 查询是 {call 名字(?,...)} 形式, 或者只是过程名(按参数个数补上问号).
 * 参数的 schema: IN, OUT, INOUT; type 是 java.sql.Types 的值(-10 为游标).
 */
public class StoreProcedure extends AbstractTableData {

    public static final int IN = 2147483645;
    public static final int OUT = 2147483646;
    public static final int INOUT = 2147483647;
    /**
     * Type value stored for cursor parameters; it is registered as Types.REF_CURSOR.
     */
    private static final int CURSOR = -10;

    private Connection database;
    private String query;
    private boolean shareTableData;
    /**
     * Order matters: entry i here is JDBC placeholder i+1, and callText emits one placeholder per
     * entry, OUT entries included.
     */
    private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];

    public StoreProcedure() {
    }

    /**
     * @return 要输入的参数(IN 和 INOUT)
     */
    public Parameter[] get_IN_Parameters() {
        List<Parameter> list = new ArrayList<Parameter>();
        for (StoreProcedureParameter p : parameters) {
            // Anything not OUT counts as input, so INOUT parameters are bound here and also
            // registered as outputs later.
            if (p.getSchema() != OUT) {
                list.add(p);
            }
        }
        return list.toArray(new Parameter[list.size()]);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return get_IN_Parameters();
    }

    /**
     * @return 第一个结果
     */
    public DataModel createDataModel(Calculator calculator) {
        ProcedureDataModel[] models = creatDataModel(calculator);
        // A failed call also yields an empty array, so errors surface here as the empty data model
        // rather than as an exception.
        return models.length == 0 ? DataModel.EMPTY_DATAMODEL : models[0];
    }

    /**
     * 调用存储过程; 共享数据时经过服务器缓存
     */
    public ProcedureDataModel[] creatDataModel(Calculator calculator) {
        return creatCacheableDataModel(calculator, false);
    }

    /**
     * @param calculator 计算器, 给出参数值
     * @param fromCache  是否由缓存调用(这时直接执行, 不再经过缓存)
     * @return 各个结果, 出错时为空数组
     */
    public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider calculator, boolean fromCache) {
        // The cache is given this procedure and, per fromCache, calls back with true; that skips
        // this branch and runs the statement directly instead of looping back into the cache.
        if (!fromCache && shareTableData && ManagerFactory.getCacheProvider() instanceof CacheManagerProvider) {
            return (ProcedureDataModel[]) ((CacheManagerProvider) ManagerFactory.getCacheProvider())
                    .getProcedureDataModel(database, query, this, calculator);
        }
        java.sql.Connection conn = null;
        CallableStatement cs = null;
        try {
            conn = database.createConnection();
            cs = conn.prepareCall(callText());
            Map<String, Object> values = new HashMap<String, Object>();
            // Values are collected by name first, so each parameter gets the value of its own name
            // whatever order processParameters returns. With duplicate names the last value wins,
            // and a name with no value binds null.
            for (ParameterProvider p : Calculator.processParameters(calculator, get_IN_Parameters())) {
                Object value = p.getValue();
                if (value instanceof FormulaProvider) {
                    // A formula value is evaluated against the same calculator before binding, so
                    // the driver receives its result, not the formula object.
                    value = ((FormulaProvider) value).evalValue(calculator);
                }
                values.put(p.getName(), value);
            }
            for (int i = 0; i < parameters.length; i++) {
                StoreProcedureParameter p = parameters[i];
                if (p.getSchema() != OUT) {
                    cs.setObject(i + 1, values.get(p.getName()));
                }
                if (p.getSchema() != IN) {
                    // An INOUT parameter takes both branches: its value is set, and it is also
                    // registered as an output.
                    cs.registerOutParameter(i + 1, p.getType() == CURSOR ? Types.REF_CURSOR : p.getType());
                }
            }
            List<ProcedureDataModel> models = new ArrayList<ProcedureDataModel>();
            boolean isResultSet = cs.execute();
            // Standard JDBC result walk. A true flag means the current result is a result set; a
            // false flag with update count -1 means no results remain; other update counts are
            // skipped. Result sets are named in arrival order, so two result sets around one
            // update count give Table1 and Table2.
            while (true) {
                if (isResultSet) {
                    models.add(toModel("Table" + (models.size() + 1), cs.getResultSet()));
                } else if (cs.getUpdateCount() == -1) {
                    break;
                }
                // getMoreResults also closes the current result set, which toModel has already
                // read and closed.
                isResultSet = cs.getMoreResults();
            }
            // Output values are read only after every result has been consumed, since drivers may
            // not deliver them earlier. Their models follow the Table models in the returned
            // array.
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].getSchema() != IN) {
                    Object out = cs.getObject(i + 1);
                    String name = parameters[i].getName();
                    // A cursor output arrives as a ResultSet and becomes a full table named after
                    // the parameter.
                    if (out instanceof ResultSet) {
                        models.add(toModel(name, (ResultSet) out));
                    } else {
                        List<Object[]> rows = new ArrayList<Object[]>();
                        // A scalar output becomes a one-row, one-column model whose only column
                        // also carries the parameter's name.
                        rows.add(new Object[]{DataBaseUtils.resolveOtherValue(out, false, true, null, false, null)});
                        models.add(new ProcedureDataModel(name, new String[]{name}, rows));
                    }
                }
            }
            return models.toArray(new ProcedureDataModel[models.size()]);
        } catch (Exception e) {
            // Any failure, from connecting through reading outputs, is logged and reported as no
            // results.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return new ProcedureDataModel[0];
        } finally {
            // The statement is closed before its connection, on success and failure alike.
            DBUtils.closeStatement(cs);
            DBUtils.closeConnection(conn);
        }
    }

    private String callText() {
        // A query that starts with a brace is taken as a complete JDBC escape call, such as {call
        // p(?,?)}, and used unchanged.
        String text = query == null ? "" : query.trim();
        if (text.startsWith("{")) {
            return text;
        }
        // Otherwise the query is a bare procedure name. With name p and three parameters the text
        // becomes {call p(?,?,?)}; with none it becomes {call p()}.
        StringBuilder sb = new StringBuilder("{call ").append(text).append('(');
        for (int i = 0; i < parameters.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")}").toString();
    }

    private static ProcedureDataModel toModel(String name, ResultSet rs) throws SQLException {
        try {
            // Every row is read into memory before returning, and the result set is closed in the
            // finally block even if reading fails.
            String[] columns = DBUtils.columnLabels(rs);
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                rows.add(DBUtils.readRow(rs, columns.length));
            }
            return new ProcedureDataModel(name, columns, rows);
        } finally {
            DBUtils.closeResultSet(rs);
        }
    }

    public void readXML(XMLableReader reader) {
        // Called once per element; only child elements are handled, and unknown tags are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attributes".equals(tagName)) {
            // A missing attribute means false, matching writeXML, which writes this element only
            // when sharing is on.
            shareTableData = reader.getAttrAsBoolean("shareTableData", false);
        } else if ("Connection".equals(tagName)) {
            database = TableDataXmlUtils.readXMLConnection(reader);
        } else if ("Query".equals(tagName)) {
            query = reader.getElementValue();
        } else if ("StoreParameters".equals(tagName)) {
            final List<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "StoreProcedureParameter".equals(reader.getTagName())) {
                        StoreProcedureParameter p = new StoreProcedureParameter();
                        reader.readXMLObject(p);
                        list.add(p);
                    }
                }
            });
            // The parameters read here replace the whole array; an empty StoreParameters element
            // leaves none.
            parameters = list.toArray(new StoreProcedureParameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (shareTableData) {
            writer.startTAG("Attributes").attr("shareTableData", "true").end();
        }
        TableDataXmlUtils.writeXMLConnection(writer, database);
        // A null query writes no Query element, so reading it back leaves query null.
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
        // StoreParameters is always written, even when empty, so reading back resets the
        // parameters array.
        writer.startTAG("StoreParameters");
        for (StoreProcedureParameter p : parameters) {
            writer.startTAG("StoreProcedureParameter");
            p.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure) super.clone();
        // The clone gets its own new array holding separately cloned parameters rather than
        // sharing this procedure's array.
        cloned.parameters = new StoreProcedureParameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            cloned.parameters[i] = (StoreProcedureParameter) parameters[i].clone();
        }
        return cloned;
    }
}
