/*
 * Holds a version string and orders versions numerically by their dot-separated parts. The string
 * is parsed into an int array on the first compareTo, and the result is cached on the instance.
 * Equality and hashing use the raw string instead, so "1.0" and "1" compare as 0 yet are not
 * equal. Shared constants give the lowest version "0", the running product version, and 8.0.
 */
package com.fr.plugin.basic.version;

import com.fr.stable.AssistUtils;
import com.fr.stable.ProductConstantsBase;
import com.fr.stable.StringUtils;

public class Version {

    /**
     * 默认的最低版本号.
     */
    private static final String LOW_VERSION_STR = "0";
    private static final Version LOWEST = create(LOW_VERSION_STR);
    private static final Version CURRENT_ENV = create(ProductConstantsBase.MAIN_VERSION);
    private static final Version ENV_8 = create("8.0");

    private final String versionStr;

    private int[] parsedVersion;

    public static Version create(String versionStr) {
        return new Version(versionStr);
    }

    private Version(String versionStr) {
        // Blank input becomes "0", the value getLowest holds.
        if (StringUtils.isBlank(versionStr)) {
            versionStr = LOW_VERSION_STR;
        }
        this.versionStr = versionStr;
    }

    public static Version currentEnvVersion() {
        return CURRENT_ENV;
    }

    public static Version getLowest() {
        return LOWEST;
    }

    public static Version getEnvVersion8() {
        return ENV_8;
    }

    public String getVersionStr() {
        return this.versionStr;
    }

    public int compareTo(Version other) {
        this.parseVersion();
        other.parseVersion();

        int[] thisParts = this.parsedVersion;
        int[] otherParts = other.parsedVersion;

        return compareTo(thisParts, otherParts);
    }

    /**
     * Compares part by part and returns the first difference itself, not just its sign. Parts are
     * never negative, so the subtraction cannot overflow. Extra trailing parts matter only when
     * nonzero: [8,0] vs [8,0,0] gives 0, [8,0,1] vs [8,0] gives 1, and [8,0] vs [8,0,0,1] gives
     * -1.
     */
    private static int compareTo(int[] thisParts, int[] otherParts) {
        int result = 0;
        int i;
        for (i = 0; i < thisParts.length; i++) {
            if (i >= otherParts.length) {
                if (thisParts[i] != 0) {
                    result = 1;
                    break;
                }
                continue;
            }
            int thisPart = thisParts[i];
            int otherPart = otherParts[i];
            int diff = thisPart - otherPart;
            if (diff != 0) {
                result = diff;
                break;
            }
        }

        if (result == 0 && otherParts.length > thisParts.length) {
            boolean allPartsAreZero = true;
            for (; i < otherParts.length; i++) {
                if (otherParts[i] != 0) {
                    allPartsAreZero = false;
                    break;
                }
            }
            if (allPartsAreZero) {
                return 0;
            }
            return -1;
        }

        return result;
    }

    private void parseVersion() {
        if (this.parsedVersion == null) {
            synchronized (this) {
                if (this.parsedVersion == null) {
                    this.executeParseVersion();
                }
            }
        }
    }

    /**
     * Keeps digits, turns '.' into a split marker and drops everything else, so letters between
     * digits merge them: "10.0-beta2" becomes "10-02", i.e. [10, 2]. Empty pieces count as 0, so
     * "1..2" gives [1, 0, 2], and trailing dots vanish in split. A string with no digits becomes
     * [0], and a part too large for int becomes Integer.MAX_VALUE.
     */
    private void executeParseVersion() {
        StringBuilder processBuilder = new StringBuilder();
        // 只保留数字, 把 '.' 换成 '-' 方便 split, 其他字符丢弃
        for (int i = 0; i < this.versionStr.length(); i++) {
            char ch = this.versionStr.charAt(i);
            if (java.lang.Character.isDigit(ch)) {
                processBuilder.append(ch);
            } else if (ch == '.') {
                processBuilder.append("-");
            }
        }

        String[] partArray = processBuilder.toString().split("-");
        int[] parsedVersion = new int[partArray.length];
        for (int i = 0; i < partArray.length; i++) {
            String part = partArray[i];
            try {
                if (StringUtils.isBlank(part)) {
                    parsedVersion[i] = 0;
                } else {
                    parsedVersion[i] = Integer.parseInt(part);
                }
            } catch (NumberFormatException e) {
                parsedVersion[i] = Integer.MAX_VALUE;
            }

        }

        this.parsedVersion = parsedVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Version) {
            Version another = (Version) obj;
            return AssistUtils.equals(this.getVersionStr(), another.getVersionStr());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.versionStr.hashCode();
    }
}
