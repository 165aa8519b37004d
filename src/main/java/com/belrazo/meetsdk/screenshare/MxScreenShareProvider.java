/*
 * Marker interface that adds no members to ScreenShareProvider.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.ScreenShareProvider;

public interface MxScreenShareProvider extends ScreenShareProvider {
}
