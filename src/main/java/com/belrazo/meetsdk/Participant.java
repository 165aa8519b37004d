package com.belrazo.meetsdk;

/**
 * A participant of the meeting SDK; the code here passes it along and calls nothing on it.
 */
public interface Participant {
}
