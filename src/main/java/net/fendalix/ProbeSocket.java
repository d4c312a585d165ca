package net.fendalix;

public final class ProbeSocket {
    private final String ip;
    private final int port;

    public ProbeSocket(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getAddress() {
        return ip + ":" + port;
    }

    public boolean matches(String detail) {
        return getAddress().equals(detail);
    }

    @Override
    public String toString() {
        return getAddress();
    }
}
