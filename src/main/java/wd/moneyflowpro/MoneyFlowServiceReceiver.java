/*
 * On each broadcast it builds a MoneyFlowSrv with the received context and runs MasterService.
 */
package wd.moneyflowpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MoneyFlowServiceReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MoneyFlowSrv service = new MoneyFlowSrv(context);
		service.MasterService();
		
	}
}
