/*
 * Holds one foreign-key definition: columns of this table, the referenced table and its columns,
 * and whether deletes cascade.
 */
package com.fr.data.dao;

/**
 * 外键: 本表的字段引用另一表的主键字段.
 */
public class ForeignKey {

    /**
     * Paired by position with referenceColumns; both arrays are stored as given.
     */
    private String[] columns;
    private String referenceTable;
    private String[] referenceColumns;
    private boolean cascadeDelete;

    public ForeignKey(String[] columns, String referenceTable, String[] referenceColumns, boolean cascadeDelete) {
        this.columns = columns;
        this.referenceTable = referenceTable;
        this.referenceColumns = referenceColumns;
        this.cascadeDelete = cascadeDelete;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getReferenceTable() {
        return referenceTable;
    }

    public String[] getReferenceColumns() {
        return referenceColumns;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }
}
