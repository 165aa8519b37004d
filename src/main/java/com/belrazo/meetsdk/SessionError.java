package com.belrazo.meetsdk;

/**
 * The error a session ends with in the meeting SDK; the code here passes it along and calls nothing on it.
 */
public interface SessionError {
}
