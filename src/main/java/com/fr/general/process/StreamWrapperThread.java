/*
 * Reads one input stream line by line into a buffer on its own thread, decoding with UTF-8 unless
 * a plugin-supplied encode processor names another charset. getContent blocks until run has
 * finished, then returns the accumulated text.
 */
package com.fr.general.process;

import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.SystemEncodeProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamWrapperThread extends Thread {
	private InputStream is;
	private StringBuilder buf;
	private volatile boolean isStopped = false;

	public StreamWrapperThread(InputStream is) {
		this.is = is;
		this.buf = new StringBuilder();
		this.isStopped = false;
	}

	@Override
	public void run() {
		try {
			String charSet = getCharSet();
			InputStreamReader isreader = new InputStreamReader(is,charSet);
			BufferedReader br = new BufferedReader(isreader);
			String line = null;
			 // Every line gets a trailing newline, so lines a and b come back as a, newline, b,
			 // newline even if the stream had no final newline.
			 while( (line = br.readLine()) != null)
				 buf.append(line + "\n");
		} catch (IOException e) {
			FRLoggerFactory.getLogger().error(e.getMessage());
		}finally{
			// Setting the flag and notifying in finally releases getContent even when reading
			// fails, including an unsupported charset name.
			this.isStopped = true;
			synchronized (this) {
				this.notify();
			}
		}
	}

	private String getCharSet() {
		String charSet = "UTF-8";
		ExtraClassManagerProvider agent = PluginModule.getAgent(PluginModule.ExtraCore);
		if(agent != null){
			// A missing agent or processor leaves the UTF-8 default in place.
			SystemEncodeProcessor encodeProcessor = agent.getSingle("CustomEncodeProcessor");
			if (encodeProcessor != null) {
				charSet = encodeProcessor.getCommandLineEncode();
			}
		}
		
		return charSet;
	}

	public String getContent() {
		// The flag is checked under the lock, so the notify that follows setting it cannot be
		// missed. An interrupt ends the wait and returns whatever has been read so far.
		synchronized (this) {
			while (!this.isStopped) {
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return buf.toString();
	}
}
