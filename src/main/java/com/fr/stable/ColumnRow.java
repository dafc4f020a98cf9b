package com.fr.stable;

/**
 * A cell position: column and row, both from 0, written as "A1" for column 0 row 0.
 */
public final class ColumnRow {

    /**
     * The result of valueOf for a text that is no cell reference.
     */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    private final int column;
    private final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * @param text letters then digits, as "B3"; a "$" before either part is allowed ("$B$3")
     * @return the position, or ERROR
     */
    public static ColumnRow valueOf(String text) {
        if (text == null) {
            return ERROR;
        }
        // Every "$" is removed, wherever it stands, so "B$3$" reads like "B3".
        String s = text.trim().replace("$", "");
        int i = 0;
        while (i < s.length() && ((s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') || (s.charAt(i) >= 'a' && s.charAt(i) <= 'z'))) {
            i++;
        }
        int j = i;
        while (j < s.length() && Character.isDigit(s.charAt(j))) {
            j++;
        }
        // Column letters are capped at 4 and row digits at 9, so parseInt below cannot overflow:
        // 999999999 is below Integer.MAX_VALUE. Any character after the digits gives ERROR.
        if (i == 0 || i > 4 || j == i || j != s.length() || j - i > 9) {
            return ERROR;
        }
        int row = Integer.parseInt(s.substring(i));
        // "0" or "000" passes the digit scan, but rows are written from 1.
        if (row < 1) {
            return ERROR;
        }
        // The text is 1-based and the fields are 0-based, so "A1" becomes column 0, row 0.
        return new ColumnRow(StableUtils.convertABCToInt(s.substring(0, i)) - 1, row - 1);
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public String toString() {
        return this == ERROR ? "ERROR" : StableUtils.convertIntToABC(column + 1) + (row + 1);
    }
}
