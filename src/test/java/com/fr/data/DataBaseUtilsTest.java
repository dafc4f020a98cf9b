/*
 * Checks how DataBaseUtils turns database values into plain Java values. CLOB and Reader contents
 * become Strings. An FRFile of type "image" becomes a decoded BufferedImage, while other files and
 * values that are not files come back unchanged. The CLOB case uses an in-memory HSQLDB.
 */
package com.fr.data;

import com.fr.stable.xml.FRFile;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DataBaseUtilsTest {

    @Test
    public void clobsAndReadersBecomeStrings() throws Exception {
        // d2clob is a named in-memory database that lives only inside this JVM.
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:d2clob", "sa", "");
        try {
            Statement st = conn.createStatement();
            st.execute("CREATE TABLE doc (body CLOB)");
            st.execute("INSERT INTO doc VALUES ('long text')");
            ResultSet rs = st.executeQuery("SELECT body FROM doc");
            rs.next();
            assertEquals("long text", DataBaseUtils.clob2String(rs.getClob(1)));
            // The same CLOB also comes out as its text through resolveOtherValue with these
            // arguments.
            assertEquals("long text", DataBaseUtils.resolveOtherValue(rs.getClob(1), false, true, null, false, null));
            // SHUTDOWN discards the in-memory database before the connection closes, so a later
            // connection to d2clob starts empty.
            st.execute("SHUTDOWN");
        } finally {
            conn.close();
        }
        // A null CLOB yields an empty string, not null.
        assertEquals("", DataBaseUtils.clob2String(null));
        assertEquals("abc", DataBaseUtils.reader2String(new StringReader("abc")));
    }

    @Test
    public void imageFilesBecomeImagesOtherValuesStay() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 3 x 2 PNG so that the bytes can be decoded back into an image.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Object image = DataBaseUtils.resolveFRFileValue(new FRFile("image", png.toByteArray()));
        assertTrue(image instanceof BufferedImage);
        assertEquals(3, ((BufferedImage) image).getWidth());

        FRFile text = new FRFile("txt", "x".getBytes("UTF-8"));
        // The very same FRFile object is returned, not a copy.
        assertSame(text, DataBaseUtils.resolveFRFileValue(text));
        assertEquals("plain", DataBaseUtils.resolveFRFileValue("plain"));
    }
}
