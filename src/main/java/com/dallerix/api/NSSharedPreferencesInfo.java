/*
 * Reads and writes a single private SharedPreferences file named "SharedPreferencesInfo", opened
 * in the constructor together with one editor that all setters reuse. The typed getters and
 * setters pass straight through to that store, and each setter commits at once. The named
 * accessors pair a fixed key with a fixed default for first run, last run, license acceptance,
 * notice text and a saved more-game response. A key that was never written reads back as its
 * default.
 */
package com.dallerix.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class NSSharedPreferencesInfo
{
	// 存储系统SharedPreferences数据
	// FirstRun, 最初运行时间
	// LastRun, 最近运行时间
	
	//===========================================
	// 参数的配置，参数的默认值的配置
	//===========================================
	// 记录安装的首次运行时间
	private final String SHARED_PREFERENCE_INFO_NAME = "SharedPreferencesInfo";
	private final String PARAM_FIRST_RUN_TAG = "FirstRun";
	/**
	 * getFirstRun returns this until setFirstRun has stored a value; getLastRun's default below
	 * works the same way for LastRun.
	 */
	private final int PARAM_FIRST_RUN_DEFAULT_VALUE = 20140520;
	
	// 记录安装的上一次运行时间
	private final String PARAM_LAST_RUN_TAG = "LastRun";
	private final int PARAM_LAST_RUN_DEFAULT_VALUE = 20140521;
	
	// 是否接受应用程序的使用许可协议
	private final String PARAM_ACCEPTED_LICENSE_TAG = "AcceptedLicense";
	/**
	 * false means a fresh install reads as not having accepted the license until
	 * setAcceptedLicense(true) has been called.
	 */
	private final boolean PARAM_ACCEPTED_LICENSE_DEFAULT_VALUE = false;
	
	// 最新的公告信息
	private final String PARAM_NOTICE_INFO_TAG = "NoticeInfo";
	private final String PARAM_NOTICE_INFO_DEFAULT_VALUE = "金牌游戏，最好玩的棋牌游戏！\n\n一起赢话费，赢手机，赢纯金金牌！\n";
	
	// 最新的开局下载的应用程序信息
	private final String PARAM_MORE_GAME_RESP_TAG = "MoreGameResp";
	/**
	 * An empty default means an unsaved response reads back as "" rather than null, so callers can
	 * test length instead of null.
	 */
	private final String PARAM_MORE_GAME_RESP_DEFAULT_VALUE = "";
	
	
	/**
	 * Both fields are set once in the constructor and never reassigned, so every accessor works on
	 * the same file.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * A single editor shared by all setters; each put is committed in the same call, so no change
	 * is left pending between calls.
	 */
	private SharedPreferences.Editor edit;
	
	public NSSharedPreferencesInfo(Activity paramActivity)
	{
		// The file name is fixed, so every Activity of the app that builds this class reads and
		// writes the same store.
		sharedPreferences = paramActivity.getSharedPreferences(SHARED_PREFERENCE_INFO_NAME, Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
	}
	
	// 获取单个key的value
	public boolean getBoolean(String paramString, boolean paramDefaultValue)
	{
		return sharedPreferences.getBoolean(paramString, paramDefaultValue);
	}

	// 获取单个key的value
	public String getString(String paramString, String paramDefaultValue)
	{
		return sharedPreferences.getString(paramString, paramDefaultValue);
	}

	public int getInt(String paramString, int paramDefaultValue)
	{
		return sharedPreferences.getInt(paramString, paramDefaultValue);
	}
	
	// 修改单个key的value
	public void setBoolean(String paramString, boolean paramValue)
	{
		// commit() writes synchronously on the calling thread, so the value is stored before the
		// setter returns; setString and setInt below do the same.
		edit.putBoolean(paramString, paramValue).commit();
	}

	public void setString(String paramString, String paramValue)
	{
		edit.putString(paramString, paramValue).commit();
	}

	public void setInt(String paramString, int paramValue)
	{
		edit.putInt(paramString, paramValue).commit();
	}

	// 获取最早运行时间
	public int getFirstRun()
	{
		return getInt(PARAM_FIRST_RUN_TAG, PARAM_FIRST_RUN_DEFAULT_VALUE);
	}
	
	// 设置最早运行时间
	public void setFirstRun(int paramValue)
	{
		setInt(PARAM_FIRST_RUN_TAG, paramValue);
	}
	
	// 获取最晚运行时间
	public int getLastRun()
	{
		return getInt(PARAM_LAST_RUN_TAG, PARAM_LAST_RUN_DEFAULT_VALUE);
	}
	
	// 设置最晚运行时间
	public void setLastRun(int paramValue)
	{
		setInt(PARAM_LAST_RUN_TAG, paramValue);
	}
	
	// 检查是否接受许可协议
	public boolean getAcceptedLicense()
	{
		return  getBoolean(PARAM_ACCEPTED_LICENSE_TAG, PARAM_ACCEPTED_LICENSE_DEFAULT_VALUE);
	}
	
	// 设置已同意许可协议
	public void setAcceptedLicense(boolean paramValue)
	{
		setBoolean(PARAM_ACCEPTED_LICENSE_TAG, paramValue);
	}
	
	// 获取公告信息
	public String getNoticeInfo()
	{
		return getString(PARAM_NOTICE_INFO_TAG, PARAM_NOTICE_INFO_DEFAULT_VALUE);
	}
	
	// 设置公告信息
	public void setNoticeInfo(String paramValue)
	{
		setString(PARAM_NOTICE_INFO_TAG, paramValue);
	}
	
	// 获取最后开局下载应用程序的信息
	public String getMoreGameResp()
	{
		return getString(PARAM_MORE_GAME_RESP_TAG, PARAM_MORE_GAME_RESP_DEFAULT_VALUE);
	}
	
	// 保存最后开局下载应用程序的信息
	public void setMoreGameResp(String paramValue)
	{
		setString(PARAM_MORE_GAME_RESP_TAG, paramValue);
	}
}
