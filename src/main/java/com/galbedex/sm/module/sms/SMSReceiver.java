/*
 * Listens for incoming SMS broadcasts, rebuilds each message from its PDU bytes and hands it to
 * SMSSDK, which reports any verification code it finds to the caller's listener through an inner
 * adapter.
 */
package com.galbedex.sm.module.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

public class SMSReceiver extends BroadcastReceiver
{
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	private SMSVerifyCodeReadListener listener;
	private SMSSDK.VerifyCodeReadListener baseLisetener;
	
	public SMSReceiver(SMSVerifyCodeReadListener listener)
	{
		this.listener = listener;
		// Adapter that forwards codes from SMSSDK to the listener passed in here; that listener is
		// read at callback time, so it must not be null by then.
		baseLisetener = new SMSSDK.VerifyCodeReadListener()
		{
			
			@Override
			public void onReadVerifyCode(String code)
			{
				SMSReceiver.this.listener.onVerifyCode(code);
				
			}
		};
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(ACTION_SMS_RECEIVER.equals(intent.getAction()))
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// 从intent中获取一个封装有短信的pdus数据的Object数组。
				Object[] objects = (Object[]) bundle.get("pdus");
				// 用来存储短信内容
				SmsMessage smsMessages[] = new SmsMessage[objects.length];
				// Each pdus entry is cast to a byte array and decoded on its own.
				for (int i = 0; i < objects.length; i++)
				{
					byte[] bs = (byte[]) objects[i];
					smsMessages[i] = SmsMessage.createFromPdu(bs);
				}
				for (SmsMessage message : smsMessages)
				{
					// Entries that createFromPdu could not decode are skipped.
					if(message != null)
					{
						SMSSDK.readVerificationCode(message, baseLisetener);
					}
				}
			}
		}
	}

	public interface SMSVerifyCodeReadListener
	{
		public void onVerifyCode(String code);
	}
}
