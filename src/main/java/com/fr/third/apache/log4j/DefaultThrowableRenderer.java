package com.fr.third.apache.log4j;

import org.apache.log4j.spi.ThrowableRenderer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Default throwable renderer.
 *
 */
public final class DefaultThrowableRenderer implements ThrowableRenderer {

    /**
     * Render throwable into a string array.
     * @param throwable throwable, may not be null.
     * @return rendered throwable.
     */
    public String[] doRender(final Throwable throwable) {
        return render(throwable);
    }

    /**
     * Render throwable into a string array.
     * @param throwable throwable, may not be null.
     * @return rendered throwable.
     */
    public static String[] render(final Throwable throwable) {
    StringWriter sw = new StringWriter();
     PrintWriter pw = new PrintWriter(sw);
	 // A RuntimeException from printStackTrace is swallowed so that whatever was printed still
	 // gets rendered.
	 try {
	   throwable.printStackTrace(pw);
	 } catch(RuntimeException ex) {
	 }
	 // This flush pushes all printed text into sw before it is read.
	 pw.flush();
	 LineNumberReader reader = new LineNumberReader(new StringReader(sw.toString()));
	 ArrayList lines = new ArrayList();
	 try {
	   String line = reader.readLine();
	   while(line != null) {
	     lines.add(line);
	     line = reader.readLine();
	   }
	 } catch(IOException ex) {
	   // The interrupt status is restored because this catch consumes the exception.
	   if (ex instanceof InterruptedIOException) {
	     Thread.currentThread().interrupt();
	   }
	   // The read error becomes the last line rather than propagating.
	   lines.add(ex.toString());
	 }
	 String[] rendition = new String[lines.size()];
	 lines.toArray(rendition);
	 return rendition;
    }
}
