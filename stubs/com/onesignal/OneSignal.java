/*
 * Plain stand-in for the OneSignal push-messaging service SDK (a service: not rebuilt, nothing is
 * sent or received). startInit(Context).init() does nothing.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}
