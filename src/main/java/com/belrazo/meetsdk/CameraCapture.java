/*
 * Contract for local camera capture: switching a front or back source on, or the camera off,
 * reports through ApiCallback, and the current source and local video track can be read.
 */
package com.belrazo.meetsdk;

public interface CameraCapture {
    public enum VideoCaptureSource {
        Back(0),
        Front(1);

        private int mValue;

        VideoCaptureSource(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    VideoTrack getLocalVideoTrack();

    VideoCaptureSource getCaptureSource();

    void switchOnCamera(VideoCaptureSource videoCaptureSource, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);
}
