/*
 * Each test gets a fresh temp root holding software/WEB-INF and a signed-in LocalEnv registered as
 * the current env in both FRContext and GeneralContext. tearDown clears both and deletes the tree.
 * The tests cover file work under the env path, beans and resources, the app name, keyword search,
 * the share readme, JDBC work on in-memory HSQLDB, and a stored procedure built from its declared
 * parameters. The last test runs a packed ServerEnv with user.home moved under the temp root.
 */
package com.fr.dav;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.DataTestKit;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.core.ServerEnv;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * LocalEnv's jobs through its API, on a WEB-INF folder in a temp dir.
 */
public class LocalEnvTest {

    /**
     * A new temp root for each test, removed in tearDown.
     */
    private File root;
    private LocalEnv env;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("fr-env").toFile();
        File webInf = new File(new File(root, "software"), "WEB-INF");
        webInf.mkdirs();
        // The app name comes from the folder that holds WEB-INF, here "software".
        env = LocalEnv.createEnv(webInf.getAbsolutePath());
        env.signIn();
        // Both registries are global, so tearDown sets them back to null; otherwise later tests
        // would keep an env whose folder has been deleted.
        FRContext.setCurrentEnv(env);
        GeneralContext.setEnvProvider(env);
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(null);
        GeneralContext.setEnvProvider(null);
        deleteAll(root);
    }

    @Test
    public void createsRenamesListsAndDeletesFilesAndFolders() throws Exception {
        assertTrue(env.createFolder("reportlets/sales"));
        assertTrue(env.createFile("reportlets/sales/a.cpt"));
        assertTrue(env.fileExists("reportlets/sales/a.cpt"));
        // The new name comes first and the old one second.
        assertTrue(env.renameFile("reportlets/sales/b.cpt", "reportlets/sales/a.cpt"));
        assertFalse(env.fileExists("reportlets/sales/a.cpt"));
        // This check takes a path relative to reportlets.
        assertTrue(env.isTemplateExist("sales/b.cpt"));

        // Only direct children are listed: the single folder "sales".
        FileNode[] nodes = env.listFile("reportlets");
        assertEquals(1, nodes.length);
        assertEquals("sales", nodes[0].getName());
        assertTrue(nodes[0].isDirectory());
        // Listing from reportlets with true finds b.cpt inside the sales subfolder.
        FileNode[] cpts = env.listCpt("reportlets", true);
        assertEquals(1, cpts.length);
        assertEquals("b.cpt", cpts[0].getName());

        // A folder that still holds a file is deleted with its contents.
        assertTrue(env.deleteFile("reportlets/sales"));
        assertEquals(0, env.listFile("reportlets").length);
    }

    @Test
    public void writesAndReadsBeansAndResources() throws Exception {
        // A missing resource gives null, not an exception.
        assertNull(env.readResource("missing.xml"));
        // The stream must be closed before reading back, or the bytes may not have reached the
        // file.
        OutputStream out = env.writeBean("settings.xml", "resources");
        out.write("<Settings/>".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals("<Settings/>", read(env.readResource("settings.xml")));
        assertEquals("<Settings/>", read(env.readBean("settings.xml", "resources")));
        // Beans in "resources" land in that subfolder of the env path.
        assertTrue(new File(env.getPath(), "resources/settings.xml").isFile());
    }

    @Test
    public void appNameStripsOnlyTheWarSuffix() throws Exception {
        assertEquals("software", env.getAppName());
        // For report.war only the ".war" suffix is dropped, giving "report".
        File war = new File(new File(root, "report.war"), "WEB-INF");
        war.mkdirs();
        assertEquals("report", LocalEnv.createEnv(war.getAbsolutePath()).getAppName());
    }

    @Test
    public void keywordSearchIgnoresCase() throws Exception {
        env.createFolder("reportlets/deep");
        // The title holds "quarterly" in lower case. The search term "Quarterly" still matches it,
        // while y.frm does not.
        write("reportlets/deep/x.cpt", "<Report><Title>quarterly sales</Title></Report>");
        write("reportlets/y.frm", "<Form/>");
        FileNode[] found = env.filterFilesByKeywords("Quarterly");
        assertEquals(1, found.length);
        assertEquals("x.cpt", found[0].getName());
    }

    @Test
    public void readMeHoldsTheWholeText() throws Exception {
        // The readme under the share path must hold the whole localized tip, byte for byte.
        env.checkReadMe();
        File readMe = new File(env.getSharePath(), "readme.txt");
        assertEquals(Inter.getLocText("FR-Plugin_Share_Read_Me_Tip"), new String(Files.readAllBytes(readMe.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void connectsListsTablesAndPreviewsOnHsqldb() throws Exception {
        // nanoTime gives a new in-memory database name on each run, so the table never clashes
        // with one left in the same JVM.
        String jdbcUrl = "jdbc:hsqldb:mem:localenv" + System.nanoTime();
        Connection sql = DriverManager.getConnection(jdbcUrl, "SA", "");
        Statement statement = sql.createStatement();
        statement.execute("CREATE TABLE SALES (ID INT, AMOUNT INT)");
        for (int i = 1; i <= 5; i++) {
            statement.execute("INSERT INTO SALES VALUES (" + i + ", " + i * 10 + ")");
        }
        JDBCDatabaseConnection database = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", jdbcUrl, "SA", "");
        try {
            assertTrue(env.testConnection(database));
            // ifexists=true against a folder that does not exist makes the connect fail, and
            // testConnection reports false.
            assertFalse(env.testConnection(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:/no/such/dir/x;ifexists=true", "SA", "")));

            Set<String> tables = new HashSet<String>();
            for (TableProcedure table : env.getTableProcedure(database, "TABLE", "PUBLIC")) {
                tables.add(table.getName());
            }
            assertTrue(tables.toString(), tables.contains("SALES"));

            // The connection is set through reflection on the private "database" field.
            DBTableData tableData = new DBTableData();
            Field field = DBTableData.class.getDeclaredField("database");
            field.setAccessible(true);
            field.set(tableData, database);
            tableData.setQuery("SELECT * FROM SALES ORDER BY ID");
            // A row limit of 3 cuts the five inserted rows to three.
            EmbeddedTableData preview = env.previewTableData(tableData, new HashMap(), 3);
            assertEquals(3, preview.createDataModel(null).getRowCount());
            // Previewing leaves the table data's query text unchanged.
            assertEquals("SELECT * FROM SALES ORDER BY ID", tableData.getQuery());
        } finally {
            // SHUTDOWN ends the in-memory database even when an assertion fails.
            statement.execute("SHUTDOWN");
            sql.close();
        }
    }

    @Test
    public void procedureBuiltFromItsDeclaredParametersRuns() throws Exception {
        // Registers "procdb", whose procedure counts staff with salary >= MINBAL and returns the
        // count in N.
        DatasourceManager.getProviderInstance().putConnection("procdb", DataTestKit.hsql("procedure",
                "CREATE TABLE staff (id INT, salary DECIMAL(10,2))",
                "INSERT INTO staff VALUES (1, 5000), (2, 3000), (3, 4000), (4, 3500.25)",
                "CREATE PROCEDURE COUNT_RICH(IN MINBAL DECIMAL(10,2), OUT N INT) READS SQL DATA "
                        + "BEGIN ATOMIC SET N = (SELECT COUNT(*) FROM staff WHERE salary >= MINBAL); END"));
        // The declared parameters come from database metadata; the first is MINBAL as DECIMAL.
        final StoreProcedureParameter[] declared = env.getStoreProcedureDeclarationParameters("procdb", "PUBLIC", "COUNT_RICH");
        assertEquals(Types.DECIMAL, declared[0].getType());
        // Writes StoreProcedure XML by hand from the declared parameters, then reads it back as
        // table data.
        String xml = DataTestKit.xml(new Consumer<XMLPrintWriter>() {
            public void accept(XMLPrintWriter pw) {
                pw.startTAG("TableData").attr("class", StoreProcedure.class.getName());
                TableDataXmlUtils.writeXMLConnection(pw, new NameDatabaseConnection("procdb"));
                pw.startTAG("Query").textNode("COUNT_RICH").end().startTAG("StoreParameters");
                for (StoreProcedureParameter p : declared) {
                    pw.startTAG("StoreProcedureParameter");
                    p.writeXML(pw);
                    pw.end();
                }
                pw.end().end();
            }
        });
        StoreProcedure procedure = (StoreProcedure) TableDataXmlUtils.readXMLTableData(DataTestKit.reader(xml));
        // MINBAL 3500.25 admits 5000, 4000 and 3500.25 but not 3000, so N is 3.
        ProcedureDataModel[] results = env.previewProcedureDataModel(procedure, Collections.singletonMap("MINBAL", 3500.25), 10);
        assertEquals(1, results.length);
        // The single OUT parameter N comes back as one model named after it.
        assertEquals("N", results[0].getName());
        assertEquals(3, results[0].getValueAt(0, 0));
    }

    @Test
    public void packedServerEnvPrefersTheLocalCopyOfResourceXml() throws Exception {
        // user.home is moved under the temp root so the packed env's working copy lands there;
        // finally restores it.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", root.getAbsolutePath());
        try {
            MockServletContext war = new MockServletContext() {
                // A null real path is what makes ServerEnv treat the war as packed.
                public String getRealPath(String path) {
                    return null;
                }

                // Only resources/config.xml exists in the war, with the content "war".
                public InputStream getResourceAsStream(String path) {
                    return "/WEB-INF/resources/config.xml".equals(path)
                            ? new ByteArrayInputStream("war".getBytes(StandardCharsets.UTF_8)) : null;
                }
            };
            ServerEnv server = new ServerEnv(war);
            assertTrue(server.isPackDeploy());
            assertTrue(server.getPath().startsWith(root.getAbsolutePath()));
            // The first read falls back to the war copy; after the write, the local copy wins.
            assertEquals("war", read(server.readBean("config.xml", "resources")));
            OutputStream out = server.writeBean("config.xml", "resources");
            out.write("edited".getBytes(StandardCharsets.UTF_8));
            out.close();
            assertEquals("edited", read(server.readBean("config.xml", "resources")));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    private void write(String path, String text) throws Exception {
        Files.write(new File(env.getPath(), path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One read of up to 4096 bytes, enough for these short texts. At end of stream n is -1, which
     * Math.max turns into an empty string.
     */
    private static String read(InputStream in) throws Exception {
        try {
            byte[] bytes = new byte[4096];
            int n = in.read(bytes);
            return new String(Arrays.copyOf(bytes, Math.max(n, 0)), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Children go first, because File.delete does not remove a folder that still has entries.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
