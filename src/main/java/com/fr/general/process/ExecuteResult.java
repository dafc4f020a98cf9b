/*
 * Holds the exit code and output text of one command run, both fixed at construction. For code 0
 * and output ok, toString prints ExecuteResult[exitCode=0, result=ok].
 */
package com.fr.general.process;

/**
 * The exit code and standard output of a local command.
 */
public class ExecuteResult {

    private final int exitCode;
    private final String result;

    public ExecuteResult(int exitCode, String result) {
        this.exitCode = exitCode;
        this.result = result;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ExecuteResult[exitCode=" + exitCode + ", result=" + result + "]";
    }
}
