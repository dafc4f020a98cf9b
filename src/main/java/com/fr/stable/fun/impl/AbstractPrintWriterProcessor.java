package com.fr.stable.fun.impl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Creates the writer a response is written with, in a given charset.
 */
public abstract class AbstractPrintWriterProcessor {

    /**
     * The writer must encode the text in the given charset.
     */
    public abstract PrintWriter createPrintWriter(HttpServletResponse response, String charset) throws IOException;
}
