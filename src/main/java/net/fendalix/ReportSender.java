package net.fendalix;

import java.util.ArrayList;
import java.util.List;

final class ReportSender {
    private static final ReportSender instance = new ReportSender();
    private final List<ReportMessage> pending = new ArrayList<>();

    static ReportSender getInstance() {
        return instance;
    }

    /**
     * Queues the message on the shared instance. Adds are synchronized on the list because
     * ArrayList is not thread-safe on its own.
     */
    static void send(ReportMessage message) {
        synchronized (instance.pending) {
            instance.pending.add(message);
        }
    }
}
