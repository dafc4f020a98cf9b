package com.fr.stable;

/**
 * Rewrites the cell references of a formula statement when rows or columns move.
 */
public interface ModColumnRowProvider {

    /**
     * @param statement a formula statement, or the inside of a "${...}"
     * @return the statement with its cell references moved
     */
    String mod_fm_statement(String statement);
}
