/*
 * Stand-in for Executable of the NetBeans MIDP components library, which no registry serves.
 * It holds only the members that HideMe uses.
 */
package org.netbeans.microedition.util;

/**
 * A piece of work that a SimpleCancellableTask runs.
 */
public interface Executable {

    /**
     * Does the work.
     * @throws Exception when the work fails
     */
    void execute() throws Exception;
}
