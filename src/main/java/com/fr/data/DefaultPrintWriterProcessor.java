/*
 * Builds the response writer for a given charset, exposed as one shared instance. It sets the
 * response encoding, adds the charset to the content type when none is named, and wraps the output
 * stream in a buffered writer of that charset; an unsupported charset falls back to a writer in
 * the platform default encoding.
 */
package com.fr.data;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractPrintWriterProcessor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

/**
 * 默认的编码转换方式
 */
public class DefaultPrintWriterProcessor extends AbstractPrintWriterProcessor {
    private static DefaultPrintWriterProcessor instance = new DefaultPrintWriterProcessor();

    public static DefaultPrintWriterProcessor getInstance() {
        return instance;
    }


    @Override
    public PrintWriter createPrintWriter(HttpServletResponse response, String charset) throws IOException {
        PrintWriter pw;
        try {
            try {
                // Failures are swallowed so a container that rejects the encoding still gets a
                // writer.
                response.setCharacterEncoding(charset);
            } catch (Throwable e) {
                //处理不了就算了
            }
            String oldContentType = null;
            try {
                oldContentType = response.getContentType();
            } catch (Throwable e) {
                //没有 content type 就算了
            }

            // For UTF-8, no content type becomes text/html;charset=UTF-8 and text/plain becomes
            // text/plain;charset=UTF-8; a type already naming a charset is left alone even if that
            // charset differs.
            if (StringUtils.isBlank(oldContentType)) {
                response.setContentType("text/html;charset=" + charset);
            } else if (!oldContentType.contains("charset=")) {
                response.setContentType(oldContentType + ";charset=" + charset);
            }
            // The writer is buffered, so output reaches the response only on flush or close.
            pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), charset)));
        } catch (UnsupportedEncodingException e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            pw = new PrintWriter(response.getOutputStream());
        }
        return pw;
    }
}
