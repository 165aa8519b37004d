/*
 * Contract for the voice part of a session. Leaving the call, muting and unmuting report through
 * ApiCallback, and isMuted gives the current state. OnVoipEventListener receives connection
 * changes, per-participant quality lists and active speakers.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {

    enum VoipQuality {
        Good(0),
        Medium(1),
        Weak(2),
        Bad(3);

        private int quality;

        VoipQuality(int value) {
            quality = value;
        }

        /**
         * Maps a stored int back to its quality by scanning values, and an unknown number falls
         * back to Good: 2 gives Weak, 7 gives Good. It sits beside the enum's built-in
         * valueOf(String).
         */
        public static VoipQuality valueOf(int index) {
            for (VoipQuality value : values()) {
                if (value.getValue() == index)
                    return value;
            }
            return Good;
        }

        public int getValue() {
            return quality;
        }
    }

    class VoipQualityData {
        public Participant participant;
        public VoipQuality quality;
    }

    interface OnVoipEventListener {
        void onVoipConnecting(VoipProvider voipProvider);
        void onVoipConnected(VoipProvider voipProvider);
        void onVoipDisconnected(VoipProvider voipProvider, SessionError error);
        void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipQualityData> quality);
        void onActiveSpeakers(VoipProvider voipProvider, List<Participant> speakers);
    }
    /**
     * hang up the call.
     */
    void quitVoip(ApiCallback<Void> callback);

    void muteSelf(ApiCallback<Void> callback);
    void unmuteSelf(ApiCallback<Void> callback);

    boolean isMuted();
}
