/*
 * A started service that, on creation, schedules a repeating wake-up alarm which broadcasts
 * "alarm.action.repeating" to NotificationAlarmReceiver once an hour. It keeps the application
 * context and its start intent in static fields, so the static cancleAlarm can rebuild a matching
 * PendingIntent, cancel the alarm and stop the service from anywhere. Binding is not supported,
 * since onBind returns null.
 */
package com.dallerix.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

public class NotificationService extends Service
{
	// 检查间隔（单位为秒，1小时）
	public static final int CHECK_TIMEOUT_SECOND = 1 * 60 * 60;
	
	/**
	 * Static so cancleAlarm works without an instance; it is only set in onCreate, so cancleAlarm
	 * needs the service to have been created first.
	 */
	public static Context m_oContext;
	public static Intent m_oIntent;
	public static boolean m_bAmIsRunning = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// 保存对象，保证定时器Cancel成功
		m_oContext = this.getApplicationContext();
		m_bAmIsRunning = true;
		
        Intent in = new Intent(this, NotificationAlarmReceiver.class);
        in.setAction("alarm.action.repeating");
        // The receiver class, action, request code 0 and flags 0 must match those in cancleAlarm,
        // or cancel would not find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, in, 0);
        
        // 获取SystemClock.elapsedRealtime()的毫秒数
        long nStartTime = SystemClock.elapsedRealtime();
        
        // 获取AlarmManager的系统服务
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        
        // 设置重复定时，从nStartTime开始，每隔CHECK_TIMEOUT_SECOND秒运行一次，pi为我们自定义的PendingIntent
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, nStartTime, CHECK_TIMEOUT_SECOND * 1000, pi);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Kept so cancleAlarm can pass the same intent to stopService.
		m_oIntent = intent;
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return false;
	}

	@Override
	public void onRebind(Intent intent)
	{
	}

	@Override
	public void onDestroy()
	{
		// Skips the cancel when cancleAlarm has already run and cleared the flag.
		if (m_bAmIsRunning)
		{
			cancleAlarm();
		}
		super.onDestroy();
	}
	
	/**
	 * 取消定时器
	 * cancle timer
	 */
	public static void cancleAlarm()
	{
		// Cleared first, so the onDestroy that follows stopService does not call this method
		// again.
		m_bAmIsRunning = false;
		Intent alarmIntent = new Intent(m_oContext, NotificationAlarmReceiver.class);
		alarmIntent.setAction("alarm.action.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(m_oContext, 0, alarmIntent, 0);
		AlarmManager alarm = (AlarmManager)m_oContext.getSystemService(Context.ALARM_SERVICE);
		// 取消定时器
		alarm.cancel(sender);
		// 停止服务; a service that the system restarted has no start intent, and then only onDestroy calls this
		if (m_oIntent != null) {
			m_oContext.stopService(m_oIntent);
		}
	}
	
	public class LocalBinder extends Binder
	{
		public NotificationService getService()
		{
			return NotificationService.this;
		}
	}
}
