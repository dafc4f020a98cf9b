/*
 * Runs btrace against this JVM using a script from assist/btrace/scripts under the environment
 * path. The process stdout and stderr go to the given Actions through TraceThreads. The call then
 * blocks until btrace exits.
 */
package com.fr.trace;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class TraceUtils {

    /**
     * Overwritten by every call to trace with a file name, so it refers to the latest launch.
     */
    private static Process process = null;

    public static String getJvmPid(){
        return ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
    }

    public static void trace(){

        Callable<Integer> c = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The random value is computed on a new thread.
                return new Random().nextInt(100);
            }
        };
        final FutureTask<Integer> task = new FutureTask<Integer>(c);
        new Thread(task).start();
    }

    public static int trace(String fileName, Action inputAction, Action errAction) throws Exception{
        String envPath = StableUtils.getEnvPath();
        String btracePath = StableUtils.pathJoin(envPath, "assist","btrace");
        File dir = new File(btracePath);
        String scriptPath = StableUtils.pathJoin(btracePath,"scripts", fileName);
        String jvmPid = getJvmPid();
        // The relative ./bin/btrace resolves against the working directory set on the next line.
        ProcessBuilder build = new ProcessBuilder("./bin/btrace", jvmPid, scriptPath);
        build.directory(dir);
        process = build.start();
        // The readers start before waitFor, so output is drained while the process runs.
        new TraceThread(process.getInputStream(),inputAction).start();
        new TraceThread(process.getErrorStream(),errAction).start();
        // Blocks the caller until btrace exits; exit code 0 is logged as success and anything else
        // as failure, and the code is returned.
        int state = process.waitFor();
        if (state == 0){
            FRLoggerFactory.getLogger().info("trace:btrace start successful!");
        } else {
            FRLoggerFactory.getLogger().error("trace:btrace start failed!");
        }
        return state;
    }
}
