/*
 * Launches the btrace tool against the running JVM and buffers its output for polling. start hands
 * the launch to a single-thread pool. Two TraceThreads then feed stdout and stderr lines into one
 * shared queue, and take drains that queue. stop clears the buffer and destroys the process.
 */
package com.fr.trace;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs a btrace script against this JVM and buffers its output lines.
 */
public class Trace {
    /**
     * Set as soon as the launch task is submitted, so a repeated start returns early even while
     * the launch is still pending.
     */
    private boolean running;
    private Process process;
    private String fileName;
    /**
     * Written by both reader threads and read by take, so lines from stdout and stderr interleave
     * in arrival order.
     */
    private BlockingQueue<String> messageQueue;

    public Trace(String fileName){
        running = false;
        process = null;
        this.fileName = null;
        messageQueue = new LinkedBlockingQueue<String>();
        this.fileName = fileName;
    }

    private String getJvmPid(){
        // On JVMs whose runtime name has the form pid@host, this keeps the part before '@'; for
        // example "4321@box" gives "4321".
        return ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
    }

    public void start() throws IOException {
        if (running){
            return;
        }
        // Shut down once the task is submitted, so the pool thread ends after the launch.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        threadPool.submit(new Runnable() {
            public void run() {
                String envPath = StableUtils.getEnvPath();
                String btracePath = StableUtils.pathJoin(envPath, "assist","btrace");
                File dir = new File(btracePath);
                String scriptPath = StableUtils.pathJoin(btracePath,"scripts",fileName);
                String pid = getJvmPid();
                ProcessBuilder build = new ProcessBuilder("./bin/btrace",pid,scriptPath);
                build.directory(dir);
                try {
                    // This is assigned on the pool thread; if stop runs before this point, it
                    // finds null and destroys nothing.
                    process = build.start();
                } catch (IOException e){
                    FRLoggerFactory.getLogger().error(e.getMessage(),e);
                    // After a launch failure no reader threads exist, so take only ever times out,
                    // yet running stays true.
                    return;
                }
                new TraceThread(process.getInputStream(), new Action() {
                    public void post(String message) {
                        // The queue is unbounded, so offer does not drop lines.
                        messageQueue.offer(message);
                    }
                }).start();
                new TraceThread(process.getErrorStream(), new Action() {
                    public void post(String message) {
                        messageQueue.offer(message);
                    }
                }).start();
            }
        });
        threadPool.shutdown();
        running = true;
    }

    public void stop(){
        running = false;
        // Dropping buffered lines means a later take cannot return output from before the stop.
        messageQueue.clear();
        if (process != null){
            process.destroy();
        }
    }

    public String take() throws InterruptedException {
        // Waits at most five seconds and returns null if no line arrived in that time.
        return messageQueue.poll(5,TimeUnit.SECONDS);
    }
}
