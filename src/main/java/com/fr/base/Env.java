/*
 * Declares what the program asks of its working environment: signing in and out, template files
 * and folders under the env path, database connections with their schemas, tables and stored
 * procedures, previews of data, resource and bean files, and plugin services. Implementations also
 * read and write themselves as XML through XMLReadable and XMLWriter. FRContext holds the current
 * instance, and AbstractEnv implements the plugin folder part for envs on a folder.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.general.EnvProvider;
import com.fr.json.JSONArray;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.ParameterProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The environment the program works in: the WEB-INF folder with its templates and resources, the
 * data connections, and the plugins. Paths are relative to {@link #getPath()}.
 */
public interface Env extends EnvProvider, XMLReadable, XMLWriter {

    /**
     * The root that the relative paths of the other methods resolve against; AbstractEnv looks for
     * plugins under its plugins folder.
     */
    String getPath();

    String getEnvDescription();

    void signIn() throws Exception;

    boolean signOut() throws Exception;

    boolean isTemplateExist(String filePath) throws Exception;

    void unlockTemplate(String filePath) throws Exception;

    boolean createFolder(String path);

    boolean createFile(String path) throws Exception;

    /**
     * Takes the new name first and the old name second.
     */
    boolean renameFile(String newName, String oldName) throws Exception;

    boolean fileExists(String path);

    boolean fileLocked(String name) throws Exception;

    FileNode[] listFile(String path);

    FileNode[] listReportPathFile(String path) throws Exception;

    FileNode[] listCpt(String path);

    FileNode[] listCpt(String path, boolean includeDir);

    FileNode[] filterFilesByKeywords(String keyword);

    boolean testConnection(Connection database);

    String getUser();

    String[] getTableSchema(Connection con) throws Exception;

    TableProcedure[] getTableProcedure(Connection con, String type, String schema) throws Exception;

    List getProcedures(Connection con, String[] pnames, boolean fromAllSchema, boolean isAll) throws Exception;

    ParameterProvider[] getTableDataParameters(TableData tableData);

    Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure) throws Exception;

    EmbeddedTableData previewTableData(Object object, Map parameterMap, int rowCount) throws Exception;

    /**
     * The same preview as the overload above, with the data source also passed in.
     */
    EmbeddedTableData previewTableData(TableDataSource tableDataSource, Object object, Map parameterMap, int rowCount) throws Exception;

    void openContainerFolder(FileNode node);

    boolean writeResource(XMLFileManagerProvider xmlFileManager) throws Exception;

    boolean writeResource(XMLFileManagerProvider xmlFileManager, String folderName) throws Exception;

    /**
     * readBean and writeBean take the file name before the folder name.
     */
    InputStream readBean(String fileName, String folderName) throws Exception;

    OutputStream writeBean(String fileName, String folderName) throws Exception;

    String[] getColumns(String connectionName, String schemaName, String tableName) throws Exception;

    String getWebReportPath();

    String getProcedureText(String connectionName, String procedureName) throws Exception;

    File[] readPathSvgFiles(String relativePath);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String schema, String procedureName) throws Exception;

    ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map parameterMap, int rowCount);

    String getAppName();

    boolean isOracle(Connection connection) throws Exception;

    boolean hasFileFolderAllow(String ignoreString);

    String getDesignerVersion();

    InputStream getDataSourceInputStream(String fileName) throws Exception;

    void printLogMessage() throws Exception;

    String getUserID();

    void removeNoPrivilegeConnection();

    ArrayList getAllRole4Privilege(boolean withDesign);

    JavaCompileInfo compilerSourceCode(String code) throws Exception;

    String pluginServiceAction(String serviceID, String act) throws Exception;

    void pluginServiceStart(String serviceID);

    File[] loadREUFile();

    boolean removeREUFilesByName(String reuName);

    String getSharePath();

    boolean isLocalEnv();

    boolean hasPluginServiceStarted(String serviceID);

    JSONArray getPluginStatus();

    String getDefaultSolutionTip();

    InputStream readLogProperties() throws Exception;

    void checkReadMe();

    void doWhenServerShutDown();
}
