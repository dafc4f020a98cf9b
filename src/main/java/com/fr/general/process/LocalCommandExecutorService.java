package com.fr.general.process;

/**
 * Runs a command of the local operating system.
 */
public interface LocalCommandExecutorService {

    /**
     * @param commands the program and its arguments
     * @param timeout  how long to wait for the command to end, in milliseconds
     * @return the exit code and standard output; (-1, "") when the command could not run or took
     * longer than the timeout
     */
    ExecuteResult executeCommand(String[] commands, long timeout);
}
