// Stand-in for the outside update SDK (not served by Maven Central): it records what it was told and does no network work.
package com.excelliance.lbsdk;

import android.app.Application;
import android.content.Context;

public class LebianSdk {

    public static boolean privacyChecked;

    public static int updateQueries;

    public static void setPrivacyChecked(Application application) {
        privacyChecked = true;
    }

    public static void queryUpdate(Context context, Object callback, Object params) {
        updateQueries++;
    }
}
