/*
 * Runs the follow-up work for one ProbeTarget on a worker thread, in two independent stages. The
 * first stage resolves a non-IP host to an address on port 80, may downgrade a low result code to
 * -17 after a reachability check, and records a successful host and address against the current
 * APN in ApnStatManager. The second stage, taken only when reporting is enabled, applies the
 * configured sampling rate for the result code and, if the probe is kept, copies device, network
 * and probe fields into a ReportMessage for ReportSender. Each stage swallows its own exceptions,
 * so a failure in one does not stop the other.
 */
package net.fendalix;

import android.text.TextUtils;

import java.net.InetAddress;

public final class ReportTask implements Runnable {
    private ProbeTarget request;

    public ReportTask(ProbeTarget request) {
        this.request = request;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used to
     * create a thread, starting the thread causes the object's <code>run</code>
     * method to be called in that separately executing thread.
     * <p/>
     * The general contract of the method <code>run</code> is that it may take
     * any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public final void run() {
        try {
            // Only hosts that are not already IP literals are resolved; the resolved IP replaces
            // request.ip, and the target address becomes that IP on port 80.
            if (request != null && !request.hostIsIp) {
                InetAddress inetAddr = InetAddress.getByName(request.host);
                request.ip = inetAddr.getHostAddress();
                request.address = new ProbeSocket(request.ip, 80);
            }

            // A result code of -10 or below becomes -17 when the reachability check on the fixed
            // domain fails, and codes from -9 up are left as they are.
            if (request.resultCode < -9 && !DomainChecker.isReachable("info.example")) {
                request.resultCode = -17;
            }
            // Only a zero result whose address does not match the detail string updates the APN
            // statistics.
            if (request.resultCode == 0
                    && !(request.address != null && request.address.matches(request.detail))
                    && request != null) {
                ApnStatManager apnStatManager = ApnStatManager.getInstance();
                String host = request.host;
                ProbeSocket socket = request.address;

                String apnName = NetworkInfo.getApnName();
                // An empty or "unknown" APN name is only logged, which keeps unnamed networks out
                // of the store.
                if (TextUtils.isEmpty(apnName) || apnName.equals("unknown")) {
                    String message = "updateApnUserTime... failed with apnName:" + apnName;
                    Logger.warn();
                } else {
                    apnStatManager.store.update(apnName, host, socket.getAddress());
                    // The store is flagged as changed after the update, so ApnStatManager can tell
                    // that new data exists.
                    apnStatManager.setChanged(true);
                    String message = "updateApnUseTime... apnName:" + apnName;
                    Logger.debug();
                }
            }
        } catch (Exception e1) {
            ;
        }

        // This block is separate from the first one, so reporting still runs if the DNS lookup or
        // the APN update threw.
        try {
            if (request.reportEnabled) {
                ProbeTarget target = this.request;
                boolean ret = true;
                ConfigSource configSource = ConfigManager.getSource();
                if (configSource != null) {
                    ParamMap paramMap = configSource.getSampling();
                    if (paramMap != null && paramMap.sampleRates != null) {
                        // The int result code is boxed to an Integer, which matches the Integer
                        // keys that ParamMap decodes.
                        Byte percent = (Byte) paramMap.sampleRates.get(target.resultCode);
                        if (percent == null) {
                            // The (byte) cast keeps only the low 8 bits, so a default of 200
                            // becomes -56, and every draw would then exceed it.
                            percent = Byte.valueOf((byte) paramMap.defaultSampleRate);
                        }
                        if (target != null) {
                            // The rate actually used is stored on the target, so the report can
                            // carry it in sampleRate.
                            target.sampleRate = percent.byteValue();
                        }
                        // Math.random() * 100 lies in [0, 100), so a rate of 30 keeps a draw of
                        // 12.5 and drops 45.2, and a rate of 100 keeps every draw.
                        double sampleNum = Math.random() * 100.0;
                        if (sampleNum > percent.floatValue()) {
                            ret = false;
                        }
                    }
                }
                boolean succ = ret;
                if (!succ) ;
                else {
                    ProbeTarget target1 = this.request;
                    ReportMessage message = new ReportMessage();
                    message.deviceId = DeviceInfo.getDeviceId();
                    message.model = DeviceInfo.getModel();
                    message.osVersion = DeviceInfo.getOsVersion();
                    message.appVersion = DeviceInfo.getAppVersion();
                    message.sdkVersion = DeviceInfo.getSdkVersion();
                    message.networkType = NetworkInfo.getNetworkType();
                    // Network type 1 sends the name from getApnName as wifiName, and any other
                    // type sends it as apnName.
                    if (message.networkType == 1) {
                        message.wifiName = NetworkInfo.getApnName();
                    } else {
                        message.apnName = NetworkInfo.getApnName();
                    }
                    message.operator = NetworkInfo.getOperator();
                    message.roaming = (byte) (NetworkInfo.isRoaming() ? 1 : 0);
                    if (target1 != null) {
                        message.host = target1.host;
                        // Appending to "" turns a null address into the text "null" instead of
                        // leaving the field null.
                        message.address = (new StringBuilder()).append("").append(target1.address).toString();
                        message.resultCode = target1.resultCode;
                        message.totalTime = target1.totalTime;
                        message.startTime = target1.startTime;
                        message.dnsTime = target1.dnsTime;
                        message.connectTime = target1.connectTime;
                        message.sendTime = target1.sendTime;
                        message.receiveTime = target1.receiveTime;
                        message.retryCount = target1.retryCount;
                        message.redirectCount = target1.redirectCount;
                        message.contentLength = target1.contentLength;
                        message.contentType = target1.contentType;
                        message.path = target1.path;
                        message.statusCode = target1.statusCode;
                        message.method = target1.method;
                        message.redirectCount = target1.redirectCount;
                        message.proxyHost = target1.proxyHost;
                        message.ip = target1.ip;
                        message.requestId = target1.requestId;
                        // The byte rate is widened to int and turned into decimal text, so 30
                        // becomes "30".
                        message.sampleRate = (new StringBuilder()).append("").append((int) target1.sampleRate).toString();
                        message.errorMessage = target1.errorMessage;
                        // These flags are inverted: dnsLookup is 1 when the host was not an IP,
                        // and uncached is 1 when the target was not cached.
                        message.dnsLookup = (byte) (target1.hostIsIp ? 0 : 1);
                        message.uncached = (byte) (target1.cached ? 0 : 1);
                        message.configReady = (byte) (ConfigManager.ready ? 1 : 0);
                        message.retried = (byte) (target1.retried ? 1 : 0);
                        message.secure = (byte) (target1.secure ? 1 : 0);
                        message.apnType = target1.apnType;
                        message.detail = (new StringBuilder()).append("").append(target1.detail).toString();
                        message.clientIp = target1.clientIp;
                    }
                    // The message is sent only when ReportSender.getInstance() returns a non-null
                    // value.
                    if (ReportSender.getInstance() != null) {
                        ReportSender.getInstance();
                        ReportSender.send(message);
                    }

                    Logger.debug();
                }
            }
        } catch (Exception e2) {
            ;
        }
    }
}
