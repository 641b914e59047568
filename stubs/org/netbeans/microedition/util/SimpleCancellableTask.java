/*
 * Stand-in for SimpleCancellableTask of the NetBeans MIDP components library, which no registry
 * serves. It holds only the members that HideMe uses.
 */
package org.netbeans.microedition.util;

/**
 * Runs an Executable and records an exception it throws as the failure.
 */
public class SimpleCancellableTask implements CancellableTask {

    private Executable executable;
    private boolean failed = false;
    private String failureMessage = null;

    /**
     * Sets the work that run() does.
     * @param executable the work
     */
    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    /**
     * Runs the executable, recording an exception as the failure.
     */
    public void run() {
        failed = false;
        failureMessage = null;
        try {
            if (executable != null) {
                executable.execute();
            }
        } catch (Exception e) {
            failed = true;
            failureMessage = e.getMessage();
        }
    }

    /**
     * The executable cannot be stopped once it runs.
     * @return always false
     */
    public boolean cancel() {
        return false;
    }

    /**
     * Tells whether the last run threw an exception.
     * @return true if there has been a failure
     */
    public boolean hasFailed() {
        return failed;
    }

    /**
     * Returns the message of the exception of the last run.
     * @return the failure message, or null
     */
    public String getFailureMessage() {
        return failureMessage;
    }
}
