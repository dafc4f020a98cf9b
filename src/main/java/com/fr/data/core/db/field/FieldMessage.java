/*
 * Value object describing one table column, filled once through the constructor and exposed only
 * through getters. The type is a name string, not a java.sql.Types code.
 * Dialect.getTableFieldsMessage returns lists of these objects.
 */
package com.fr.data.core.db.field;

/**
 * 表中一个字段的说明: 名字, 类型名, 长度, 可否为空与注释.
 */
public class FieldMessage {

    private String fieldName;
    private String fieldType;
    private int fieldSize;
    private boolean nullable;
    private String remark;

    public FieldMessage(String fieldName, String fieldType, int fieldSize, boolean nullable, String remark) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldSize = fieldSize;
        this.nullable = nullable;
        this.remark = remark;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getRemark() {
        return remark;
    }
}
