/*
 * Runs an external command, drains its stdout and stderr on two StreamWrapperThread readers, and
 * waits for its exit through a pooled task bounded by a timeout in milliseconds. The result pairs
 * the exit code with the captured stdout. An empty command array, a negative timeout or any
 * exception yields -1 with empty text. Every path after launch ends in closeAll, which cancels the
 * wait, closes both streams, interrupts the readers and destroys the process.
 */
package com.fr.general.process;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class LocalCommandExecutorServiceImpl implements LocalCommandExecutorService{
	/**
	 * With no core threads and a SynchronousQueue, each submitted wait is handed straight to a new
	 * or idle thread rather than queued, and idle threads exit after 3 seconds.
	 */
	static ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            3L, TimeUnit.SECONDS, new SynchronousQueue());
	
	@Override
	public ExecuteResult executeCommand(String[] commands, long timeout) {
		if(ArrayUtils.getLength(commands)==0 || timeout<0){
			return new ExecuteResult(-1,StringUtils.EMPTY);
		}
		Process process = null;;
		InputStream output = null;
		InputStream error = null;
		StreamWrapperThread outThread = null;
		StreamWrapperThread errorThread = null;
		Future<Integer> future = null;
		try {
			if (FRLoggerFactory.getLogger().isLoggable(Level.CONFIG)){
				FRLoggerFactory.getLogger().info(InterProviderFactory.getProvider().getLocText("FR-Base_Get_Machine_Info_Prompt", StringUtils.join(" ", commands)));
			}
			process = Runtime.getRuntime().exec(commands);
		    final Process finalProcess = process;
			// Closing the child's stdin at once lets a command that reads input see end of stream
			// instead of blocking.
			finalProcess.getOutputStream().close();
			output = process.getInputStream();
			// Both streams are drained concurrently, so a full pipe buffer on either one cannot
			// stall the child before waitFor returns.
			outThread = new StreamWrapperThread(output);
			outThread.start();
			error = process.getErrorStream();
			errorThread = new StreamWrapperThread(error);
			errorThread.start();
			Callable<Integer> call = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    finalProcess.waitFor();
                    return finalProcess.exitValue();
                }
            };
			future = pool.submit(call);
			// A timeout of 0 makes get throw unless the task has already finished, which lands in
			// the catch and returns -1.
			int result =(int)future.get(timeout, TimeUnit.MILLISECONDS);
			// getContent blocks until the stdout reader has hit end of stream; stderr is read only
			// to keep its pipe flowing and is discarded.
			return new ExecuteResult(result,outThread.getContent());
		} catch (Exception e) {
			return new ExecuteResult(-1,StringUtils.EMPTY);
		}finally{
			closeAll(future, errorThread,outThread,output,error,process);
		}
	}

    private void closeAll(Future<Integer> future,
    		StreamWrapperThread errorThread, StreamWrapperThread outThread,
    		InputStream output, InputStream error, Process process) {
    	if(future != null){
			try{
				future.cancel(true);
			}catch(Exception e){
			}
		}
		closeThread(output,outThread);
		closeThread(error,errorThread);
		if(process!=null){
			process.destroy();
		}
	}
	
	/**
	 * Closing the stream first is what ends a reader blocked in readLine, since an interrupt alone
	 * does not wake a blocking stream read.
	 */
	private void closeThread(InputStream is,StreamWrapperThread th){
		if(is != null){
			try{
				is.close();
			}catch(IOException io){
			}
			if(th != null && !th.isInterrupted()){
				th.interrupt();
			}
		}
	}

}
