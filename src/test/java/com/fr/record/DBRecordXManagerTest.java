/*
 * Tests a recorder that writes SMS, error, print and privilege-tracking records into an embedded
 * log database under the current environment's folder. A background thread does the inserts, so
 * each check polls the table through firstValue until the row appears. The manager is created once
 * against a temporary WEB-INF. One test signs out and into a second environment and expects
 * records to land in that environment's own embed/logdb folder. tearDown fires the servlet stop
 * listeners so that the recorder closes.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.GeneralContext;
import com.fr.general.RecordManager;
import com.fr.general.env.EnvContext;
import com.fr.json.JSONObject;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.web.ServletContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DBRecordXManagerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests and created after the environment is set, so its database starts under
     * the first temporary folder.
     */
    private static RecordManager manager;

    @BeforeClass
    public static void setUp() throws Exception {
        LocalEnv env = new LocalEnv(tmp.newFolder("WEB-INF").getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        // Must come after the environment is set, as the manager places its database under the
        // current environment.
        manager = DBRecordXManager.createManager();
    }

    @AfterClass
    public static void tearDown() {
        // as the servlet's stop does: the recorder closes, and the next start makes its own
        ServletContext.fireServletStopListener();
    }

    /**
     * The writer thread inserts in the background: waits for the row to show.
     */
    public static String firstValue(String sql, String param) throws Exception {
        // Up to 100 attempts with 50 ms pauses between them, so the wait is about five seconds
        // before giving up.
        for (int i = 0; i < 100; i++) {
            // A fresh connection on each attempt, closed in the finally block even when the query
            // throws.
            Connection conn = DBRecordXManager.getDB().createConnection();
            try {
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, param);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Only the first column of the first row, turned into text with
                    // String.valueOf, so a number column such as relationid comes back as "7".
                    return String.valueOf(rs.getObject(1));
                }
            } finally {
                conn.close();
            }
            Thread.sleep(50);
        }
        // null means the row never showed up within the attempts.
        return null;
    }

    @Test
    public void recordsAreWrittenToTheirTablesInTheEmbeddedDB() throws Exception {
        assertTrue(((DBRecordXManager) manager).isOK());
        manager.recordInfo(new SMSRecord("jo", "123", "hello", true, "sent"));
        assertEquals("123", firstValue("SELECT mobile FROM fr_smsrecord WHERE receiver = ?", "jo"));

        ((DBRecordXManager) manager).recordErrorInfo("sales.cpt", (short) 1, "page", "boom", "trace");
        assertEquals("boom", firstValue("SELECT msg FROM fr_errrecord WHERE tname = ?", "sales.cpt"));

        ((DBRecordXManager) manager).recordPrintInfo("jo", "month.cpt", DeclareRecordType.PRINT);
        // The query matches the first argument "jo" against tname, and the print type is stored as
        // the number 3.
        assertEquals("3", firstValue("SELECT type FROM fr_ptrecord WHERE tname = ?", "jo"));

        manager.recordPRIInfo(7, (short) 1, (short) 2, "granted");
        // The relation id 7 is found by the detail text written with it.
        assertEquals("7", firstValue("SELECT relationid FROM fr_pri_track_record WHERE detail = ?", "granted"));
    }

    @Test
    public void anotherEnvRecordsIntoItsOwnLogDB() throws Exception {
        File other = tmp.newFolder("other", "WEB-INF");
        // Sign-out listeners fire before the environment changes and sign-in listeners after it,
        // so the recorder can move to the new folder.
        EnvContext.fireBeforeSignOut();
        LocalEnv env = new LocalEnv(other.getAbsolutePath());
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
        EnvContext.fireAfterSignIn();
        ((DBRecordXManager) manager).recordErrorInfo("other.cpt", (short) 1, "page", "moved", "trace");
        assertEquals("moved", firstValue("SELECT msg FROM fr_errrecord WHERE tname = ?", "other.cpt"));
        // The log database is created under embed/logdb of the new WEB-INF.
        assertTrue(new File(other, "embed" + File.separator + "logdb").isDirectory());
    }

    @Test
    public void functionUsageIsFlushedAsAJSONObject() throws Exception {
        FunctionRecorderManager recorder = FunctionRecorderManager.getInstance();
        recorder.recordFunction(FunctionProcessor.EMAIL.getId());
        // The recorder's text form is a JSON object keyed by function id as a string; the count
        // for EMAIL must be above zero.
        assertTrue(new JSONObject(recorder.toString()).getInt(String.valueOf(FunctionProcessor.EMAIL.getId())) > 0);
    }

    @Test
    public void aRecordWithoutTemplateNameWritesNothing() throws Exception {
        // A template name made only of whitespace yields no insert statement at all.
        assertNull(new PrintRecord(" ", DeclareRecordType.PRINT, new ExecuteInfo("a=1")).createInsert());
    }
}
