/*
 * Builds the save-file directory under CommonUtil's root path, choosing the form by whether an SD
 * card is present.
 */
package org.cocos2dx.cpp.moregame;

public class FileManager {
	public static String getSaveFilePath(){
		String strPath;
		if(CommonUtil.hasSDCard()){
			strPath = CommonUtil.getRootFilePath() + "gamestudio/files/";
		}else{
			strPath =CommonUtil.getRootFilePath() + "gamestudio/files"; 
		}
		return strPath;
	}
}
