package net.fendalix;

final class ConfigManager {
    /**
     * volatile so that a source set on one thread is seen by others; null until set.
     */
    static volatile ConfigSource source;
    static volatile boolean ready;

    static ConfigSource getSource() {
        return source;
    }
}
