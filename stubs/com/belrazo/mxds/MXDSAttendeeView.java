// Stand-in for the screen-share attendee view of the meeting SDK: a plain View.
package com.belrazo.mxds;

import android.content.Context;
import android.view.View;

public class MXDSAttendeeView extends View {
    public MXDSAttendeeView(Context context) {
        super(context);
    }
}
