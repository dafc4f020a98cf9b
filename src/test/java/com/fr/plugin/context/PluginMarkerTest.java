/*
 * Checks plugin markers, which pair a plugin id with a version and map to and from home folder
 * names of the form plugin-<id>-<version>. It also checks version ordering and reading a plugin
 * view from JSON. Marker comparisons follow the Version ordering checked in the middle of the
 * test. The env-version range in the view decides its compatibility flags.
 */
package com.fr.plugin.context;

import com.fr.json.JSONObject;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.view.PluginView;
import com.fr.plugin.view.PluginViewReader;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PluginMarkerTest {

    @Test
    public void markersVersionsAndStoreViews() throws Exception {
        PluginMarker marker = PluginMarker.parse("plugin-com.test.demo-1.0.2");
        assertEquals("com.test.demo", marker.getPluginID());
        assertEquals("1.0.2", marker.getVersion());
        assertEquals("plugin-com.test.demo-1.0.2", marker.getHomeName());
        assertEquals(marker, PluginMarker.create("com.test.demo", "1.0.2"));
        // Text without the plugin- prefix, or with an empty id, parses to null, and create
        // likewise returns null for a blank id.
        assertNull(PluginMarker.parse("com.test.demo-1.0"));
        assertNull(PluginMarker.parse("plugin--1.0"));
        assertNull(PluginMarker.create(" ", "1.0"));

        PluginMarker newer = PluginMarker.create("com.test.demo", "1.0.10");
        // 1.0.10 is higher than 1.0.2 because segments compare as numbers (10 > 2), not as text.
        assertTrue(newer.isHigherThan(marker));
        assertTrue(marker.isLowerThan(newer));
        assertTrue(marker.notHigherThan(PluginMarker.create("com.test.demo", "1.0.2.0")));
        // Markers with different plugin ids are not ranked against each other, so isHigherThan is
        // false even though the versions differ.
        assertFalse(newer.isHigherThan(PluginMarker.create("com.test.other", "1.0")));

        // compareTo and equals disagree for 1.0 and 1: the ordering treats them as equal, while
        // equals does not.
        assertEquals(0, Version.create("1.0").compareTo(Version.create("1")));
        assertFalse(Version.create("1.0").equals(Version.create("1")));
        // 8.1 is above 8.0.9 because the second segment (1 > 0) decides before the third segment
        // is looked at.
        assertTrue(Version.create("8.1").compareTo(Version.create("8.0.9")) > 0);

        PluginView view = PluginViewReader.readFromJson(new JSONObject(
                "{\"id\":\"com.test.demo\",\"name\":\"Demo\",\"version\":\"2.0\",\"env-version\":\"8.0~9.0\",\"vendor\":\"me\",\"active\":true}"));
        assertEquals("Demo", view.getName());
        assertTrue(view.isActive());
        assertTrue(view.needCompat());
        // supportCurrentFRVersion holds exactly when the running environment version is at most
        // the range's upper bound, 9.0.
        assertEquals(view.supportCurrentFRVersion(), Version.currentEnvVersion().compareTo(Version.create("9.0")) <= 0);
        assertEquals(PluginMarker.create("com.test.demo", "2.0"), PluginMarker.read(view));
        // A single env-version such as 9.0 gives needCompat false, whereas the range 8.0~9.0 above
        // gave true.
        assertFalse(PluginViewReader.readFromJson(new JSONObject("{\"id\":\"x\",\"env-version\":\"9.0\"}")).needCompat());
    }
}
