package net.fendalix;

import java.util.HashMap;
import java.util.Map;

final class ApnStatManager {
    private static ApnStatManager instance;
    final Store store = new Store();
    private boolean changed;

    /**
     * Lazily created singleton; the static lock keeps two threads from creating separate
     * instances.
     */
    static synchronized ApnStatManager getInstance() {
        if (instance == null) {
            instance = new ApnStatManager();
        }
        return instance;
    }

    synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    static final class Store {
        private final Map<String, String> addresses = new HashMap<>();
        private final Map<String, Long> useTimes = new HashMap<>();

        synchronized void update(String apn, String host, String address) {
            // Keyed by "apn|host", so one host is tracked separately per APN, and the time of the
            // latest update is stored next to it.
            String key = apn + "|" + host;
            addresses.put(key, address);
            useTimes.put(key, System.currentTimeMillis());
        }
    }
}
