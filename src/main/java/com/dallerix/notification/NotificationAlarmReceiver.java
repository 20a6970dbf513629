/*
 * Runs on each repeating alarm broadcast: it takes a partial wake lock, then on a new thread
 * fetches notification text from a server, keyed by channel id and last shown id, and parses it
 * into the four m_ fields. It posts a status-bar notification when the parsed id is above the
 * stored one and no task of this package is running. The last shown id lives in the "AppSetting"
 * preferences file; it is read both to build the request and to compare, and it is written just
 * before posting. m_oContext must be set by onReceive before any other method runs.
 */
package com.dallerix.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.bribelia.crash.R;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSMisc;
import com.dallerix.api.NSNetwork;

import java.util.List;

import org.cocos2dx.cpp.SplashActivity;

public class NotificationAlarmReceiver extends BroadcastReceiver 
{
	/**
	 * Compared case-insensitively against running tasks in isRunningApp to tell whether the app is
	 * on screen.
	 */
	public static final String STRING_APP_PACKAGE_NAME = "com.bribelia.crash";
	
	private static String STR_NOTIFICATION_DOMAIN = "www.notification-server.example:8118";
	/**
	 * Format slots: %1$s takes the channel id string and %2$d the last shown id, so the server can
	 * answer relative to what this device has already seen.
	 */
	private static String STR_NOTIFICATION_URL = "Game/Android/Notification/notification.asp?ChannelId=%1$s&LastNotificationId=%2$d";
	private static final int DEFAULT_NOTIFICATION_ID = 0;
	 
	/**
	 * Ends every field in the response; a field with no terminator after its key keeps its
	 * default.
	 */
	private static final String STR_SPLIT = ";;;";
	private static final String STR_NOTIFICATION_ID = "NotificationId=";
	private static final String STR_NOTIFICATION_TICKER = "NotificationTicker=";
	private static final String STR_NOTIFICATION_TITLE = "NotificationTitle=";
	private static final String STR_NOTIFICATION_TEXT = "NotificationText=";
	
	private static final String ACTION = "alarm.action.repeating";  
    private static final String TAG = "NotificationAlarmReceiver";
    
    // 当前收到的广播的context对象
    public Context m_oContext;
    /**
     * Held from onReceive until the worker thread ends, so the device can stay awake for the
     * network call.
     */
    public PowerManager.WakeLock m_oWakeLock = null;
    
    //===============================
    // 通知相关信息
    //===============================
    public int m_nNotificationId;
    /**
     * Reset to resource defaults by every parseNotificationRespone call and then overwritten by
     * whatever fields the response contains.
     */
    public String m_strNotificationTicker;
    public String m_strNotificationTitle;
    public String m_strNotificationText;
    
    //===============================
    // 锁机制，保持定时器的唤醒
    //===============================
    private void acquireWakeLock() 
    {    
        // Only builds and acquires a new lock when none is held, so a second acquire cannot stack
        // on the same field.
        if (null == m_oWakeLock) 
        {    
        	PowerManager pm = (PowerManager)m_oContext.getSystemService(Context.POWER_SERVICE);    
        	m_oWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);    
            if (null != m_oWakeLock) 
            {    
            	m_oWakeLock.acquire();    
            }     
        }     
    }
    
    // 释放锁
    private void releaseWakeLock()
    {
    	// Clears the field after release so the next acquireWakeLock starts fresh; if the lock is
    	// not held, nothing changes.
    	if (null != m_oWakeLock && m_oWakeLock.isHeld())
    	{
    		m_oWakeLock.release();
    		m_oWakeLock = null;
    	}
    }
    
    //===========================================================
    // 在广播接收者中联网，显式开启线程
    //===========================================================
	@Override
    public void onReceive(Context context, Intent intent) 
    {
        // 保存当前上下文对象
        m_oContext = context;
        
        // 获取通知的状态信息
        if(intent.getAction().equals(ACTION)) 
        {
        	// 给上网相关的操作加上锁
            acquireWakeLock();
            // The network call runs off the main thread; fetch, parse, compare and post run in
            // order on this thread, and the lock is released last.
            new Thread()
            {
            	@Override
            	public void run()
            	{
            		// The result can be null or blank; parseNotificationRespone then keeps its
            		// defaults, whose id of 0 never passes hasNewNotification.
            		String strNotificationRespone = getNotificationRespone();
            		NSMisc.debug("getNotificationRespone:" + strNotificationRespone);
            		
            		// 解析相关数据
            		parseNotificationRespone(strNotificationRespone);
            		
            		// 本地是否有新通知
    	            if (hasNewNotification() && !isRunningApp())
    	            {
    	            	// Stores the id before posting, so the next alarm requests and compares
    	            	// against this id and does not show the same notification again.
    	            	setLastNotificationId(m_nNotificationId);
    	            	startNotification();
    	            }
    	            
    	            // 释放锁
    	            releaseWakeLock();
            	}
            }.start();
        }
	}

    //===========================================================
	// 保存的最后一次的通知ID，用户判断是否有新通知
	//===========================================================
	public int getLastNotificationId()
	{
        // Returns 0 when no id has been saved, so any positive id from the server counts as new on
        // a first run.
        SharedPreferences appSettingInfo = m_oContext.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
        int nLastNotificationId = appSettingInfo.getInt("LastNotificationId", DEFAULT_NOTIFICATION_ID);
        return nLastNotificationId;
	}
	
	public void setLastNotificationId(int nNotificationId)
	{
		SharedPreferences appSettingInfo = m_oContext.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
		// Writes to the same "AppSetting" file and key that getLastNotificationId reads.
		appSettingInfo.edit().putInt("LastNotificationId", nNotificationId).commit();
	}
	
	//===========================================================
	// 应用是否在运行
	//===========================================================
	@SuppressWarnings("deprecation")
	public boolean isRunningApp()
	{
		boolean bRet = false;
		ActivityManager am = (ActivityManager)m_oContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 recent tasks; a task of this package outside that list is not
		// detected.
		List<ActivityManager.RunningTaskInfo> listTask = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo taskInfo : listTask)
		{
			// A task counts only when both its top and its base activity belong to this package,
			// so a task that merely shows one of its screens on top does not count.
			if (taskInfo.topActivity.getPackageName().equalsIgnoreCase(STRING_APP_PACKAGE_NAME) && taskInfo.baseActivity.getPackageName().equalsIgnoreCase(STRING_APP_PACKAGE_NAME))
			{
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
	
	//===========================================================
	// 是否有新通知
	//===========================================================
	public boolean hasNewNotification()
	{
		int nLastNotificationId = getLastNotificationId();
		// Strictly greater: with a stored id of 3, a parsed id of 4 gives true, while 3 or the
		// default 0 gives false.
		return (m_nNotificationId > nLastNotificationId);
	}
	
	//===========================================================
	// 显示通知消息
	//===========================================================
	public void startNotification() 
    {
	    // 获取系统通知对象
		NotificationManager notificationManager = (NotificationManager)m_oContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 构造通知对象
		Notification notification = new Notification();
		
		// 设置通知的相关属性
		notification.icon = R.drawable.icon;
		notification.tickerText = m_strNotificationTicker;
		notification.when      = System.currentTimeMillis();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    
	    // 灯光和振动
		notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    
	    // 通知灯，选用蓝色灯
	    notification.ledARGB = 0xFF0000FF;
	    notification.ledOnMS = 5000;
	    
	    // 振动效果
	    long[] vibrate = {5000, 5000, 5000, 5000}; 
	    notification.vibrate = vibrate;
	    
	    // 指定点击通知时跳转的界面
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.setClass(m_oContext, SplashActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    // Tapping opens SplashActivity as a launcher entry in a new task; request code 0 and flags
	    // 0 mean one PendingIntent is shared by every posted notification.
	    PendingIntent contentIntent = PendingIntent.getActivity(m_oContext, 0, intent, 0);
	 
	    // 把Intent对象，通知的标题和内容信息传到通知栏
	    notification.setLatestEventInfo(m_oContext, m_strNotificationTitle, m_strNotificationText, contentIntent);
	    
	    // 显示通知，通知实体的ID用于区分不同的通知
	    notificationManager.notify(m_nNotificationId, notification);
    }
	
	//===========================================================
	// 获取通知信息
	//===========================================================
	public String getNotificationRespone()
	{
		String strChannelId = NSFileSystem.readAssetsChannelId(m_oContext);
		int nLastNotificationId = getLastNotificationId();
		
		String strDomain = STR_NOTIFICATION_DOMAIN;
		// Example: channel "abc" with a last id of 7 fills the path as
		// "...ChannelId=abc&LastNotificationId=7".
		String strUrl = String.format(STR_NOTIFICATION_URL, strChannelId, nLastNotificationId);
		return NSNetwork.getUrlResponse(m_oContext, strDomain, strUrl);
	}
	
	//===========================================================
	// 解析通知信息，通知信息的格式:
	// NotificationId=0;;;
	// NotificationTicker=金牌游戏，经典系列大作;;;
	// NotificationTitle=全新升级，全金牌场，逆袭之路就在眼前！;;;
	// NotificationText=选择【金牌游戏】，让你玩股市弄潮儿！;;;
	//===========================================================
	public void parseNotificationRespone(String strNotificationRespone)
	{
		// 初始化数据
		m_nNotificationId = DEFAULT_NOTIFICATION_ID;
		// Defaults come from string resources, so a failed or blank fetch still yields a full set
		// of text.
		m_strNotificationTicker = m_oContext.getString(R.string.system_notification_ticker);
		m_strNotificationTitle = m_oContext.getString(R.string.system_notification_title);
		m_strNotificationText = m_oContext.getString(R.string.system_notification_content);
		
		// Null or whitespace-only input skips parsing and leaves the defaults in place.
		if (strNotificationRespone != null && !strNotificationRespone.trim().equals(""))
		{
			// Trimming removes surrounding whitespace; keys are then found anywhere in the text,
			// in any order.
			strNotificationRespone = strNotificationRespone.trim();
			m_nNotificationId = parseNotificationId(strNotificationRespone);
			m_strNotificationTicker = parseNotificationTicker(strNotificationRespone);
			m_strNotificationTitle = parseNotificationTitle(strNotificationRespone);
			m_strNotificationText = parseNotificationText(strNotificationRespone);
		}
	}
	
	//===========================================================
	// 解析通知ID，通知信息的格式:
	// NotificationId=0;;;
	//===========================================================
	public int parseNotificationId(String strNotificationRespone)
	{
		int nNotificationId = DEFAULT_NOTIFICATION_ID;
		
		int nBeginIndex = 0;
		int nFromIndex = 0;
		int nStart = -1;
		int nStop = -1;
		
		// Only the first occurrence of the key is used; a later repeat is ignored.
		nBeginIndex = strNotificationRespone.indexOf(STR_NOTIFICATION_ID, nFromIndex);
		if (nBeginIndex != -1)
		{
			nStart = nBeginIndex + STR_NOTIFICATION_ID.length();
			// The search for ";;;" starts after the key, so the value is the text between them.
			// For example, "NotificationId=12;;;" gives "12".
			nStop = strNotificationRespone.indexOf(STR_SPLIT, nStart);
			if (nStop != -1)
			{
				String strNotificationId = strNotificationRespone.substring(nStart, nStop);
				// Only text that NSMisc.checkNumber accepts is parsed; anything else leaves the id
				// at 0, so no notification is posted.
				if (NSMisc.checkNumber(strNotificationId))
				{
					nNotificationId = Integer.parseInt(strNotificationId);
				}
			}
		}
		
		return nNotificationId;
	}
	
	//===========================================================
	// 解析通知Ticker，通知信息的格式:
	// NotificationTicker=金牌游戏，经典系列大作;;;
	//===========================================================
	public String parseNotificationTicker(String strNotificationRespone)
	{
		String strTicker = m_oContext.getString(R.string.system_notification_ticker);
		
		int nBeginIndex = 0;
		int nFromIndex = 0;
		int nStart = -1;
		int nStop = -1;
		
		nBeginIndex = strNotificationRespone.indexOf(STR_NOTIFICATION_TICKER, nFromIndex);
		if (nBeginIndex != -1)
		{
			nStart = nBeginIndex + STR_NOTIFICATION_TICKER.length();
			nStop = strNotificationRespone.indexOf(STR_SPLIT, nStart);
			if (nStop != -1)
			{
				// Example: "NotificationTicker=Hi;;;" gives "Hi"; an empty value, as in
				// "NotificationTicker=;;;", gives "" rather than the default.
				strTicker = strNotificationRespone.substring(nStart, nStop);
			}
		}
		return strTicker;
	}
	
	//===========================================================
	// 解析通知Title，通知信息的格式:
	// NotificationTitle=全新升级，全金牌场，逆袭之路就在眼前！;;;
	//===========================================================
	public String parseNotificationTitle(String strNotificationRespone)
	{
		String strTitle = m_oContext.getString(R.string.system_notification_title);
		
		int nBeginIndex = 0;
		int nFromIndex = 0;
		int nStart = -1;
		int nStop = -1;
		
		nBeginIndex = strNotificationRespone.indexOf(STR_NOTIFICATION_TITLE, nFromIndex);
		if (nBeginIndex != -1)
		{
			nStart = nBeginIndex + STR_NOTIFICATION_TITLE.length();
			nStop = strNotificationRespone.indexOf(STR_SPLIT, nStart);
			if (nStop != -1)
			{
				// Same scheme as the ticker: the text between the title key and the next ";;;",
				// else the resource title.
				strTitle = strNotificationRespone.substring(nStart, nStop);
			}
		}
		return strTitle;
	}
	
	//===========================================================
	// 解析通知Text，通知信息的格式:
	// NotificationText=选择【金牌游戏】，让你玩股市弄潮儿！;;;
	//===========================================================
	public String parseNotificationText(String strNotificationRespone)
	{
		String strText = m_oContext.getString(R.string.system_notification_content);
		
		int nBeginIndex = 0;
		int nFromIndex = 0;
		int nStart = -1;
		int nStop = -1;
		
		nBeginIndex = strNotificationRespone.indexOf(STR_NOTIFICATION_TEXT, nFromIndex);
		if (nBeginIndex != -1)
		{
			nStart = nBeginIndex + STR_NOTIFICATION_TEXT.length();
			nStop = strNotificationRespone.indexOf(STR_SPLIT, nStart);
			if (nStop != -1)
			{
				// Same scheme for the body text; without a terminator the resource content string
				// is kept.
				strText = strNotificationRespone.substring(nStart, nStop);
			}
		}
		return strText;
	}
}
