/*
 * A thread that reads a stream line by line and passes each line, without its terminator, to an
 * Action.
 */
package com.fr.trace;

import com.fr.log.FRLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TraceThread extends Thread{
    private InputStream inputStream;
    private Action action;

    public TraceThread(InputStream inputStream,Action action){
        this.inputStream = inputStream;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // The reader uses the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader input = new BufferedReader(inputStreamReader);
            String line;
            // Runs until end of stream, which for process output means the process has closed that
            // stream.
            while ((line = input.readLine()) != null) {
                action.post(line);
            }
        } catch (IOException e){
            // A read error is logged and ends the thread; the stream is not closed here.
            FRLoggerFactory.getLogger().error(e.getMessage(),e);
        }
    }
}
