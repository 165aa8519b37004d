/*
 * Base for a meeting session. It defines the chat, audio, video, screen-share and file-presenting
 * components and the recording states. Its listener reports reconnection, recording, component,
 * participant, session-end and lock changes. PhoneNumberInfo pairs a location with a number, and
 * GhostSession records a queued session by host flag, enqueue time and id.
 */
package com.belrazo.meetsdk;

public abstract class MxSession {
    public static enum ComponentType {
        Chat,
        Audio,
        Video,
        ScreenShare,
        FilePresenting
    };

    public static enum RecordingStatus {
        None,
        Started,
        Paused
    }

    public interface OnSessionEventListener {
        void onSessionStartReconnecting(MxSession session);

        void onSessionReconnected(MxSession session);

        void onSessionReconnectTimeout(MxSession session);

        void onRecordingStatusChanged(MxSession session, RecordingStatus status);

        void onComponentStarted(MxSession session, ComponentType componentType);

        void onParticipantJoined(MxSession session, Participant participant);

        void onParticipantUpdated(MxSession session, Participant participant);

        void onParticipantLeft(MxSession session, Participant participant);

        void onSessionEnded(MxSession session);

        void onSessionLockStateChange(boolean locked);
    }

    /**
     * Not static, so each instance needs an enclosing MxSession, as in session.new
     * PhoneNumberInfo().
     */
    public class PhoneNumberInfo {
        public String location;
        public String number;
    }

    public static class GhostSession {
        public boolean mIsHost;
        public long mEnqueueTime;
        public String mSessionId;

        public GhostSession(boolean isHost, long enqueueTime, String sessionId) {
            mIsHost = isHost;
            mEnqueueTime = enqueueTime;
            mSessionId = sessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GhostSession that = (GhostSession) o;

            if (mIsHost != that.mIsHost) return false;

            return mSessionId != null ? mSessionId.equals(that.mSessionId) : that.mSessionId == null;
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal objects hash alike; a host with a
            // null id hashes to 31 * 1 + 0 = 31.
            int result = (mIsHost ? 1 : 0);
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GhostSession{" +
                    "mIsHost=" + mIsHost +
                    ", mEnqueueTime=" + mEnqueueTime +
                    ", mSessionId='" + mSessionId + '\'' +
                    '}';
        }
    }
}
