package com.belrazo.meetsdk;

/**
 * The screen-share provider of a meeting; the code here passes it along and calls nothing on it.
 */
public interface ScreenShareProvider {
}
