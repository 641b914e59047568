/*
 * Stand-in for CancellableTask of the NetBeans MIDP components library, which no registry serves.
 * It holds only the members that HideMe uses.
 */
package org.netbeans.microedition.util;

/**
 * A task that a wait screen runs, and that can tell whether it failed.
 */
public interface CancellableTask extends Runnable {

    /**
     * Asks the task to stop.
     * @return true if the task accepted the request
     */
    boolean cancel();

    /**
     * Tells whether the last run failed.
     * @return true if there has been a failure
     */
    boolean hasFailed();

    /**
     * Returns the message of the last failure.
     * @return the failure message
     */
    String getFailureMessage();
}
