/*
 * A checked exception that carries only a message, which it passes to Exception.
 */
package net.fendalix;

public final class ReportException extends Exception {
    public ReportException(String msg) {
        super(msg);
    }
}
