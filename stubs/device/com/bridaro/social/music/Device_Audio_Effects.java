// Stands in for the phone's audio effect engines under Robolectric: its Equalizer (five bands, level range
// -1500..1500 mB, ten presets that set the band levels, as Android's default effect library) and BassBoost
// (strength supported, kept in a short). Robolectric's ShadowAudioEffect answers every unknown parameter with
// a 4-byte zero, which a short-valued parameter cannot take. Registered in src/test/resources/robolectric.properties.
package com.bridaro.social.music;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Answers Equalizer and BassBoost parameter reads from fixed tables in this class rather than from
 * a device's effect engine, so every run sees the same band frequencies, level range and presets.
 * Both engines read the parameter id, and for Equalizer the band or preset index, from the key
 * through ints. They build each answer through value, and a parameter they do not list yields an
 * empty Optional.
 */
public class Device_Audio_Effects {

    static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000}; // milliHertz
    static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
    static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};
    static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    static int[] ints(ByteBuffer key) {
        ByteBuffer buffer = key.duplicate().order(ByteOrder.nativeOrder());
        int[] values = new int[buffer.limit() / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getInt(i * 4);
        }
        return values;
    }

    static Optional<ByteBuffer> value(byte[]... parts) {
        return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(parts)));
    }

    @Implements(Equalizer.class)
    public static class Equalizer_Engine extends ShadowAudioEffect {

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            int[] param = ints(key);
            int band = param.length > 1 ? param[1] : 0;
            switch (param[0]) {
                case Equalizer.PARAM_NUM_BANDS:
                    return value(AudioEffect.shortToByteArray((short) CENTER_FREQUENCIES.length));
                case Equalizer.PARAM_LEVEL_RANGE:
                    return value(AudioEffect.shortToByteArray(MIN_LEVEL), AudioEffect.shortToByteArray(MAX_LEVEL));
                case Equalizer.PARAM_BAND_LEVEL:
                    return value(AudioEffect.shortToByteArray((short) 0));
                case Equalizer.PARAM_CENTER_FREQ:
                    return value(AudioEffect.intToByteArray(CENTER_FREQUENCIES[band]));
                case Equalizer.PARAM_CURRENT_PRESET:
                    return value(AudioEffect.shortToByteArray((short) 0));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return value(AudioEffect.shortToByteArray((short) PRESET_NAMES.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return value(PRESET_NAMES[band].getBytes(StandardCharsets.ISO_8859_1), new byte[1]);
                default:
                    return Optional.empty();
            }
        }

        // a preset sets the bands to its levels; a band set by hand makes the preset custom (-1)
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int status = super.native_setParameter(psize, param, vsize, value);
            int[] key = ints(ByteBuffer.wrap(param, 0, psize).slice());
            if (status == AudioEffect.SUCCESS && key[0] == Equalizer.PARAM_CURRENT_PRESET) {
                short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
                for (int band = 0; band < levels.length; band++) {
                    byte[] bandKey = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                            AudioEffect.intToByteArray(band));
                    super.native_setParameter(bandKey.length, bandKey, 2, AudioEffect.shortToByteArray(levels[band]));
                }
            } else if (status == AudioEffect.SUCCESS && key[0] == Equalizer.PARAM_BAND_LEVEL) {
                byte[] presetKey = AudioEffect.intToByteArray(Equalizer.PARAM_CURRENT_PRESET);
                super.native_setParameter(4, presetKey, 2, AudioEffect.shortToByteArray((short) -1));
            }
            return status;
        }
    }

    @Implements(BassBoost.class)
    public static class BassBoost_Engine extends ShadowAudioEffect {

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            switch (ints(key)[0]) {
                case BassBoost.PARAM_STRENGTH_SUPPORTED:
                    return value(AudioEffect.intToByteArray(1));
                case BassBoost.PARAM_STRENGTH:
                    return value(AudioEffect.shortToByteArray((short) 0));
                default:
                    return Optional.empty();
            }
        }
    }
}
