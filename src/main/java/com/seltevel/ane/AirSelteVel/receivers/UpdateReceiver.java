/*
 * Logs a debug line for each broadcast received and does nothing else with the intent or context.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ane.AirSelteVel.utils.Logger;

public class UpdateReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Logger.d("AirSelteVel", "UpdateReceiver:onReceive");
    }
}
