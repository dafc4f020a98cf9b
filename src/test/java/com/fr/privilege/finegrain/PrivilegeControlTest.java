/*
 * Tests two fine-grained privilege controls. A cell control is filled from XML, then checked for
 * hidden roles and for replacement values tied to roles. It is then written out and read back to
 * check that nothing is lost. A widget control answers visibility and disabling according to a
 * boolean flag. A clone of it must keep its own set of invisible roles.
 */
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PrivilegeControlTest {

    /**
     * Fills the given control in place from the XML and returns that same instance, so callers get
     * their concrete subtype back without a cast.
     */
    private static <T extends AbstractPrivilegeControl> T read(String xml, T control) throws Exception {
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(control);
        return control;
    }

    @Test
    public void cellValuesAndHiddenRolesComeFromTheXml() throws Exception {
        CellPrivilegeControl cell = read("<PrivilegeControl><PrivilegeInvisibleRole privilegeInvisibleRole=\"guest\"/>"
                + "<CellPrivilegeRole cellPrivilegeRole=\"a\"><CellNewValue><![CDATA[x]]></CellNewValue></CellPrivilegeRole>"
                + "<CellPrivilegeRole cellPrivilegeRole=\"b\"></CellPrivilegeRole></PrivilegeControl>", new CellPrivilegeControl());
        // One hidden role among those asked is enough: "guest" matches even though "user" does
        // not.
        assertTrue(cell.checkInvisible(new String[]{"user", "guest"}));
        // Roles are tried in the given order; "b" holds no value, so the lookup goes on to "a" and
        // yields "x".
        assertEquals("x", cell.getNewValueFromRole(new String[]{"b", "a"}));
        // a role without a value of its own does not take the one read before it
        assertNull(cell.getNewValueFromRole(new String[]{"b"}));

        // Writing to XML and reading again must keep both the role values and the hidden roles.
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        cell.writeXML(writer);
        writer.flush();
        CellPrivilegeControl again = read(out.toString(), new CellPrivilegeControl());
        assertEquals("x", again.getNewValueFromRole(new String[]{"a"}));
        assertTrue(again.checkInvisible("guest"));
    }

    @Test
    public void widgetDeniesInCompatibleModeAndAllowsOtherwise() throws Exception {
        // The comma-separated attribute gives the two invisible roles x and y.
        WidgetPrivilegeControl widget = read("<PrivilegeControl privilegeInvisibleSet=\"x,y\"/>", new WidgetPrivilegeControl());
        widget.addVisiableRole("a");
        widget.addUnusableRole("b");
        // With the flag true, only the invisible set counts: "y" is in it, and "b" is unusable but
        // not invisible.
        assertTrue(widget.isInvisible(true, new String[]{"y"}));
        assertFalse(widget.isInvisible(true, new String[]{"b"}));
        // With the flag false, the roles added as visible decide: "a" was added and is shown, "b"
        // was not and is hidden.
        assertTrue(widget.isInvisible(false, new String[]{"b"}));
        assertFalse(widget.isInvisible(false, new String[]{"a"}));
        // "b" was added as unusable, so it is disabled whatever the flag.
        assertTrue(widget.isDisable(true, new String[]{"b"}));
        assertTrue(widget.isDisable(false, new String[]{"b"}));

        // Removing "y" from the copy leaves the original's set untouched, so the two sets are
        // separate.
        WidgetPrivilegeControl copy = (WidgetPrivilegeControl) widget.clone();
        copy.removeInvisibleRole("y");
        assertTrue(widget.checkInvisible("y"));
    }
}
