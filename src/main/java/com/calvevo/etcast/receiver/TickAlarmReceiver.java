/*
 * Turns each alarm broadcast into a TICK start command for OnlineService, but only when
 * NetworkUtil reports a connection; with no network the tick is dropped.
 */
package com.calvevo.etcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.util2.NetworkUtil;

/**
 * 闹钟接收器
 *
 */
public class TickAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		if(NetworkUtil.isNetworkConnected(context)){
			Intent serviceIntent=new Intent(context,OnlineService.class);
			serviceIntent.putExtra("CMD","TICK");
			context.startService(serviceIntent);
		}
	}
}
