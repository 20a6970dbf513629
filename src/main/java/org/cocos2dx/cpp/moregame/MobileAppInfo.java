/*
 * Holds an app's name, package, version name, file name and version code, each starting empty or
 * at zero.
 */
package org.cocos2dx.cpp.moregame;

public class MobileAppInfo
{
   public String	appName;//name of the Apk
   public String 	packageName;
   public String	versionName ;
   public String	fullfilename ;
   public int	versionCode;
   
   public MobileAppInfo()
   {
	   appName ="";
	   packageName = "";
	   versionName = "";
	   fullfilename = "";
	   versionCode = 0;
   }
   
   
   
}
