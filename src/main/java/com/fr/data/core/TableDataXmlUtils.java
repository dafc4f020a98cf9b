/*
 * Static helpers that write data-layer objects to XML and rebuild them from it: connections, table
 * data, stored procedures, dictionaries, conditions, comparators, data sources and data functions.
 * Each writer emits an element for its kind, an optional name attribute and the object's class,
 * then hands the body to the object's own writeXML; a null object writes nothing. Each reader
 * takes the element's class attribute and picks a built-in implementation by class-name suffix, so
 * older package names still resolve. Otherwise it instantiates the class reflectively, then lets
 * reader.readXMLObject fill the object. Readers differ in what they return when the class
 * attribute is absent or instantiation fails.
 */
package com.fr.data.core;

import com.fr.base.ClassComparator;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.datasource.FileDataSource;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataSource;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ClassNameParser;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.TransferPackageProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;
import java.util.Set;

/**
 * 数据集的xml的工具类.
 */
public class TableDataXmlUtils {

    private TableDataXmlUtils() {
    }


    /**
     * 根据名字写入数据连接，用于写类似如下的xml节点:
     * <Connection name = "dbTest" class = "DBConnection">
     * <DriverName>xxx</DriverName>
     * </Connection>
     *
     * @param pw         PrintWriter
     * @param connection 数据库连接
     */
    public static void writeXMLConnection(XMLPrintWriter pw, Connection connection) {
        // Writes the element without a name attribute.
        writeXMLConnection(pw, connection, null);
    }

    /**
     * 根据名字写入数据连接，用于写类似如下的xml节点:
     * <Connection name = "dbTest" class = "DBConnection">
     * <DriverName>xxx</DriverName>
     * </Connection>
     *
     * @param pw         PrintWriter
     * @param connection 数据库连接
     * @param name       数据库名
     */
    public static void writeXMLConnection(XMLPrintWriter pw, Connection connection, String name) {
        // A null connection produces no element at all, not an empty Connection tag.
        if (connection == null) {
            return;
        }
        pw.startTAG("Connection");
        if (name != null) {
            pw.attr("name", name);
        }
        // The class attribute is what readXMLConnection later uses to choose the implementation to
        // instantiate.
        pw.classAttr(connection.getClass());
        connection.writeXML(pw);
        pw.end();
    }

    /**
     * 写入数据集，用于写类似如下的xml节点:<TableData name="xxx" class="DBTableData"></TableData>
     *
     * @param pw        PrintWriter
     * @param tableData 数据集
     */
    public static void writeXMLTableData(XMLPrintWriter pw, TableData tableData) {
        writeXMLTableData(pw, tableData, null);
    }

    /**
     *  写TableData[]
     * @param pw 写xml的流
     * @param tables 数据集Array
     */
    public static void writeXMLTableDataArray(XMLPrintWriter pw, TableData[] tables) {
        // The TableDatas wrapper is always written, even for a null or empty array. Null entries
        // are skipped by writeXMLTableData, so the child count can be lower than the array length.
        pw.startTAG("TableDatas");
        int len = tables == null ? 0 : tables.length;
        for (int i = 0; i < len; i++) {
            writeXMLTableData(pw, tables[i]);
        }
        pw.end();
    }

    /**
     * 写入数据集，用于写类似如下的xml节点:<TableData name="xxx" class="DBTableData"></TableData>
     *
     * @param pw           PrintWriter
     * @param tableData    数据集
     * @param tableDarName 数据集名字
     */
    public static void writeXMLTableData(XMLPrintWriter pw, TableData tableData, String tableDarName) {
        if (tableData == null) {
            return;
        }
        pw.startTAG("TableData");
        if (tableDarName != null) {
            pw.attr("name", tableDarName);
        }
        // Records the runtime class, which readXMLTableData later matches by suffix or loads by
        // name.
        pw.classAttr(tableData.getClass());
        tableData.writeXML(pw);
        pw.end();
    }

    /**
     * 写入存储过程，用于写类似如下的xml节点:
     * <StoreProcedure name = "dbTest" class = "StoreProcedure">
     * </StoreProcedure>
     *
     * @param pw             PrintWriter
     * @param procedure      存储过程
     * @param procedureNames 存储过程名字
     */
    public static void writeXMLStoreProcedure(XMLPrintWriter pw, StoreProcedure procedure, String procedureNames) {
        if (procedure == null) {
            return;
        }
        pw.startTAG("StoreProcedure");
        if (procedureNames != null) {
            pw.attr("name", procedureNames);
        }
        // readXMLStoreProcedure reads the body back only when this class name ends with
        // ".StoreProcedure".
        pw.classAttr(procedure.getClass());
        procedure.writeXML(pw);
        pw.end();
    }

    /**
     * 写入字典
     *
     * @param pw PrintWriter
     * @param du 字典
     */
    public static void writeXMLDictionary(XMLPrintWriter pw, Dictionary du) {
        writeXMLDictionary(pw, du, null);
    }

    /**
     * 写入字典
     *
     * @param pw       PrintWriter
     * @param du       字典
     * @param duNames  字典的名字
     */
    public static void writeXMLDictionary(XMLPrintWriter pw, Dictionary du, String duNames) {
        // A null dictionary writes nothing. The class attribute drives readXMLDictionary's choice
        // of implementation.
        if (du == null) {
            return;
        }
        pw.startTAG("Dictionary");
        if (duNames != null) {
            pw.attr("name", duNames);
        }
        pw.classAttr(du.getClass());
        du.writeXML(pw);
        pw.end();
    }


    /**
     * read XML 用于兼容之前function的所在包名
     */
    public static DataFunction readXMLDataFunction(XMLableReader reader) {
        // Loads the class named by the function attribute after the parser maps old package names,
        // then instantiates it. Any failure is logged and replaced by a NoneFunction, so this
        // never returns null.
        DataFunction func;
        try {
            func = (DataFunction) reader.getAttrAsClass("function", new ClassNameParser() {
                @Override
                public String parse(String className) {
                    // Two replacements run in order: "com.fr.data.function.X" first becomes
                    // "com.fr.data.impl.function.X", and the second step turns that into
                    // "com.fr.data.util.function.X". Names already in the util package pass
                    // through unchanged.
                    return StableUtils.replaceAllString(StableUtils.replaceAllString(className, "com.fr.data.function", "com.fr.data.impl.function"), "com.fr.data.impl.function", "com.fr.data.util.function");
                }}).newInstance();
        } catch (Exception ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
            func = new NoneFunction();
        }

        return func;
    }
    
    /**
     * 如果function存在旧包名,则兼容.
     * @param name 类名，全名
     * @return 转成新包名之后的DataFunction
     */
    public static DataFunction readXMLDataFunction(String name) {
        // Applies the same two-step package mapping to a class name given directly. A class that
        // cannot be loaded or instantiated is logged, and a NoneFunction is returned instead.
        name = StableUtils.replaceAllString(StableUtils.replaceAllString(name, "com.fr.data.function", "com.fr.data.impl.function"), "com.fr.data.impl.function", "com.fr.data.util.function");
        DataFunction re = null;
        try {
            re = (DataFunction) GeneralUtils.classForName(name).newInstance();
        } catch (Exception ex) {
            FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
            re = new NoneFunction();
        }
        return re;
    }

    /**
     * Reads a map of named connections into the DatasourceManager obtained once, before reading
     * starts.
     */
    public static Connection readXMLConnectionMap(XMLableReader reader) {
        final DatasourceManagerProvider datasourceManager = DatasourceManager.getProviderInstance();
        //读取Connection MAP
        XMLObject xmlConnMapObject = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                // Because of this clear, reading a map replaces the manager's connections instead
                // of merging with them.
                if (reader.isAttr()) { //读取全部Connection之前清掉全部连接
                    datasourceManager.clearAllConnection();
                }
                if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                    String connName = null;

                    String name;
                    // A Connection child without a name attribute is skipped, and its body is not
                    // read.
                    if ((name = reader.getAttrAsString("name", null)) != null) {
                        connName = name;
                    }
                    if (connName == null) {
                        return;
                    }
                    // obj is overwritten by each connection read, so only the most recent one
                    // stays on the holder passed back through getObject().
                    obj = readXMLConnection(reader);
                    datasourceManager.putConnection(connName, (Connection) obj);
                }
            }
        };
        reader.readXMLObject(xmlConnMapObject);
        return (Connection) xmlConnMapObject.getObject();
    }

    /**
     * Tries ConnectionFactory's lookup for the class name first, then falls back to instantiating
     * the class attribute reflectively. If both fail, the failure is logged at info level and null
     * is returned without reading the body. A missing class attribute also yields null.
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        Connection conn = null;

        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            conn = ConnectionFactory.readDatabaseFromXML(className);
            if (conn == null) {
                try {
                    conn = ((Connection) reader.getAttrAsClass().newInstance());
                } catch (Exception e1) {
                    FRLoggerFactory.getLogger().info("can't find class : " + e1.getMessage());
                }
            }

            if (conn != null) {
                reader.readXMLObject(conn);
            }
        }
        return conn;
    }

    /**
     * Always returns a StoreProcedure, never null. Its contents are read only when the class
     * attribute ends with ".StoreProcedure"; otherwise an empty new instance comes back.
     */
    public static StoreProcedure readXMLStoreProcedure(XMLableReader reader) {
        StoreProcedure procedure = null;

        procedure = new StoreProcedure();
        String className;
        if (((className = reader.getAttrAsString("class", null)) != null) &&
                ((className.endsWith(".StoreProcedure")))) {
            reader.readXMLObject(procedure);
        }
        return procedure;
    }

    /**
     * 读取数据集
     *
     * @param reader XMLableReader
     * @return 数据集
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        // Resolves the class name through compatibleOldClass, then picks the implementation by
        // suffix. Returns null when the class attribute is absent or when a class that is not
        // built in cannot be instantiated, which is logged.
        TableData tableData = null;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            className = compatibleOldClass(className);

            // A name ending in ".TableData$1" stands for the empty table data. The shared
            // TableData.EMPTY_TABLEDATA is returned, and the element body is not read into it.
            if (className.endsWith(".TableData$1")) {
                return TableData.EMPTY_TABLEDATA;
            }

            // Names ending in ".DBTableData" or ".JDBCTableData", and the bare name
            // "JDBCTableData", all map to DBTableData. For example, "a.b.JDBCTableData" sets isDB
            // to true and produces a new DBTableData.
            boolean isDB = (className.endsWith(".DBTableData")) || (className.endsWith(".JDBCTableData"));

            if (!isDB && !className.equals("JDBCTableData")) {
                // A name ending in ".GlobalRecursionTableData" is read into a RecursionTableData.
                // Other names are loaded by their full name below.
                if (className.endsWith(".EmbeddedTableData")) {
                    tableData = new EmbeddedTableData();
                } else if (className.endsWith(".NameTableData")) {
                    tableData = new NameTableData();
                } else if (className.endsWith(".GlobalRecursionTableData")){
                    tableData = new RecursionTableData();
                } else {
					try {
						tableData = (TableData) GeneralUtils.classForName(className).newInstance();
					} catch (Exception e1) {
						// 没有找到相关的类
						FRLoggerFactory.getLogger().error(e1.getMessage(), e1);
						return null;
					}
                }
            } else {
                tableData = new DBTableData();
            }

            reader.readXMLObject(tableData);
        }

        return tableData;

    } 
    
    /**
     * 兼容新老包名
     * @param className 类名
     * @return 插件转换后的类名，无插件接受时返回原类名
     */
    private static String compatibleOldClass(String className) {
    	// Asks each TransferPackageProvider registered with the plugin ExtraCore agent whether it
    	// accepts the name, and the first one that accepts rewrites it. The providers come from a
    	// Set, so when several accept, the one that wins follows the set's iteration order. With
    	// no agent, no providers or no match, the name is returned as given.
    	ExtraClassManagerProvider elcm = PluginModule.getAgent(PluginModule.ExtraCore);
    	if(elcm != null) {
    		Set<TransferPackageProvider> tpps = elcm.getArray("TransferPackageProvider");
    		if(tpps != null) {
    			for(TransferPackageProvider tpp : tpps) {
    				if(tpp.accept(className)) {
    					return tpp.transfer(className);
    				}
    			}
    		}
    	}
    	return className;
    }

    /**
     * 读取字典
     *
     * @param reader XMLableReader
     */
    public static Dictionary readXMLDictionary(XMLableReader reader) {
        // Maps class-name suffixes onto three built-in dictionaries. ".TableDataDictionary",
        // ".TableDataDict" and ".TableDataMap" give TableDataDictionary. ".DatabaseDictionary",
        // ".DBDict", ".DBMap", ".JDBCMap" and ".SimpleDBMap" give DatabaseDictionary.
        // ".CustomDictionary", ".CustomDict", ".CustomMap" and ".ListMap" give CustomDictionary.
        Dictionary dic = null;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            boolean isTableDataDict = (className.endsWith(".TableDataDict")) || (className.endsWith(".TableDataMap"));

            boolean isDbDictionary = (className.endsWith(".DBDict")) || (className.endsWith(".DBMap"));

            boolean isJDBCMAP = (className.endsWith(".JDBCMap")) || (className.endsWith(".SimpleDBMap"));

            boolean isDBDict = (isDbDictionary) || (isJDBCMAP);

            boolean isCustomDictionary = (className.endsWith(".CustomDictionary")) || (className.endsWith(".CustomDict"));

            boolean isCustomMap = (className.endsWith(".CustomMap")) || (className.endsWith(".ListMap"));
            if ((className.endsWith(".TableDataDictionary")) || (isTableDataDict)) {
                dic = new TableDataDictionary();
            } else if ((className.endsWith(".DatabaseDictionary")) || (isDBDict)) {
                dic = new DatabaseDictionary();
            } else if ((isCustomDictionary) || (isCustomMap)) {
                dic = new CustomDictionary();
            } else {
                // Other names are instantiated reflectively, and a failure is logged and replaced
                // by an empty CustomDictionary. So a present class attribute always produces a
                // non-null dictionary, whose body is then read.
                try {
                    dic = ((Dictionary) reader.getAttrAsClass().newInstance());
                } catch (Exception e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(),e);
                    dic = new CustomDictionary();
                }
            }
            reader.readXMLObject(dic);
        }
        return dic;
    }

    /**
     * Instantiates the class attribute reflectively and reads the body into it. A missing class
     * attribute, or an exception while instantiating or reading, gives null; exceptions are logged
     * first.
     */
    public static Condition readCondition(XMLableReader reader) {
        Condition condition;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            try {
                condition = (Condition) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(condition);
                return condition;
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(),e);
            }
        }
        return null;
    }

    /**
     * Names ending in ".ClassComparator" are built directly; others are instantiated reflectively,
     * and a failure is logged and leaves null. Only XMLable comparators have their body read, so
     * any other comparator is returned as freshly constructed.
     */
    public static Comparator readXMLComparator(XMLableReader reader) {
        Comparator comparator = null;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            if ((className.endsWith(".ClassComparator"))) {
                comparator = new ClassComparator();
            } else {
                try {
                    comparator = (Comparator) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(),e);
                }
            }
            if (comparator instanceof XMLable) {
                reader.readXMLObject((XMLable) comparator);
            }
        }
        return comparator;
    }

    /**
     * 写入比较器
     *
     * @param pw   PrintWriter
     * @param comp 比较器
     */
    public static void writeXMLComparator(XMLPrintWriter pw, Comparator comp) {
        if (comp == null) {
            return;
        }
        pw.startTAG("Comparator");
        pw.classAttr(comp.getClass());
        // Only XMLable comparators write a body. Any other comparator produces an element carrying
        // just the class attribute.
        if (comp instanceof XMLable) {
            ((XMLable) comp).writeXML(pw);
        }
        pw.end();
    }

    /**
     * A null condition writes nothing. The class attribute is what readCondition instantiates.
     */
    public static void writeXMLCondition(XMLPrintWriter pw, Condition cond) {
        if (cond == null) {
            return;
        }
        pw.startTAG("Condition");
        pw.classAttr(cond.getClass());
        cond.writeXML(pw);
        pw.end();
    }

    public static DataSource readXMLDataSource(XMLableReader reader) {
        DataSource dataSource = null;


        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            // Trims the name so surrounding whitespace does not stop the ".FileDataSource" or
            // ".URLDataSource" suffix checks from matching. The reflective branch reads the
            // attribute again through getAttrAsClass.
            className = className.trim();
            if (className.endsWith(".FileDataSource")) {
                dataSource = new FileDataSource();
            } else if (className.endsWith(".URLDataSource")) {
                dataSource = new URLDataSource();
            } else {
                try {
                    dataSource = (DataSource) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(),e);
                }
            }
            // Only XMLable data sources have their body read. A failed instantiation leaves null,
            // which fails the instanceof test and is returned unchanged.
            if (dataSource instanceof XMLable) {
                reader.readXMLObject((XMLable) dataSource);
            }
        }
        return dataSource;
    }

    /**
     * Writes a DataSource element whose class attribute readXMLDataSource uses to rebuild the
     * object. A null data source writes nothing.
     */
    public static void writeXMLDataSource(XMLPrintWriter pw, DataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        pw.startTAG("DataSource");
        pw.classAttr(dataSource.getClass());
        dataSource.writeXML(pw);
        pw.end();
    }
}
