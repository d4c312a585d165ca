/*
 * Holds sampling rates as a map from int keys to byte values at required tag 0, plus a default
 * rate at required tag 1. ReportTask looks up a probe's result code in this map and falls back to
 * the default rate, treating the value as a percentage.
 */
package net.fendalix;

import java.util.HashMap;
import java.util.Map;

public final class ParamMap extends JceStruct {
    private static Map sampleRatesTemplate;
    public Map sampleRates;
    public int defaultSampleRate;

    public ParamMap() {
        sampleRates = null;
        defaultSampleRate = 0;
    }

    @Override
    public final void readFrom(JceInputStream jceinputstream) {
        if (sampleRatesTemplate == null) {
            sampleRatesTemplate = new HashMap();
            // The single Integer key with its Byte value tells the stream to decode keys as ints
            // and values as bytes.
            Byte zero = Byte.valueOf((byte) 0);
            sampleRatesTemplate.put(Integer.valueOf(0), zero);
        }
        sampleRates = (Map) jceinputstream.read(sampleRatesTemplate, 0, true);
        defaultSampleRate = jceinputstream.read(defaultSampleRate, 1, true);
    }

    @Override
    public final void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(sampleRates, 0);
        jceoutputstream.write(defaultSampleRate, 1);
    }
}
