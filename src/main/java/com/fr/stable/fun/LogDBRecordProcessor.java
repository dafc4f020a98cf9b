package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.sql.Connection;

/**
 * Keeps the log records in a database of the plugin's in place of the embedded one (tag
 * "LogDBRecordProcessor").
 */
public interface LogDBRecordProcessor extends Immutable {

    boolean isEnabled();

    void start();

    /**
     * Shuts the log database down through the connection.
     */
    void showdown(Connection conn) throws Exception;

    /**
     * Driver class, url and account used to connect to the plugin's log database.
     */
    String driver();

    String url();

    String username();

    String password();

    String originalCharset();

    String newCharset();
}
