/*
 * Parses range strings such as "a~b" into VersionInterval objects whose contain tests use
 * Version.compareTo. Blank input or a bare "~" accepts any non-blank version. A string without a
 * tilde, or with nothing after it, is a lower bound. A start or end equal to the lowest version
 * turns the range into a one-sided limit, and all bounds are inclusive.
 */
package com.fr.plugin.basic.version;

import com.fr.stable.StringUtils;

public abstract class VersionIntervalFactory {
    private static final String BREAK = "~";
    private static final String BREAK_CN = "～";

    public static VersionInterval create(String versionIntervalStr) {
        if (StringUtils.isBlank(versionIntervalStr)) {
            return new All();
        }
        // A full-width tilde is accepted as the separator too.
        versionIntervalStr = versionIntervalStr.replaceAll(BREAK_CN, BREAK);
        if (!versionIntervalStr.contains(BREAK)) {
            return new FloorLimit(Version.create(versionIntervalStr));
        }

        // split drops trailing empty pieces, so "~" gives no parts and "1.0~" gives one; pieces
        // after the second are ignored.
        String[] parts = versionIntervalStr.split(BREAK);
        if (parts.length == 0) {
            return new All();
        }
        if (parts.length == 1) {
            return new FloorLimit(Version.create(parts[0]));
        }

        Version from = Version.create(parts[0]);
        Version to = Version.create(parts[1]);
        // "~2.0" has an empty start, which becomes "0"; so does any start with no nonzero digit,
        // such as "0.0", making the result an upper limit only.
        if (from.compareTo(Version.getLowest()) == 0) {
            return new UpperLimit(to);
        }
        if (to.compareTo(Version.getLowest()) == 0) {
            return new FloorLimit(from);
        }
        return new Interval(from, to);
    }

    private static abstract class Abstract implements VersionInterval {

        /**
         * String tests go through Version.create, so a blank string is tested as version "0".
         */
        @Override
        public boolean contain(String versionStr) {
            return this.contain(Version.create(versionStr));
        }
    }

    /**
     * 包含任何非空版本
     */
    private static class All implements VersionInterval {

        @Override
        public boolean contain(Version testAble) {
            return testAble != null;
        }

        @Override
        public boolean contain(String versionStr) {
            return StringUtils.isNotBlank(versionStr);
        }
    }

    /**
     * 区间
     */
    private static class Interval extends Abstract {
        private final Version floor;
        private final Version upper;

        private Interval(Version from, Version to) {
            assert from != null;
            assert to != null;
            this.floor = from;
            this.upper = to;
        }

        /**
         * A reversed pair such as "3.0~1.0" builds an interval that contains no version.
         */
        public boolean contain(Version testAble) {
            return testAble != null && this.floor.compareTo(testAble) <= 0 && this.upper.compareTo(testAble) >= 0;
        }
    }

    /**
     * 下限控制, 相当于下限是 floor
     */
    private static class FloorLimit extends Abstract {
        private final Version floor;

        private FloorLimit(Version floor) {
            assert floor != null;
            this.floor = floor;
        }

        public boolean contain(Version testAble) {
            return testAble != null && this.floor.compareTo(testAble) <= 0;
        }
    }

    /**
     * 上限控制, 相当于上限是 upper
     */
    private static class UpperLimit extends Abstract {
        private final Version upper;

        private UpperLimit(Version upper) {
            assert upper != null;
            this.upper = upper;
        }

        public boolean contain(Version testAble) {
            return testAble != null && this.upper.compareTo(testAble) >= 0;
        }
    }
}
