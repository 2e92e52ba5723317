// Stand-in for the Getui push SDK, which no registry serves: there is no push service, so no client id is given (null) and tags are not sent anywhere.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager s_instance = new PushManager();

    public static PushManager getInstance() {
        return s_instance;
    }

    public void initialize(Context context) {
    }

    public String getClientid(Context context) {
        return null;
    }

    public void setTag(Context context, Tag[] tags) {
    }
}
