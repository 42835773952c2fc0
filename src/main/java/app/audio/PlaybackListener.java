/*
 * Receives AudioTrack marker and periodic position callbacks and does nothing on either.
 */
package app.audio;

import android.media.AudioTrack;

public final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    @Override
    public final void onMarkerReached(AudioTrack track) {
    }

    @Override
    public final void onPeriodicNotification(AudioTrack track) {
    }
}
