/*
 * A started Service that every five seconds computes the device-wide received-byte rate and prints
 * it through a Handler created in onCreate. mRunnable reschedules itself on mHandler and sends a
 * what = 1 message whose arg1 the Handler prints. onStart restarts that loop and onDestroy removes
 * it. mHandler exists only after onCreate has run.
 */
package com.pingan.pavideo.main.utils;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class NetspeedService extends Service{
	/**
	 * Baseline for the first delta, taken when the service object is constructed.
	 */
	private long total_data = TrafficStats.getTotalRxBytes();
	private Handler mHandler;
	private final int count = 5;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.e("netcheck", "netcheck--onCreate");
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:
					Log.e("netcheck", "netcheck--handleMessage");
					// arg1 is in bytes per second; values above 1024 are printed as whole
					// kilobytes, e.g. 10240 prints "10kb/s".
					if (msg.arg1 > 1024)
					{
						System.out.println(msg.arg1 / 1024 + "kb/s");
					}
					else
					{
						System.out.println(msg.arg1 + "b/s");
					}
					break;

				default:
					break;
				}
			}
		};
	}

	private int getNetSpeed()
	{
		long data = TrafficStats.getTotalRxBytes() - total_data;
		total_data = TrafficStats.getTotalRxBytes();
		// Divides the five-second byte delta by count to give bytes per second, e.g. 51,200 bytes
		// gives 10,240.
		return (int)data / count;
	}

	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Rescheduling first keeps the loop running every 5,000 ms.
			mHandler.postDelayed(mRunnable, count * 1000);
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = getNetSpeed();
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Removing pending callbacks first keeps repeated start requests from running several
		// loops at once.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 0);
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
