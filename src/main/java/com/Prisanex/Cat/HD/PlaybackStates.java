/*
 * Wraps a package-private enum of four playback states in a final class.
 */
package com.Prisanex.Cat.HD;

public final class PlaybackStates {
    enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
