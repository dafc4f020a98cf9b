/*
 * Implements the environment on a local WEB-INF directory held in path. Templates, resources,
 * assets and shared files are read and written directly on disk. Folder arguments usually pass
 * through readExtraResourcePath, so a plugin transfer provider can redirect them before they fall
 * back to path. Database questions (schemas, tables, procedures, columns, previews) open a JDBC
 * connection, build a Dialect from it and close it afterwards. Resource writes are serialized per
 * file name, and an optional timer checks connected users every two minutes. Locking, sign-out and
 * privilege operations that have nothing to do locally are no-ops or return constant answers.
 */
package com.fr.dav;

import com.fr.base.AbstractEnv;
import com.fr.base.ConfigManagerFactory;
import com.fr.base.ConfigManagerProvider;
import com.fr.base.EnvException;
import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.platform.PlatformProvider;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.DialectFetchTableViewKey;
import com.fr.data.core.db.dialect.TableViewParameter;
import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.WebXmlConfigManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.license.function.VT4FR;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.dependence.PluginServiceCreator;
import com.fr.plugin.dependence.PluginServiceManager;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.ParameterProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.SvgProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.EnvResourceTransferProvider;
import com.fr.stable.fun.ModuleShareProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.ServletContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.J2EEContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class LocalEnv extends AbstractEnv {

    /**
     * Null until startUserCheckTimer runs; isNoRemoteUser reports this null state directly.
     */
    private Timer userCheckTimer = null;
    /**
     * Set by registerUserEnv and read on every timer tick, so a registration made after the timer
     * has started still takes effect on the next run.
     */
    private UserBaseEnv userBaseEnv = null;

    /**
     * Returned as-is by getSupportedTypes, so every caller gets this same array instance.
     */
    public static final String[] FILE_TYPE = new String[]{"cpt", "frm", "form", "cht", "chart", "xls", "xlsx"};
    /**
     * Optional override; getLicName falls back to a default file name when this is null or empty.
     */
    private String licName;
    /**
     * Optional override; getBuildFilePath falls back to report_build.txt when this is null or
     * empty.
     */
    private String buildFilePath;

    public void registerUserEnv(UserBaseEnv userBaseEnv) {
        this.userBaseEnv = userBaseEnv;
    }

    /**
     * Creates at most one timer per env: the check and the assignment run together under the lock
     * on this, so repeat or concurrent calls after the first return early. The task first runs 2 *
     * 60 * 1000 = 120000 ms after scheduling and then every 120000 ms. The Throwable catch matters
     * because an uncaught exception ends a java.util.Timer thread and cancels all later runs.
     */
    public void startUserCheckTimer() {
        synchronized (this) {
            if (this.userCheckTimer != null) {
                return;
            }

            this.userCheckTimer = new Timer();

            this.userCheckTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        // No env may have been registered yet; the tick then does nothing and the
                        // timer keeps running.
                        if (userBaseEnv != null) {
                            userBaseEnv.checkUserConnectedTimeOut();
                        }
                    } catch(Throwable e) {
                        FRContext.getLogger().info(e.getMessage());
                    }
                }
            }, 2 * 60 * 1000, 2 * 60 * 1000);
        }
    }

    /**
     * True until startUserCheckTimer has created the timer; nothing shown here sets the timer back
     * to null.
     */
    public boolean isNoRemoteUser() {
        return userCheckTimer == null;
    }

    /**
     * Only the exact type "CONNECTION" selects the connection table; any other value, including
     * null, returns the table-data table.
     */
    public ModifiedTable getDataSourceModifiedTables(String type) {
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            return DatasourceManager.getProviderInstance().getConnectionTotalModifiedtables();
        }
        return DatasourceManager.getProviderInstance().getTableDataLocalModifyTable();
    }

    /**
     * Uses the same type switch as the getter, records the update under the "local" key and
     * reports success unconditionally.
     */
    public boolean writeDataSourceModifiedTables(ModifiedTable modifiedTable, String type) {
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            DatasourceManager.getProviderInstance().updateSelfConnectionTotalModifiedTable(modifiedTable, "local");
        } else {
            DatasourceManager.getProviderInstance().updateSelfTableDataTotalModifiedTable(modifiedTable, "local");
        }
        return true;
    }

    /**
     * Stripped from the end of the webapp folder name by getAppName.
     */
    public static final String WAR_SUFFIX = ".war";
    public static final String LOCAL_PLUGIN_INFO = "some.info";

    /**
     * Leaves path null. It must be set, for example by readXML, before signIn, because checkValid
     * builds a File from it.
     */
    public static LocalEnv createEnv() {
        return createEnv(null);
    }

    public static LocalEnv createEnv(String path) {
        return new LocalEnv(path);
    }

    /**
     * Env root, which checkValid requires to be a directory named WEB-INF. It is public and is
     * also replaced by readXML.
     */
    public String path;


    public LocalEnv() {

    }

    public LocalEnv(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * An empty licName is treated the same as an unset one.
     */
    public String getLicName() {
        return StringUtils.isEmpty(licName) ? "FanRuan.lic" : licName;
    }

    public String getBuildFilePath() {
        return StringUtils.isEmpty(buildFilePath) ? "report_build.txt" : buildFilePath;
    }

    public void setBuildFilePath(String buildFilePath) {
        this.buildFilePath = buildFilePath;
    }

    public void setLicName(String licName) {
        this.licName = licName;
    }

    @Override
    public String getEnvDescription() {
        return InterProviderFactory.getProvider().getLocText("Env-Local_Directory");
    }

    /**
     * Signing in to a local env does no more than validate the directory.
     */
    @Override
    public void signIn() throws Exception {
        checkValid();
    }

    /**
     * Runs two checks in order. The path must be an existing directory, and its last name
     * component must equal "WEB-INF". For example, "/app/WEB-INF" passes, while
     * "/app/WEB-INF/reportlets" fails the name check even though it is a directory.
     */
    private void checkValid() throws EnvException {
        File fi = new File(path);

        if (!fi.isDirectory()) {
            throw new EnvException(path + " is not a valid directory.");
        }

        if (!ComparatorUtils.equals(fi.getName(), "WEB-INF")) {
            throw new EnvException(InterProviderFactory.getProvider().getLocText("FR-Designer_Env-Des1"));
        }
    }

    /**
     * There is no session to release locally.
     */
    @Override
    public boolean signOut() throws Exception {

        return true;
    }

    /**
     * Templates are resolved under the reportlets folder of path. A null filePath returns false
     * without touching the disk.
     */
    @Override
    public boolean isTemplateExist(String filePath) throws Exception {
        if (filePath == null) {
            return false;
        }
        File file = new File(StableUtils.pathJoin(path, "reportlets", filePath));
        return file.exists();
    }

    /**
     * Templates are never locked locally, which matches fileLocked always returning false.
     */
    @Override
    public void unlockTemplate(String filePath) throws Exception {
    }

    /**
     * The parameter shadows the field, so this.path is the env root and path is the relative
     * folder. A folder that already exists counts as success.
     */
    @Override
    public boolean createFolder(String path) {
        File file = new File(StableUtils.pathJoin(this.path, path));
        if (file.exists()) {
            return true;
        }
        return StableUtils.mkdirs(file);
    }

    /**
     * The path can be redirected by a plugin. An existing file returns true and is left untouched.
     */
    @Override
    public boolean createFile(String path) throws Exception {
        String transferFolderPath = readExtraResourcePath(path);

        File file = new File(transferFolderPath);
        return file.exists() || StableUtils.makesureFileExist(file);
    }

    /**
     * The argument order is new name first, then old name; both are resolved against the env root.
     */
    @Override
    public boolean renameFile(String newName, String oldName) throws Exception {
        return IOUtils.renameTo(new File(StableUtils.pathJoin(getPath(), oldName)),
                new File(StableUtils.pathJoin(getPath(), newName)));
    }

    @Override
    public boolean fileExists(String path) {
        String transferFolderPath = readExtraResourcePath(path);
        File file = new File(transferFolderPath);
        return file.exists();
    }


    @Override
    public boolean fileLocked(String name) throws Exception {
        return false;
    }

    /**
     * The disk lookup uses the possibly redirected folder, but the returned nodes are named from
     * the caller's original path, so results stay env-relative even after redirection.
     */
    @Override
    public FileNode[] listFile(String path) {
        String transferFolderPath = readExtraResourcePath(path);
        return listFile(new File(transferFolderPath), path);
    }

    /**
     * Asks each registered EnvResourceTransferProvider in turn to map the path. The first
     * non-empty answer is used unchanged as the full folder path. With no plugin manager, no
     * providers or only empty answers, the path is joined onto this.path; for example,
     * "reportlets" becomes path + "/reportlets".
     */
    private String readExtraResourcePath(String path) {
        ExtraClassManagerProvider manager = PluginModule.getAgent(PluginModule.ExtraCore);
        String transferFolderPath = null;
        if (manager != null) {
            Set<EnvResourceTransferProvider> transferSet = manager.getArray("EnvResourceTransferProvider");
            for (EnvResourceTransferProvider transfer : transferSet) {
                String folderPath = transfer.transferReportletPath(path);
                if (StringUtils.isNotEmpty(folderPath)) {
                    transferFolderPath = folderPath;
                    break;
                }
            }
        }
        if (transferFolderPath == null) {
            transferFolderPath = StableUtils.pathJoin(this.path, path);
        }
        return transferFolderPath;
    }

    /**
     * Resolves against the current env's web report path (the parent of its WEB-INF), not against
     * this env's plugin redirection.
     */
    @Override
    public FileNode[] listReportPathFile(String path) throws Exception {
        return listFile(new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getWebReportPath(), path)), path);
    }

    /**
     * A regular file yields one node named by path itself. Anything else is listed, and each child
     * becomes path/childName. A missing folder makes listFiles return null, which is treated as
     * zero entries and gives an empty array.
     */
    private FileNode[] listFile(File file, String path) {
        List<FileNode> fList = new ArrayList<FileNode>();
        if (file.isFile()) {
            fList.add(new FileNode(path, file.isDirectory()));
        } else {
            File[] fs = file.listFiles();
            int length = fs == null ? 0 : fs.length;
            for (int i = 0; i < length; i++) {
                File fi = fs[i];
                fList.add(new FileNode(StableUtils.pathJoin(path, fi.getName()), fi.isDirectory()));
            }
        }

        FileNode[] rfs = new FileNode[fList.size()];
        fList.toArray(rfs);
        return rfs;
    }

    @Override
    public FileNode[] listCpt(String path) {
        return listCpt(path, false);
    }

    /**
     * Any exception during the recursive walk is logged, and the nodes collected up to that point
     * are still returned.
     */
    private FileNode[] listFileByType(String path, String[] fileTypes, boolean includeDir) {
        java.util.List<FileNode> flist = new ArrayList<FileNode>();

        try {
            listAll(path, flist, fileTypes, includeDir);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        FileNode[] fs = new FileNode[flist.size()];

        flist.toArray(fs);

        return fs;
    }

    @Override
    public FileNode[] listCpt(String path, boolean includeDir) {

        return listFileByType(path, new String[]{"cpt"}, includeDir);
    }


    /**
     * Scans every cpt and frm found recursively under reportlets, reading each as UTF-8 line by
     * line. A keyword that spans two lines never matches. Read failures are logged and that file
     * is skipped, so one bad file does not stop the search.
     */
    @Override
    public FileNode[] filterFilesByKeywords(String keyword) {
        java.util.List<FileNode> flist = new ArrayList<FileNode>();
        FileNode[] cptAndFrm = listFileByType("reportlets", new String[]{"cpt", "frm"}, true);
        for (FileNode cptOrFrm : cptAndFrm) {
            InputStreamReader reader = null;
            BufferedReader bfReader = null;
            try {
                // readBean wants a name relative to its folder, so the "reportlets" prefix and one
                // separator are cut off; for example, "reportlets/a/b.cpt" becomes "a/b.cpt".
                InputStream in = this.readBean(cptOrFrm.getEnvPath().substring("reportlets".length() + 1), "reportlets");
                reader = new InputStreamReader(in, "UTF-8");
                bfReader = new BufferedReader(reader);
                String str;
                while ((str = bfReader.readLine()) != null) {
                    // Line and keyword are lower-cased, so matching ignores case; a file is added
                    // once, at its first matching line.
                    if (str.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                        flist.add(cptOrFrm);
                        break;
                    }
                }
            } catch (Exception error) {
                FRContext.getLogger().error("file search error: " + error.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (bfReader != null) {
                        bfReader.close();
                    }
                } catch (IOException e) {
                    FRContext.getLogger().error("file close error: " + e.getMessage());
                }
            }
        }
        FileNode[] fs = new FileNode[flist.size()];
        flist.toArray(fs);
        return fs;
    }

    /**
     * Files whose type matches are collected and non-matching files are dropped. A directory is
     * walked into when includeDir is set; otherwise it is added as an entry itself. Recursive
     * calls always pass true, so includeDir only changes behaviour at the top level.
     */
    private void listAll(String path, List<FileNode> flist, String[] fileTypes, boolean includeDir) throws Exception {
        FileNode[] fs = this.listFile(path);
        for (int i = 0; i < fs.length; i++) {
            if (isAcceptFileType(fs[i], fileTypes)) {
                flist.add(fs[i]);
            } else {
                if (fs[i].isDirectory()) {
                    if (includeDir) {
                        listAll(path + File.separator + fs[i].getName(), flist, fileTypes, true);
                    } else {
                        flist.add(fs[i]);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the node matches any of the types; an empty type array accepts nothing.
     */
    private boolean isAcceptFileType(FileNode fNode, String[] fileTypes) {
        for (String fileType : fileTypes) {
            if (fNode.isFileType(fileType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wait limit for testConnection in milliseconds: 30000 ms, that is 30 seconds.
     */
    public static final int TIMEOUT = 30000;

    /**
     * Runs the test on its own worker thread and waits at most TIMEOUT. A timeout, an exception
     * from the test (wrapped in an ExecutionException) or an interrupt while waiting is logged and
     * gives false. shutdownNow interrupts the worker, so a hanging attempt does not hold up the
     * caller.
     */
    @Override
    public boolean testConnection(final Connection database) {
        if (database == null) {
            return false;
        }

        ExecutorService executor = null;
        try {
            executor = Executors.newSingleThreadExecutor();

            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                public String call() throws Exception {
                    database.testConnection();
                    return null;
                }
            });

            executor.submit(task);
            task.get(TIMEOUT, TimeUnit.MILLISECONDS);

            return true;
        } catch (Exception exception) {
            FRContext.getLogger().errorWithServerLevel(exception.getMessage(), exception);
            return false;
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * A local env has no signed-in user, so the name is empty.
     */
    @Override
    public String getUser() {
        return "";
    }


    /**
     * A null connection gives null, and a failed connect throws. The connection is closed in
     * finally even if getSchemas throws.
     */
    @Override
    public String[] getTableSchema(Connection con) throws Exception {
        if (con == null) {
            return null;
        }
        java.sql.Connection conn = con.createConnection();

        if (conn == null) {
            throw new Exception("Cannot connect to database!");
        }

        Dialect dialect = DialectFactory.generateDialect(conn);
        try {

            return dialect.getSchemas(conn);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * The type selects the query: "TABLE" and "ALLTABLE" both call getTableProcedure, with the
     * flag false or true; "VIEW" runs the dialect's table-view key; "PROCEDURE" lists procedures.
     * Any other type returns null. The catalog is read only when a schema is given, so a null
     * schema passes a null catalog to the view and procedure queries.
     */
    @Override
    public TableProcedure[] getTableProcedure(Connection con, String type, String schema) throws Exception {
        TableProcedure[] tps = null;
        Exception ex = null;

        java.sql.Connection conn = null;
        String catalog = null;

        conn = con.createConnection();

        if (conn == null) {
            throw new Exception("Cannot connect to database!");
        }

        if (schema != null) {
            catalog = conn.getCatalog();
        }

        Dialect dialect = DialectFactory.generateDialect(conn, con.getDriver());

        if (ComparatorUtils.equals(type, "TABLE")) {

            tps = dialect.getTableProcedure(con, conn, schema, false);
        } else if (ComparatorUtils.equals(type, "VIEW")) {

            tps = dialect.execute(DialectFetchTableViewKey.KEY, new TableViewParameter(conn, catalog, schema));
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            tps = dialect.getProcedureList(conn, catalog, schema, false);
        } else if (ComparatorUtils.equals(type, "ALLTABLE")) {

            tps = dialect.getTableProcedure(con, conn, schema, true);
        }
        conn.close();
        return tps;
    }

    /**
     * Adds one array per entry of pnames, in order, and also keys each array by its schema name in
     * a map that is handed to DataCoreUtils.putProcedureMap. An empty pnames runs one query with
     * null catalog and schema, keyed null. A null result from the dialect is replaced by an empty
     * array, so the list never holds null.
     */
    @Override
    public List getProcedures(Connection con, String[] pnames, boolean fromAllSchema, boolean isAll) throws Exception {
        java.util.HashMap hs = new java.util.HashMap();

        List r = new ArrayList();
        java.sql.Connection conn = con.createConnection();

        Dialect dialect = null;
        TableProcedure[] tps = null;
        String sname = null;
        String catalog = null;

        int len = pnames.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                sname = pnames[i];

                if (sname != null) {
                    // The catalog is only reassigned for a non-null name, so with pnames {"A",
                    // null} the second query reuses the catalog read for "A".
                    catalog = conn.getCatalog();
                }

                dialect = DialectFactory.generateDialect(conn);
                tps = dialect.getProcedureList(conn, catalog, sname, isAll);

                if (tps == null) {
                    tps = new TableProcedure[0];
                }

                hs.put(sname, tps);
                r.add(tps);
            }
        } else {
            dialect = DialectFactory.generateDialect(conn);
            tps = dialect.getProcedureList(conn, catalog, null, isAll);

            if (tps == null) {
                tps = new TableProcedure[0];
            }

            hs.put(null, tps);
            r.add(tps);
        }

        conn.close();
        DataCoreUtils.putProcedureMap(con, hs);
        return r;
    }

    /**
     * Never returns null: a null tableData, or a null result from it, gives an empty array.
     */
    @Override
    public ParameterProvider[] getTableDataParameters(TableData tableData) {
        ParameterProvider[] parameters = null;
        if (tableData != null) {
            parameters = tableData.getParameters(Calculator.createCalculator());
        }
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    /**
     * Only the IN parameters are returned.
     */
    @Override
    public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure) throws Exception {
        return storeProcedure.get_IN_Parameters();
    }

    @Override
    public EmbeddedTableData previewTableData(Object object, Map parameterMap, int rowCount) throws Exception {

        return previewTableData(null, object, parameterMap, rowCount);
    }


    /**
     * Passes rowCount as start and -1 as end. The row-range branch therefore never applies, and
     * rowCount becomes the row limit; for example, 100 gives start 100 and end -1, so end >= start
     * fails and 100 rows are requested.
     */
    @Override
    public EmbeddedTableData previewTableData(final TableDataSource tableDataSource, Object object, Map parameterMap, int rowCount) throws Exception {
        return previewTableData(tableDataSource, object, parameterMap, rowCount, -1, new String[0], new int[0]);
    }

    public Object previewTableData(Object object, Map parameterMap, int start, int end, String[] pk, int[] col) throws Exception {
        return previewTableData(null, object, parameterMap, start, end, pk, col);
    }

    /**
     * Works on a clone, so the query rewrite below does not change the caller's table data.
     * Parameters are pushed as a namespace for evaluation and popped in finally. When the rewrite
     * succeeds the range lives in the SQL and the row limit is -1; otherwise start acts as the
     * limit. A TableDataException is logged and rethrown wrapped, and a null result becomes an
     * empty EmbeddedTableData.
     */
    public EmbeddedTableData previewTableData(final TableDataSource tableDataSource, Object object, Map parameterMap, int start, int end, String[] pk, int[] col) throws TableDataException {

        TableData tableData = null;
        EmbeddedTableData etd = null;
        try {
            tableData = (TableData) ((TableData) object).clone();
        } catch (CloneNotSupportedException e1) {
            FRContext.getLogger().error(e1.getMessage(), e1);
        }

        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, tableDataSource);

        final ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(parameterMap);
        calculator.pushNameSpace(nameSpace);

        try {

            int requiredRowCounts = start;
            // Only database table data with 0 <= start <= end gets a row-range query; for example,
            // start 0 and end 49 asks the dialect for rows 0 to 49, using pk for ordering.
            if (start >= 0 && end >= start && tableData instanceof DBTableData) {
                DBTableData dbTableData = null;
                java.sql.Connection conn = null;

                try {
                    dbTableData = (DBTableData) tableData;
                    conn = dbTableData.getDatabase().createConnection();

                    Dialect dialect = DialectFactory.generateDialect(conn);
                    dbTableData.setQuery(dialect.getRowRangeSql(dbTableData.getQuery(), start, end, pk));

                    // The SQL already limits the rows, so embedify is told not to cut them again.
                    requiredRowCounts = -1;
                } catch (Exception e) {
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }

            etd = EmbeddedTableData.embedify(tableData, calculator, requiredRowCounts);
        } catch (TableDataException tde) {
            FRContext.getLogger().log(Level.WARNING, tde.getMessage());
            throw new TableDataException(tde.getMessage(), tde);
        } finally {
            calculator.removeNameSpace(nameSpace);
        }

        return etd == null ? new EmbeddedTableData() : etd;
    }

    /**
     * A null node is ignored; otherwise the node's env path is opened relative to the env root.
     */
    @Override
    public void openContainerFolder(final FileNode node) {
        if (node == null) {
            return;
        }

        IOUtils.openWindowsFolder(StableUtils.pathJoin(path, node.getEnvPath()));
    }

    /**
     * Reads only a DIR child element, and its text replaces path.
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("DIR".equals(reader.getTagName())) {
                path = reader.getElementValue();
            }
        }
    }

    /**
     * Writes the counterpart of readXML, so a saved env reloads with the same path.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DIR").textNode(path).end();
    }

    /**
     * Guards the check-then-insert on fileLocks, so two threads that write a new file name at the
     * same time still end up with the same lock object.
     */
    private transient Object writeResourceLock = new Object();
    /**
     * Holds one lock object per resource file name. Entries are added on first write and are never
     * removed here.
     */
    private Map<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();

    @Override
    public boolean writeResource(XMLFileManagerProvider xmlFileManager) throws Exception {
        return writeResource(xmlFileManager, "resources");
    }

    /**
     * Writes of the same file name are serialized on that file's lock, while different files can
     * be written in parallel. After the XML is written and the stream closed, web.xml servlet
     * mappings are refreshed for config managers. Failures propagate as exceptions; otherwise the
     * method returns true.
     */
    @Override
    public boolean writeResource(XMLFileManagerProvider xmlFileManager, String folderName) throws Exception {
        String fileName = xmlFileManager.fileName();
        Object fileLock;
        synchronized (writeResourceLock) {
            if (!fileLocks.containsKey(fileName)) {
                fileLocks.put(fileName, new Object());
            }
            fileLock = fileLocks.get(fileName);
        }
        synchronized (fileLock) {
            OutputStream outputStream = writeBean(fileName, folderName);
            XMLTools.writeOutputStreamXML(xmlFileManager, outputStream);
            outputStream.close();
        }

        setWebXMLConfigManager(xmlFileManager);
        return true;
    }

    /**
     * Acts only on ConfigManagerProvider instances and only when path is set. The web.xml it
     * updates sits directly inside the env's WEB-INF.
     */
    public void setWebXMLConfigManager(XMLFileManagerProvider xmlFileManager) throws IOException {
        if (xmlFileManager instanceof ConfigManagerProvider && StringUtils.isNotEmpty(path)) {
            File webXML = new File(StableUtils.pathJoin(path, "web.xml"));
            WebXmlConfigManager xmlConfigManager = new WebXmlConfigManager((ConfigManagerProvider) xmlFileManager, webXML);
            xmlConfigManager.saveServletMapping();
        }
    }

    /**
     * Returns null when the file does not exist in the resources folder.
     */
    public InputStream readResource(String fileName) throws Exception {
        return readBean(fileName, "resources");
    }

    /**
     * The folder is first passed through plugin redirection, then the file name is joined onto it.
     * A missing file gives null instead of an exception, and the caller must close the returned
     * stream.
     */
    @Override
    public InputStream readBean(String fileName, String folderName) throws Exception {
        String transferFolderPath = readExtraResourcePath(folderName);
        File file = new File(StableUtils.pathJoin(transferFolderPath, fileName));
        if (!file.exists()) {
            return null;
        }
        return new FileInputStream(file);
    }


    /**
     * The folder is redirected the same way readBean does it, so a bean written here is read back
     * from the same place.
     */
    @Override
    public OutputStream writeBean(String fileName, String folderName) throws Exception {
        String transferFolderPath = readExtraResourcePath(folderName);
        File file = new File(StableUtils.pathJoin(transferFolderPath, fileName));
        StableUtils.makesureFileExist(file);
        return new TempOutputStream(file);
    }

    /**
     * Opens the connection by name and looks up the dialect by the connection name, not from the
     * live connection. The connection is closed in finally.
     */
    @Override
    public String[] getColumns(String connectionName, String schemaName, String tableName) throws Exception {

        java.sql.Connection conn = null;

        try {
            com.fr.data.impl.NameDatabaseConnection database = new com.fr.data.impl.NameDatabaseConnection(connectionName);
            conn = database.createConnection();
            Dialect dialect = DialectFactory.getDialectByName(connectionName);

            String sqlObj = DataCoreUtils.createColumnSelectSQL(schemaName, tableName, dialect);
            return DBUtils.checkInColumnNames(conn, dialect, sqlObj);
        } finally {
            DBUtils.closeConnection(conn);
        }

    }


    /**
     * Returns the parent of the env directory; for example, "/app/WEB-INF" gives "/app".
     */
    @Override
    public String getWebReportPath() {
        return new File(getPath()).getParent();
    }

    /**
     * When the connection reports no charset, procedure text is decoded as UTF-8.
     */
    @Override
    public String getProcedureText(String connectionName, String procedureName) throws Exception {
        com.fr.data.impl.Connection dbConnection = DatasourceManager.getProviderInstance().getConnection(connectionName);
        String charsetName = dbConnection.getNewCharsetName();
        if (charsetName == null) {
            charsetName = "UTF-8";
        }
        java.sql.Connection connection = dbConnection.createConnection();
        String text = DialectFactory.generateDialect(connection).getStoreProcedureText(connection, procedureName, charsetName);
        connection.close();
        return text;
    }

    /**
     * Resolves against the general context's env path, not this.path. A missing folder is created
     * first, so a first call returns an empty array instead of failing. Only names ending in "svg"
     * are returned.
     */
    @Override
    public File[] readPathSvgFiles(String relativePath) {
        String assetFullPath = StableUtils.pathJoin(GeneralContext.getEnvProvider().getPath(), "assets", relativePath);
        File assetFile = new File(assetFullPath);
        if (!assetFile.exists()) {
            assetFile.mkdirs();
        }

        if (assetFile.exists() && assetFile.isDirectory()) {
            return assetFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("svg");
                }
            });
        }
        return new File[0];
    }

    /**
     * Serializes the SVG DOM as UTF-8 through a default Transformer into the SVG's own file path.
     * A transformer configuration error returns false. A transform error is logged, and the method
     * still returns true.
     */
    public boolean writeSvgFile(SvgProvider svg) throws Exception {
        FileOutputStream fos = new FileOutputStream(svg.getFilePath());
        OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
        DOMSource source = new DOMSource((Node) svg.getSvgDocument());
        StreamResult result = new StreamResult(writer);

        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            try {
                transformer.transform(source, result);
            } catch (TransformerException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        } catch (TransformerConfigurationException e) {
            FRContext.getLogger().error(e.getMessage());
            return false;
        }
        writer.flush();
        writer.close();
        fos.close();
        return true;
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String schema, String procedureName) throws Exception {
        com.fr.data.impl.Connection dbConnection = DatasourceManager.getProviderInstance().getConnection(connectionName);
        java.sql.Connection connection = dbConnection.createConnection();
        StoreProcedureParameter[] storeProcedureParameters = DialectFactory.generateDialect(connection).getStoreProcedureDeclarationParameters(connection, schema, procedureName);
        connection.close();
        return storeProcedureParameters;
    }

    @Override
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map parameterMap, int rowCount) {
        Calculator calculator = Calculator.createCalculator();
        // The parameter map is pushed as a namespace so the procedure's parameters evaluate
        // against it.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        return storeProcedure.creatDataModel(calculator);
    }

    /**
     * The app name is the folder above WEB-INF with a trailing ".war" removed. Pattern.quote makes
     * the dot literal and "$" anchors the match to the end, so "/srv/report.war/WEB-INF" gives
     * "report". The configured webapp name is used only when J2EEContainer.isJBoss7 is true and
     * the env is not pack-deployed, which isPackDeploy here never is.
     */
    @Override
    public String getAppName() {
        String envPath = new File(getPath()).getParent();
        if (J2EEContainer.isJBoss7() && !this.isPackDeploy()) {
            return ConfigManagerFactory.getProviderInstance().getJbossWebappName();
        }
        return new File(envPath).getName().replaceAll(Pattern.quote(WAR_SUFFIX) + "$", "");
    }

    @Override
    public boolean isOracle(com.fr.data.impl.Connection connection) throws Exception {
        java.sql.Connection conn = connection.createConnection();
        // The answer comes from the dialect's check keyed by DialectCheckIsOracleKey.
        boolean is = DialectFactory.generateDialect(conn).execute(DialectCheckIsOracleKey.KEY);
        DBUtils.closeConnection(conn);
        return is;
    }

    public String[] getSupportedTypes() {
        return FILE_TYPE;
    }

    /**
     * A local env permits local file operations, every folder and root access, so the methods from
     * here to isPackDeploy return constants.
     */
    public boolean isSupportLocalFileOperate() {
        return true;
    }

    @Override
    public boolean hasFileFolderAllow(String ignoreString) {
        return true;
    }

    public boolean isRoot() {
        return true;
    }

    /**
     * Resolved directly against the env root, with no plugin redirection.
     */
    public boolean deleteFile(String fileName) {
        File f = new File(StableUtils.pathJoin(path, fileName));
        return StableUtils.deleteFile(f);
    }

    public boolean testServerConnectionWithOutShowMessagePane() throws Exception {
        return true;
    }

    public boolean isPackDeploy() {
        return false;
    }

    @Override
    public String getDesignerVersion() {
        return ProductConstants.DESIGNER_VERSION;
    }

    /**
     * Unlike readBean, a missing file here throws instead of returning null.
     */
    @Override
    public InputStream getDataSourceInputStream(String fileName) throws Exception {
        return new FileInputStream(StableUtils.pathJoin(getPath(), fileName));
    }

    @Override
    public void printLogMessage() throws Exception {

    }

    /**
     * A local env has no signed-in user, so the id is empty.
     */
    @Override
    public String getUserID() {
        return "";
    }

    @Override
    public void removeNoPrivilegeConnection() {
    }


    /**
     * Starts the module named com.fr.fs.FSModule first, so the marked PlatformProvider can be
     * looked up. Any failure, including a missing provider, is logged, and the roles gathered so
     * far (possibly none) are returned.
     */
    @Override
    public ArrayList getAllRole4Privilege(boolean withDesign) {
        ArrayList roles = new ArrayList();
        ModuleContext.startModule("com.fr.fs.FSModule");
        PlatformProvider platformProvider = StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);
        try {
            String[] rs = platformProvider.getAllCompanyRole4Designer();
            for (int i = 0; i < rs.length; i++) {
                roles.add(rs[i]);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return roles;
    }

    @Override
    public JavaCompileInfo compilerSourceCode(String code) throws Exception {
        return CompileHelper.compile(code);
    }

    /**
     * Looks in the lib folder under the env root.
     */
    private void collectJarsFromLib(String startsWith, Set<String> jars) {
        collectJarsFromFolder(new File(StableUtils.pathJoin(path, "lib")), startsWith, jars);
    }

    /**
     * Looks in the lib folder under the install home.
     */
    private void collectJarsFromInstallLib(String startsWith, Set<String> jars) {
        collectJarsFromFolder(new File(StableUtils.pathJoin(StableUtils.getInstallHome(), "lib")), startsWith, jars);
    }

    /**
     * Adds the absolute path of each .jar whose file name starts with the given prefix. A missing
     * or empty folder adds nothing.
     */
    private void collectJarsFromFolder(File file, String startsWith, Set<String> jars) {
        File[] files = file.listFiles();
        if (ArrayUtils.isNotEmpty(files)) {
            for (File f : files) {
                if (f.getAbsolutePath().endsWith(".jar") && f.getName().startsWith(startsWith)) {
                    jars.add(f.getAbsolutePath());
                }

            }
        }
    }

    /**
     * An unknown service id gives null instead of an error.
     */
    @Override
    public String pluginServiceAction(String serviceID, String act) throws Exception {
        PluginServiceCreator psc = PluginServiceManager.getService(serviceID);
        if (psc == null) {
            return null;
        }
        return psc.serviceAction(act);
    }

    /**
     * An unknown service id is silently ignored.
     */
    @Override
    public void pluginServiceStart(String serviceID) {
        PluginServiceCreator psc = PluginServiceManager.getService(serviceID);
        if (psc == null) {
            return;
        }
        psc.startService();
    }


    /**
     * Computes the share path, then migrates any old reuse folder, and only then lists the folder,
     * so migrated files can be seen in the same call. Only names ending in "reu" are returned, and
     * an absent folder gives an empty array.
     */
    @Override
    public File[] loadREUFile() {
        String sharePath = this.getSharePath();
        compatibleOldPath();
        File shareDir = new File(sharePath);
        if (shareDir.exists() && shareDir.isDirectory()) {
            return shareDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("reu");
                }
            });
        } else {
            return new File[0];
        }
    }

    /**
     * When the old reuse folder under reportlets exists, it is copied into assets and then
     * deleted. An IOException skips the delete, so the old folder is kept for the next attempt.
     */
    private void compatibleOldPath() {
        String oldSharePath = StableUtils.pathJoin(this.path, "reportlets", "FineReport.Reuse");
        File oldDir = new File(oldSharePath);
        if (oldDir.exists() && oldDir.isDirectory()) {
            try {
                IOUtils.copy(oldDir, new File(StableUtils.pathJoin(this.path, "assets")));
                StableUtils.deleteFile(oldDir);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Copies src into the share folder; any failure gives false.
     */
    public boolean installREUFile(File src) {
        try {
            IOUtils.copy(src, new File(getSharePath()));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * An empty name counts as success and deletes nothing.
     */
    @Override
    public boolean removeREUFilesByName(String reuName) {
        if (StringUtils.isEmpty(reuName)) {
            return true;
        }
        File rm = new File(StableUtils.pathJoin(getSharePath(), reuName));
        return StableUtils.deleteFile(rm);
    }

    /**
     * Defaults to a reuse folder under assets in the env root. A plugin ModuleShareProcessor, when
     * present, replaces it entirely.
     */
    @Override
    public String getSharePath() {
        String sharePath = StableUtils.pathJoin(this.getPath(), "assets", "FineReport.Reuse");
        ExtraClassManagerProvider manager = PluginModule.getAgent(PluginModule.ExtraCore);
        if (manager != null) {
            ModuleShareProcessor share = manager.getSingle("ModuleShareProcessor");
            if (share != null) {
                sharePath = share.getShareDir();
            }
        }
        return sharePath;
    }

    @Override
    public boolean isLocalEnv() {
        return true;
    }

    @Override
    public boolean hasPluginServiceStarted(String serviceID) {
        return PluginServiceManager.isServiceStarted(serviceID);
    }

    @Override
    public JSONArray getPluginStatus() {
        return null;
    }

    /**
     * The tip is shown only when the licensed AI operation is supported; otherwise it is empty.
     */
    @Override
    public String getDefaultSolutionTip() {
        return VT4FR.AIOperation.support() ? InterProviderFactory.getProvider().getLocText("FR-Engine_Default-Solution") : "";
    }

    @Override
    public InputStream readLogProperties() throws Exception {
        // Sets the JVM-wide LOG_HOME property to the env path before reading, then returns
        // resources/log4j.properties, or null if that file is absent.
        System.setProperty("LOG_HOME", getPath());
        return this.readResource("log4j.properties");
    }

    /**
     * Uses the current context env's share path, which need not be this env. It writes readme.txt
     * with the localized tip only when the file is missing, so an existing readme is never
     * overwritten. FileWriter uses the platform default charset. Failures are logged at info level
     * and swallowed.
     */
    @Override
    public void checkReadMe() {
        String sharePath = FRContext.getCurrentEnv().getSharePath();
        if (StringUtils.isEmpty(sharePath)) {
            return;
        }
        String readMePath = StableUtils.pathJoin(sharePath, "readme.txt");
        File readMeFile = new File(readMePath);
        if (readMeFile != null && readMeFile.exists()) {
            return;
        }
        BufferedWriter writer = null;
        try {
            StableUtils.makesureFileExist(readMeFile);
            String str = Inter.getLocText("FR-Plugin_Share_Read_Me_Tip");
            writer = new BufferedWriter(new FileWriter(readMeFile));
            writer.write(str);
        } catch (IOException e) {
            FRLogger.getLogger().info("readme.txt create failed");
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                FRLogger.getLogger().info("readme.txt create failed");
            }
        }
    }

    /**
     * Notifies the registered servlet stop listeners that the server is shutting down.
     */
    @Override
    public void doWhenServerShutDown() {
        ServletContext.fireServletStopListener();
    }

}
