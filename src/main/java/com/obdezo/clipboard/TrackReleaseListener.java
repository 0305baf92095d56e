/*
 * Releases an AudioTrack when its marker position is reached and ignores periodic notifications.
 */
package com.obdezo.clipboard;

import android.media.AudioTrack;

public final class TrackReleaseListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    @Override
    public final void onPeriodicNotification(AudioTrack track) {}

    @Override
    public final void onMarkerReached(AudioTrack track) {
        track.release();
    }
}
