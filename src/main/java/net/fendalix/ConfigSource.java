package net.fendalix;

final class ConfigSource {
    /**
     * Set once in the constructor; getSampling returns this same instance.
     */
    private final ParamMap sampling;

    ConfigSource(ParamMap sampling) {
        this.sampling = sampling;
    }

    ParamMap getSampling() {
        return sampling;
    }
}
