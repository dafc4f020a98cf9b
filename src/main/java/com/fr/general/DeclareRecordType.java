package com.fr.general;

/**
 * The kind of operation a template record stands for; its mark is stored in the record's type
 * column.
 */
public enum DeclareRecordType {

    /**
     * The marks are stored in records, so keep each constant's mark unchanged.
     */
    EXECUTE((short) 0),
    ACCESS_NO_EXECUTE((short) 1),
    EXPORT((short) 2),
    PRINT((short) 3);

    private final short typeMark;

    DeclareRecordType(short typeMark) {
        this.typeMark = typeMark;
    }

    public short getTypeMark() {
        return typeMark;
    }
}
