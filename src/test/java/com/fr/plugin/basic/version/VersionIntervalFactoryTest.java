/*
 * Checks how version range text becomes an interval that answers contain for a version string. An
 * ASCII or full-width tilde splits the lower bound from the upper bound, and either side may be
 * empty. A lone version acts as a floor, and empty text accepts a version.
 */
package com.fr.plugin.basic.version;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VersionIntervalFactoryTest {

    @Test
    public void closedRangeIncludesBothEnds() {
        VersionInterval range = VersionIntervalFactory.create("8.0~9.0");
        assertTrue(range.contain("8.0"));
        // "9" counts as inside 8.0~9.0, so the upper bound is inclusive and 9 is compared as equal
        // to 9.0.
        assertTrue(range.contain("9"));
        assertTrue(range.contain("8.5.1"));
        assertFalse(range.contain("7.9"));
        // 9.0.1 falls outside because its extra segment puts it above the bound 9.0.
        assertFalse(range.contain("9.0.1"));
    }

    @Test
    public void openSidesAndFullWidthTilde() {
        assertTrue(VersionIntervalFactory.create("~2.0").contain("1.5"));
        assertFalse(VersionIntervalFactory.create("~2.0").contain("2.1"));
        assertTrue(VersionIntervalFactory.create("0~2.0").contain("0.1"));
        assertTrue(VersionIntervalFactory.create("3.0~").contain("100"));
        assertFalse(VersionIntervalFactory.create("3.0～").contain("2.9"));
        assertTrue(VersionIntervalFactory.create("8.0～9.0").contain("8.2"));
        // Here the upper side, 0, is lower than the lower side, yet the lower bound 2.0 itself is
        // still contained.
        assertTrue(VersionIntervalFactory.create("2.0~0").contain("2.0"));
    }

    @Test
    public void singleVersionIsAFloorAndBlankTakesAnyVersion() {
        assertTrue(VersionIntervalFactory.create("8.0").contain("10"));
        assertFalse(VersionIntervalFactory.create("8.0").contain("7"));
        // Empty text accepts "1", but text made of a single space does not accept an empty version
        // string.
        assertTrue(VersionIntervalFactory.create("").contain("1"));
        assertFalse(VersionIntervalFactory.create(" ").contain(""));
        // A null Version is not contained even in a plain closed range.
        assertFalse(VersionIntervalFactory.create("1~2").contain((Version) null));
    }
}
