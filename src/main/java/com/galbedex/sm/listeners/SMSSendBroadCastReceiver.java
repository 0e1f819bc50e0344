/*
 * Turns the result code of an SMS send broadcast into a 1 or 0 flag and broadcasts it again.
 * "SENT_SMS_ACTION" becomes "com.submito.resufe" with isSendSuccess, and "ASK_SENT_SMS_ACTION"
 * becomes "com.ask.sf" with isSuccessToSend. Only Activity.RESULT_OK gives 1, every other code
 * gives 0, and other actions send nothing.
 */
package com.galbedex.sm.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SMSSendBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// The result code the sender of this broadcast set, such as SmsManager's status for a
		// sent-message PendingIntent.
		int isSuccess = this.getResultCode();

		if (action.equals("SENT_SMS_ACTION")) {

			Intent i = new Intent("com.submito.resufe");

			switch (isSuccess) {
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				i.putExtra("isSendSuccess", 0);
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				i.putExtra("isSendSuccess", 0);
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				i.putExtra("isSendSuccess", 0);
				break;
			case Activity.RESULT_OK:
				i.putExtra("isSendSuccess", 1);
				break;
			default:
				i.putExtra("isSendSuccess", 0);
				break;
			}
			context.sendBroadcast(i);

		} else if (action.equals("ASK_SENT_SMS_ACTION")) {

			Intent intent1 = new Intent("com.ask.sf");

			switch (isSuccess) {
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				intent1.putExtra("isSuccessToSend", 0);
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				intent1.putExtra("isSuccessToSend", 0);
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				intent1.putExtra("isSuccessToSend", 0);
				break;
			case Activity.RESULT_OK:
				intent1.putExtra("isSuccessToSend", 1);
				break;
			default:
				intent1.putExtra("isSuccessToSend", 0);
				break;
			}
			context.sendBroadcast(intent1);

		}

	}

}
