// Stand-in for GrowingIO's analytics agent, which no registry here serves: it records and sends nothing.
package com.growingio.android.sdk.agent;

import android.app.Activity;
import android.content.Intent;

public class VdsAgent {
    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
