package net.fendalix;

import java.net.InetSocketAddress;
import java.net.Socket;

final class DomainChecker {
    static boolean isReachable(String domain) {
        // Port comes from the system property fendalix.checker.port (default 80); connect gives up
        // after 3000 ms, and any error counts as unreachable.
        int port = Integer.getInteger("fendalix.checker.port", 80);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(domain, port), 3000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
