/*
 * Tells Dialect.notifyTriggerChange whether a table's trigger was created or dropped.
 */
package com.fr.data.core.db.dialect;

/**
 * 表上的触发器发生的变化.
 */
public enum TriggerAction {
    CREATE, DROP
}
