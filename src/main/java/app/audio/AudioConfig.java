/*
 * Holds process-wide audio settings and shared state as static fields: fixed format constants of
 * 44100 Hz, 16-bit samples and two channels, mutable values for opening a recorder, and flags,
 * counters and containers shared by all users.
 */
package app.audio;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AudioConfig {
    public static final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    static {
        new ConcurrentLinkedQueue();
    }

    /**
     * sampleRate copies this once at class load; assigning sampleRate later leaves the constant
     * unchanged.
     */
    public static final int SAMPLE_RATE = 44100;    // Hz
    public static final int BIT_DEPTH = 16;
    public static final int CHANNELS = 2;

    /** What AudioRecord is opened with: the rate, channels and bit depth above. */
    public static int sampleRate = SAMPLE_RATE;
    public static int channelConfig = android.media.AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;

    public static boolean isRunning = false;

    public static final ArrayList buffers = new ArrayList();

    public static boolean isMuted = false;

    public static int index = 0;

    public static int mode = 1;

    public static int[] channelMap = {1, 0};

    public static int volume = 1;
}
