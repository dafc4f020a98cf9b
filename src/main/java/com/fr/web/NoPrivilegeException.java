package com.fr.web;

/**
 * The user may not see the requested page; the privilege vote has already answered the request.
 */
public class NoPrivilegeException extends Exception {

    /**
     * ReportDispatcher catches it and writes nothing further to the response.
     */
    public NoPrivilegeException() {
        super("No privilege");
    }
}
