/*
 * Holds two fixed integer resource identifiers, each inside its own nested constant holder class.
 */
package com.iflytek.domain;

public final class ResourceIds {

    public static final class AdResourceIds {

        public static final int adsring = 2131230720;
    }

    public static final class SpeakerResourceIds {

        public static final int tts_speakers = 2131492868;
    }
}
