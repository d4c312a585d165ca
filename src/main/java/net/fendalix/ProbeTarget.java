package net.fendalix;

/**
 * Mutable holder; fields are read and written directly, with no checks or defaults beyond Java's.
 */
public final class ProbeTarget {
    public boolean hostIsIp;
    public boolean reportEnabled;
    public boolean cached;
    public boolean retried;
    public boolean secure;
    public String host;
    public String ip;
    public ProbeSocket address;
    public int resultCode;
    public byte sampleRate;
    public String detail;
    public long totalTime;
    public long startTime;
    public long dnsTime;
    public long connectTime;
    public long sendTime;
    public long receiveTime;
    public int retryCount;
    public int redirectCount;
    public long contentLength;
    public String contentType;
    public String path;
    public int statusCode;
    public String method;
    public String proxyHost;
    public String requestId;
    public String errorMessage;
    public String apnType;
    public String clientIp;
}
