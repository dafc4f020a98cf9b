package com.fr.general;

/**
 * A record that a RecordManager stores (see com.fr.record.Recordable).
 */
public interface Record {
}
