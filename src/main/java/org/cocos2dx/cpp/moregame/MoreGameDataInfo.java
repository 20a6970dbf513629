package org.cocos2dx.cpp.moregame;

import org.json.JSONObject;

public class MoreGameDataInfo {

	//game name
	public String strTitle;
	
	//Icon image
	public String strImageUrl;
	
	//Game description
	public String strDescription;
	
	//apk package Name
	public String strApkPackageName;
	
	//main activity name for running apk
	public String strMainActivityName;
	
	//apk url
	public String strApkUrl;
	
	//apk version
	public int nApkVersion;
	
	/**
	 * Never set by parseFromJson; they stay false until assigned elsewhere.
	 */
	public boolean bShowDownloadBtn;
	public boolean bShowUpdateBtn;
	public boolean bShowRunBtn;
	
	
	/**
	 * Fails only on null. Missing keys give empty strings or 0, and fields are overwritten on
	 * every call.
	 */
	public boolean parseFromJson(JSONObject jsonObj)
	{
		if(jsonObj == null)
			return false;
		
		strImageUrl = jsonObj.optString("ImageUrl");
		strTitle = jsonObj.optString("Title");
		strDescription = jsonObj.optString("Description");
		strApkPackageName = jsonObj.optString("ApkPackageName");
		strMainActivityName = jsonObj.optString("MainActivityName");
		strApkUrl = jsonObj.optString("ApkUrl");
		nApkVersion = jsonObj.optInt("ApkVersion");
		
		return true;
	}
	
	

	
}
