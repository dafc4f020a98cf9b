/*
 * Tests that the server chart pre-style manager saves its named styles and current style to
 * WEB-INF/resources/chartPreStyle.xml, and reads them back after reinit. A missing file must give
 * no styles at all. setUp points GeneralContext and FRContext at one LocalEnv on a temporary
 * WEB-INF, so the manager's file lands in that folder. Both tests share styleFile, and PreStyle
 * gives the manager an XMLable with one colour attribute to save and restore.
 */
package com.fr.base;

import com.fr.dav.LocalEnv;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChartPreStyleServerManagerTest {

    /**
     * A class rule, so the env root and styleFile stay the same for both tests and for setUp.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File styleFile;

    /**
     * A chart style as the designer would store one: an XMLable with a colour.
     */
    public static class PreStyle implements XMLable {
        /**
         * Stays null until readXML meets an Attr child.
         */
        private String color;

        public PreStyle() {
        }

        PreStyle(String color) {
            this.color = color;
        }

        public void readXML(XMLableReader reader) {
            // Only an Attr child node sets the colour; other tags leave it as it was.
            if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
                color = reader.getAttrAsString("color", null);
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            // Writes the single Attr tag that readXML looks for, so a saved style reads back to
            // the same colour.
            writer.startTAG("Attr").attr("color", color).end();
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @BeforeClass
    public static void setUp() {
        File webInf = new File(tmp.getRoot(), "WEB-INF");
        // The resources folder must exist before the manager can write chartPreStyle.xml into it.
        new File(webInf, "resources").mkdirs();
        styleFile = new File(webInf, "resources/chartPreStyle.xml");
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        // Both contexts get the same env, so reads and writes go to the same temporary WEB-INF.
        GeneralContext.setEnvProvider(env);
        FRContext.setCurrentEnv(env);
    }

    /**
     * Copies the names iterator into a list so the order can be compared as a whole.
     */
    private static List<Object> names(ChartPreStyleManagerProvider manager) {
        List<Object> names = new ArrayList<Object>();
        for (Iterator it = manager.names(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }

    @Test
    public void writesAndReadsNamedStyles() throws Exception {
        ChartPreStyleServerManager.reinit();
        ChartPreStyleServerManager manager = ChartPreStyleServerManager.getInstance();
        manager.clearPreStyles();
        manager.putPreStyle("blue", new PreStyle("#0000ff"));
        manager.putPreStyle("red", new PreStyle("#ff0000"));
        // The current style picks the default: after reloading, getDefaultPreStyle must return
        // red's #ff0000.
        manager.setCurrentStyle("red");
        manager.writerPreChartStyle();
        assertTrue(styleFile.exists());

        // reinit drops the in-memory manager, so the provider below holds only what was read from
        // the file.
        ChartPreStyleServerManager.reinit();
        ChartPreStyleManagerProvider read = ChartPreStyleServerManager.getProviderInstance();
        // Names come back in the order they were put: blue, then red.
        assertEquals(Arrays.asList("blue", "red"), names(read));
        assertEquals("red", read.getCurrentStyle());
        assertEquals("#ff0000", ((PreStyle) read.getDefaultPreStyle()).color);
        assertTrue(read.containsName("blue"));
        assertNull(read.getPreStyle("green"));
    }

    @Test
    public void missingFileGivesNoStyles() throws Exception {
        // The other test may have left the file behind, so it is deleted first to make this test
        // independent of order.
        Files.deleteIfExists(styleFile.toPath());
        // readXMLFile returns false when there is no file to read.
        assertFalse(new ChartPreStyleServerManager().readXMLFile());
        ChartPreStyleServerManager.reinit();
        // After reinit with no file there are no names, and the default style is null rather than
        // an error.
        assertFalse(ChartPreStyleServerManager.getProviderInstance().names().hasNext());
        assertNull(ChartPreStyleServerManager.getProviderInstance().getDefaultPreStyle());
    }
}
