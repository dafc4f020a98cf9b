/*
 * Keeps the server's connections, table data and stored procedures as one shared instance. The
 * instance is created and filled from its XML file on first use, and dropped whenever the env
 * changes so the next call reads the new env's file. Connections and procedures live in
 * insertion-ordered maps guarded by this instance's lock, while table data is delegated to an
 * inner AbstractTableDataSource. Connection changes made through putConnection are recorded by
 * name in a ModifiedTable, which the update methods can swap for another table. readXML handles
 * the three map elements one at a time, and writeXML writes them back in the same order.
 */
package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的数据连接, 服务器数据集和存储过程, 从环境 resources 下的 datasource.xml 读出:
 * &lt;DatasourceManager&gt;&lt;ConnectionMap&gt;&lt;Connection name= class=&gt;...&lt;/ConnectionMap&gt;
 * &lt;TableDataMap&gt;...&lt;/TableDataMap&gt;&lt;ProcedureMap&gt;&lt;StoreProcedure name= class=&gt;...&lt;/ProcedureMap&gt;
 */
public class DatasourceManager extends XMLFileManager implements DatasourceManagerProvider {

    private static final String XML_TAG = "DatasourceManager";
    /**
     * 旧版本模板把存储过程放在数据集里, 读入时以"数据集名+from655"存放
     */
    private static final String DS_NAME_SUFFIX = "from655";

    private static DatasourceManagerProvider instance;

    /**
     * Insertion order is kept, so names are listed and written in the order first added; putting
     * an existing name again keeps its position.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final Map<String, StoreProcedure> procedures = new LinkedHashMap<String, StoreProcedure>();
    private final AbstractTableDataSource tableDataSource = new AbstractTableDataSource() {
    };
    private ModifiedTable connectionModifiedTable = new ModifiedTable();
    private ModifiedTable tableDataModifiedTable = new ModifiedTable();

    static {
        // Registered once when the class loads; clearing the instance is enough, because the next
        // getProviderInstance call rebuilds it.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                envChanged0();
            }
        });
    }

    /**
     * Shares the class lock with getProviderInstance, so a reset never interleaves with the
     * building of an instance.
     */
    private static synchronized void envChanged0() {
        instance = null;
    }

    public static synchronized DatasourceManagerProvider getProviderInstance() {
        if (instance == null) {
            // The file is read while the class lock is still held, so other callers wait and never
            // receive an instance that is not yet filled.
            instance = new DatasourceManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public synchronized Connection getConnection(String name) {
        return connections.get(name);
    }

    public synchronized void putConnection(String name, Connection connection) {
        if (name == null) {
            return;
        }
        // A null connection deletes the name. Either way the name is recorded as modified, and
        // that includes every connection loaded by readXML.
        if (connection == null) {
            connections.remove(name);
        } else {
            connections.put(name, connection);
        }
        connectionModifiedTable.modify(name);
    }

    public synchronized void clearAllConnection() {
        connections.clear();
    }

    public synchronized Iterator getConnectionNameIterator() {
        // A copy of the names is returned, so callers can iterate while other threads add or
        // remove connections.
        return new ArrayList<String>(connections.keySet()).iterator();
    }

    public TableData getTableData(String name) {
        return tableDataSource.isEmptyTableData(name);
    }

    public synchronized void putProcedure(String name, StoreProcedure procedure) {
        if (name == null) {
            return;
        }
        // Follows the same null rules as putConnection, but procedure changes are not recorded in
        // any ModifiedTable.
        if (procedure == null) {
            procedures.remove(name);
        } else {
            procedures.put(name, procedure);
        }
    }

    public synchronized StoreProcedure getProcedure(String name) {
        return procedures.get(name);
    }

    public synchronized List getProcedureNames() {
        return new ArrayList<String>(procedures.keySet());
    }

    public synchronized boolean isProcedureName(String name) {
        return procedures.containsKey(name);
    }

    public synchronized StoreProcedure getProcedureBy_dsName(String dsName) {
        // Procedures taken from data sets are stored under the data set name plus the suffix, so
        // "ds1" is looked up as "ds1from655".
        return procedures.get(dsName + DS_NAME_SUFFIX);
    }

    public ModifiedTable getConnectionTotalModifiedtables() {
        return connectionModifiedTable;
    }

    public ModifiedTable getTableDataLocalModifyTable() {
        return tableDataModifiedTable;
    }

    public void updateSelfConnectionTotalModifiedTable(ModifiedTable modifiedTable, String owner) {
        // A null table keeps the current one.
        if (modifiedTable != null) {
            connectionModifiedTable = modifiedTable;
        }
    }

    public void updateSelfTableDataTotalModifiedTable(ModifiedTable modifiedTable, String owner) {
        if (modifiedTable != null) {
            tableDataModifiedTable = modifiedTable;
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ConnectionMap".equals(tagName)) {
            synchronized (this) {
                // The map is emptied before loading, so the file replaces earlier entries rather
                // than merging with them.
                connections.clear();
            }
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        Connection connection = TableDataXmlUtils.readXMLConnection(reader);
                        // Entries without a name or with an unreadable connection are skipped.
                        if (name != null && connection != null) {
                            putConnection(name, connection);
                        }
                    }
                }
            });
        } else if (AbstractTableDataSource.XML_TAG.equals(tagName)) {
            tableDataSource.readXML(reader);
        } else if ("ProcedureMap".equals(tagName)) {
            synchronized (this) {
                procedures.clear();
            }
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "StoreProcedure".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        StoreProcedure procedure = TableDataXmlUtils.readXMLStoreProcedure(reader);
                        // putProcedure ignores a null name. An unreadable procedure removes any
                        // entry of the same name read earlier.
                        putProcedure(name, procedure);
                    }
                }
            });
        }
    }

    /**
     * Holding the lock keeps both maps fixed while they are written. The element order matches
     * what readXML accepts, and empty maps still produce empty elements.
     */
    public synchronized void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("ConnectionMap");
        for (Map.Entry<String, Connection> entry : connections.entrySet()) {
            TableDataXmlUtils.writeXMLConnection(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        tableDataSource.writeXML(writer);
        writer.startTAG("ProcedureMap");
        for (Map.Entry<String, StoreProcedure> entry : procedures.entrySet()) {
            TableDataXmlUtils.writeXMLStoreProcedure(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.end();
    }
}
