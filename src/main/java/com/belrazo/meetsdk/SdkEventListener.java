/*
 * Declares no methods; SessionLogListener only holds one.
 */
package com.belrazo.meetsdk;

public interface SdkEventListener {
}
