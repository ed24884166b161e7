/*
 * Starts CMQuickTranslationService on whatever broadcast it receives; the intent's action is not
 * checked, so the manifest filter decides when this runs.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CMQuickTranslationService.class));
    }
}
