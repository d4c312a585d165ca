package net.fendalix;

/**
 * Declares no members and cannot be subclassed.
 */
public final class StatCore {
}
