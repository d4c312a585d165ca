/*
 * Holds five int counters at optional JCE tags 0 to 4 and an optional ParamMap of sampling rates
 * at tag 5. The ParamMap type sample is created once, on the first read, and is shared by all
 * instances.
 */
package net.fendalix;

public final class NetworkStat extends JceStruct {
    private static ParamMap samplingTemplate;
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
    public ParamMap sampling;

    public NetworkStat() {
        first = 0;
        second = 0;
        third = 0;
        fourth = 0;
        fifth = 0;
        sampling = null;
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Each optional read passes the field's current value, 0 from the constructor, as the
        // default.
        first = jceInputStream.read(first, 0, false);
        second = jceInputStream.read(second, 1, false);
        third = jceInputStream.read(third, 2, false);
        fourth = jceInputStream.read(fourth, 3, false);
        fifth = jceInputStream.read(fifth, 4, false);
        if (samplingTemplate == null) {
            samplingTemplate = new ParamMap();
        }
        // A nested ParamMap is decoded through the shared sample instance, and the result is cast
        // back to ParamMap.
        sampling = (ParamMap) jceInputStream.read(samplingTemplate, 5, false);
    }

    @Override
    public final void writeTo(JceOutputStream jceoutputstream) {
        // All five ints are written every time, including zeros, while sampling is written only
        // when non-null.
        jceoutputstream.write(first, 0);
        jceoutputstream.write(second, 1);
        jceoutputstream.write(third, 2);
        jceoutputstream.write(fourth, 3);
        jceoutputstream.write(fifth, 4);
        if (sampling != null) {
            jceoutputstream.write(sampling, 5);
        }
    }
}
