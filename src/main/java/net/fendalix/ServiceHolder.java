/*
 * Creates one shared StatCore lazily on the first request. The getter is synchronized, so
 * concurrent first calls cannot create two instances.
 */
package net.fendalix;

public final class ServiceHolder {
    private static StatCore instance = null;

    public static synchronized StatCore getInstance() {
        if (instance == null) {
            instance = new StatCore();
        }

        return instance;
    }
}
