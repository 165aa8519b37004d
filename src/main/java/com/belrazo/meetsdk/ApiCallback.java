package com.belrazo.meetsdk;

/**
 * The callback of a meeting request; the code here passes it along and calls nothing on it.
 */
public interface ApiCallback<T> {
}
