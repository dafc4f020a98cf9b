package com.fr.data.core.db.dml;

/**
 * SQL语句所作用的表.
 */
public class Table {

    private String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The bare name as given to the constructor, which may be null.
     */
    public String toString() {
        return name;
    }
}
