/*
 * Opens MainActivity from a broadcast. NEW_TASK is needed because the receiver's context is not an
 * activity, and REORDER_TO_FRONT raises an existing instance instead of stacking another.
 */
package com.solmetec.apps.qqxbook.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetec.apps.qqxbook.MainActivity;

/**
 * A tap on the playback notification brings the main screen forward.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(main);
    }
}
