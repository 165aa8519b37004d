package com.belrazo.meetsdk;

/**
 * A video track of the meeting SDK; the code here passes it along and calls nothing on it.
 */
public interface VideoTrack {
}
