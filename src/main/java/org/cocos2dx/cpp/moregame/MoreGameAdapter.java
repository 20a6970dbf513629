/*
 * Backs a list of other games, where each row shows an icon loaded through ImageLoader, a title, a
 * description and update, download and run buttons whose visibility follows the row's data item.
 * The update and download buttons both call downloadInstallApk, which takes the APK file name from
 * the URL. It then posts to m_oUpgradeStartHandler either a choice between an APK already on
 * storage and a new download, or the download itself. The download runs on a new thread in
 * downloadAndInstallNewApp, which streams to a temporary file, posts percent messages to the start
 * handler and end or error messages to m_oUpgradeStopHandler, then renames the file and opens the
 * installer. Cancelling only sets a static flag from the progress dialog's button, and the thread
 * checks that flag between steps and after each chunk.
 */
package org.cocos2dx.cpp.moregame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.crash.R;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSMisc;
import com.dallerix.api.NSNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.cocos2dx.cpp.CrashApplication;

public class MoreGameAdapter extends BaseAdapter {
	
    /**
     * Holds the six child views of one inflated row, so a recycled row is bound without repeating
     * findViewById; it is stored as the row's tag.
     */
    static class ViewHolder {
    	ImageView mImageView;
        TextView mTitleView;
        TextView mDescriptionView;
        ImageView	mUpdateView;
        ImageView	mDownloadView;
        ImageView	mRunView;
    }

    private Context mContext;
    /**
     * Read from the list once, at construction, so getCount keeps returning this size even if the
     * list is changed later.
     */
    private int			mCount;
    ArrayList<MoreGameDataInfo> objDataInfoList;
    private ImageLoader mImageLoader;
    
    public MoreGameAdapter(Context context, ArrayList<MoreGameDataInfo> pList) {
    	
        mContext = context;
        
        objDataInfoList = pList;

        mCount = pList.size();
        
        mImageLoader = new ImageLoader(context);
    }
    
    public ImageLoader getImageLoader() {
    	return mImageLoader;
    }

    public int getCount() {
        return mCount;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the data item; code that needs the data reads
        // objDataInfoList at that index.
        return position;
    }  

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder	viewHolder;
        
        // Inflates only when the list offers no recycled row; a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_hall_more_game_list_item, null);
			
        	viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.list_game_icon);
            viewHolder.mTitleView = (TextView) convertView.findViewById(R.id.list_game_title);
            viewHolder.mDescriptionView = (TextView) convertView.findViewById(R.id.list_game_text);
            viewHolder.mUpdateView = (ImageView) convertView.findViewById(R.id.list_game_update_btn);
            viewHolder.mDownloadView = (ImageView) convertView.findViewById(R.id.list_game_download_btn);
            viewHolder.mRunView = (ImageView) convertView.findViewById(R.id.list_game_run_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Resets to the default icon before the remote image is requested, so a recycled row does
        // not keep the icon of the item it last showed.
        viewHolder.mImageView.setImageResource(R.drawable.icon);
        mImageLoader.DisplayImage(objDataInfoList.get(position).strImageUrl, viewHolder.mImageView, false);
        
        viewHolder.mTitleView.setText(objDataInfoList.get(position).strTitle);
        viewHolder.mDescriptionView.setText(objDataInfoList.get(position).strDescription);
        
        // Images and visibility are set again on every bind, because a recycled row keeps whatever
        // state it had for its previous position.
        viewHolder.mUpdateView.setImageResource(R.drawable.button_moregame_update);
        viewHolder.mDownloadView.setImageResource(R.drawable.button_moregame_download);
        viewHolder.mRunView.setImageResource(R.drawable.button_moregame_run);
        
        if(objDataInfoList.get(position).bShowUpdateBtn == false)
        {
        	viewHolder.mUpdateView.setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.mUpdateView.setVisibility(View.VISIBLE);
        }
        
        if(objDataInfoList.get(position).bShowDownloadBtn == false)
        {
        	viewHolder.mDownloadView.setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.mDownloadView.setVisibility(View.VISIBLE);
        }
        
        if(objDataInfoList.get(position).bShowRunBtn == false)
        {
        	viewHolder.mRunView.setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.mRunView.setVisibility(View.VISIBLE);
        }
        
        // Final copy of position for the anonymous listeners. New listeners are set on each bind,
        // so a click always uses the position the row currently shows.
        final int nTmp = position;
        
	        View.OnClickListener UpdateViewClick = new View.OnClickListener() {
	    		public void onClick(View v) {
	    			Log.d("-----------------", "UpdateViewClick click item = " + nTmp);
	    			// Update and download take the same path and both pass the item's APK URL.
	    			downloadInstallApk(objDataInfoList.get(nTmp).strApkUrl);
	    			
	    		}
	    	};
	    	viewHolder.mUpdateView.setOnClickListener(UpdateViewClick);
	    	
	    	View.OnClickListener DownloadViewClick = new View.OnClickListener() {
	    		public void onClick(View v) {
	    			Log.d("-----------------", "DownloadViewClick click item = " + nTmp);
	    			downloadInstallApk(objDataInfoList.get(nTmp).strApkUrl);
	    			
	    		}
	    	};
	    	viewHolder.mDownloadView.setOnClickListener(DownloadViewClick);
	    	
	    	View.OnClickListener RunViewClick = new View.OnClickListener() {
	    		public void onClick(View v) {
	    			Log.d("-----------------", "RunViewClick click item = " + nTmp);
	    			// Launches by package name only, with the launch intent found by
	    			// runOtherApkEx.
	    			runOtherApkEx(objDataInfoList.get(nTmp).strApkPackageName);
	    			
	    		}
	    	};
	    	viewHolder.mRunView.setOnClickListener(RunViewClick);
        
        return convertView;
    }

    /**
     * Starts an explicitly named component as a launcher entry. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when mContext is not an activity.
     */
    public void runOtherApk(String strPackageName, String strActivityName) {
    	ComponentName componentName = new ComponentName(strPackageName, strActivityName);
    	Intent intent = new Intent();
    	intent.setComponent(componentName);
    	intent.setAction("android.intent.action.MAIN");
    	intent.addCategory("android.intent.category.LAUNCHER");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
    }
    
    /**
     * Asks the application instance's package manager for the package's launch intent, then adds
     * the MAIN action, the LAUNCHER category and the new-task flag before starting it.
     */
    public void runOtherApkEx(String strPackageName) {
    	PackageManager pm = CrashApplication.getInstance().getPackageManager();
    	Intent intent = pm.getLaunchIntentForPackage(strPackageName);
    	intent.setAction("android.intent.action.MAIN");
    	intent.addCategory("android.intent.category.LAUNCHER");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
    }
    
	/**
	 * A new dialog is built on each MSG_UPGRADE_PROGRESS_START. It is dismissed by the stop
	 * handler, or directly at the end of a download whose byte count matches.
	 */
	public ProgressDialog	m_oUpgradeProgressDialog;
	class CancleDownloadeButtonListener  implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Only raises the flag. The dialog goes away when the download thread reaches its next
			// check and posts MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE.
			UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG = true;
	    }
	}
	/**
	 * Static, so every adapter instance shares it. It is cleared each time a download starts.
	 */
	public static boolean UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG = false;

	private static final String TAG = "MoreGameAdapter";
	private static final String STR_FILENAME_SPLIT = "/";
	private static final String STR_APK_FILENAME_EXT = ".apk";
	
	/**
	 * Values 0, 1, 4 and 6 are handled by m_oUpgradeStartHandler; 2, 3, 5, 13 and 14 are handled
	 * by m_oUpgradeStopHandler.
	 */
	public static final int	MSG_UPGRADE_PROGRESS_START = 0;
	public static final int	MSG_UPGRADE_PROGRESS_CURRENT_PERCENT = 1;
	public static final int	MSG_UPGRADE_PROGRESS_STOP = 2;
	public static final int	MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR = 3;
	public static final int	MSG_UPGRADE_LOCAL_START = 4;
	public static final int	MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE = 5;
	public static final int	MSG_UPGRADE_SELECT_START = 6;

	public static final int	MSG_UPGRADE_EXIT_WITH_ERROR = 8;

	public static final int	MSG_UPGRADE_DATA_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK = 11;
	public static final int	MSG_UPGRADE_DATA_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD = 12;
	public static final int	MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK = 13;
	public static final int	MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD = 14;
	/**
	 * Prefix and terminator that parseDomainUrl uses to split the host from the path.
	 */
	private static final String STR_APP_URL_DOMAIN_START = "http://";
	private static final String STR_APP_URL_DOMAIN_STOP = "/";
	
	/**
	 * Ten seconds, in milliseconds, applied to both connection attempts for connect and for read.
	 */
	public static final int	DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
	public static final int	DEFAULT_READ_TIMEOUT = 10 * 1000;
    public String m_strServerAppUrl;
    public String m_strServerAppApkFilename;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter. Messages
     * posted from the download thread therefore run there, and that is where the dialogs are
     * created.
     */
    Handler m_oUpgradeStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    case MSG_UPGRADE_SELECT_START:
			    	popupSelectUpgradeWayDialog();
			    	break;
			    case MSG_UPGRADE_LOCAL_START:
			    	installApk(m_strAlreadyDownloadFile);
			    	break;
				case MSG_UPGRADE_PROGRESS_START:
					// Cleared before the new dialog opens, so a cancel left over from an earlier
					// download does not stop this one at its first check.
					UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG = false;
					m_oUpgradeProgressDialog = new ProgressDialog(mContext);
			    	m_oUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    	m_oUpgradeProgressDialog.setTitle(R.string.more_game_download_game_title);
			    	m_oUpgradeProgressDialog.setMessage(mContext.getString(R.string.more_game_download_game_content));
			    	m_oUpgradeProgressDialog.setMax(100);
			    	m_oUpgradeProgressDialog.setIndeterminate(false);
			    	m_oUpgradeProgressDialog.setCancelable(false);
			    	m_oUpgradeProgressDialog.setProgress(0);
			    	// The back key cannot close the dialog because it is not cancelable, so this
			    	// button is the only way to cancel.
			    	m_oUpgradeProgressDialog.setButton(mContext.getString(R.string.more_game_download_cancle), new CancleDownloadeButtonListener());
			    	m_oUpgradeProgressDialog.show();
			    	
			    	// Network I/O runs off the handler's thread. Any IOException from connecting,
			    	// reading or writing becomes the network error dialog through the stop
			    	// handler.
			    	new Thread() {
				    	public void run() {
				    		try {
				    			downloadAndInstallNewApp(m_strServerAppUrl);
				    		} catch ( IOException e1) {
				    			e1.printStackTrace();
				    			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
				    		}
				    	}
					}.start();
					
					break;
				case MSG_UPGRADE_PROGRESS_CURRENT_PERCENT:
					// arg1 carries the percent, from 0 to 100, computed in the download loop.
					m_oUpgradeProgressDialog.setProgress(msg.arg1);
					break;
			}
		}
	};
	
    /**
     * Set, together with the flag below, only when hasAlreadyDownloadFile finds the APK.
     */
    public String m_strAlreadyDownloadFile = "";
    public boolean m_bAlreadyDownloadFile = false;

    /**
     * Stores the URL and file name in fields that the handler and the download thread read later.
     * The file name must be set before hasAlreadyDownloadFile runs, because that method builds its
     * path from it.
     */
    public void downloadInstallApk(String strNewVersionUrl) {
    	m_strServerAppUrl = strNewVersionUrl;
    	m_strServerAppApkFilename = parseApkFilename(strNewVersionUrl);
    	if (hasAlreadyDownloadFile(mContext)) {
    		m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_SELECT_START, 0);
    	} else {
    		m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_START, 0);
    	}
    }

    public String parseApkFilename(String strUrl){
    	String strRet = "";
		if((strUrl == null) || (strUrl.trim().equals(""))){
			return strRet;
		}
		String strLowCaseUrl = strUrl.trim().toLowerCase();
		int nSeekFilenameSplit = strLowCaseUrl.lastIndexOf(STR_FILENAME_SPLIT);
		int nSeekFilenameExt = strLowCaseUrl.indexOf(STR_APK_FILENAME_EXT);
		if((nSeekFilenameSplit == -1) || (nSeekFilenameExt == -1) || (nSeekFilenameSplit > nSeekFilenameExt)) {
			return strRet;
		}else{
			strRet = strUrl.trim().substring(nSeekFilenameSplit + 1);
		}
		return strRet;
    }
    
    public boolean hasAlreadyDownloadFile(Context oCtx){
    	if(!NSFileSystem.hasSdCard()){
    		return false;
    	}
    	String strApkFullFilename = NSFileSystem.getSdStoragePath() + m_strServerAppApkFilename;
    	
    	if(NSFileSystem.hasExistFile(strApkFullFilename)){
    		m_strAlreadyDownloadFile = "file://" + strApkFullFilename;
    		m_bAlreadyDownloadFile = true;
    		return true;
    	}else{
    		return false;
    	}
    }
    
	/**
	 * ACTION_VIEW with the APK MIME type hands the file URI to the system package installer.
	 */
	public void installApk(String strInstallApkFile){
		Intent oInstallIntent = new Intent(Intent.ACTION_VIEW);
		oInstallIntent.setDataAndType(Uri.parse(strInstallApkFile), "application/vnd.android.package-archive");
		mContext.startActivity(oInstallIntent);
	}
	
	public String m_strDownloadDomain = "";
    public String m_strDownloadUrl = "";
    private void parseDomainUrl(String strNewVersionUrl){
		int nStart = strNewVersionUrl.indexOf(STR_APP_URL_DOMAIN_START, 0);
		if (nStart != -1) {
			nStart += STR_APP_URL_DOMAIN_START.length();
			int nStop = strNewVersionUrl.indexOf(STR_APP_URL_DOMAIN_STOP, nStart);
			if (nStop != -1) {
				m_strDownloadDomain = strNewVersionUrl.substring(nStart, nStop);
				m_strDownloadUrl = strNewVersionUrl.substring(nStop + STR_APP_URL_DOMAIN_STOP.length());
			}
		}
    }
    
    public MoreGameAdapter m_oThis = this;
	/**
	 * Runs on the worker thread. It checks the cancel flag between steps and posts one
	 * stop-handler message before each early return, either user-cancel or an error dialog.
	 * Exceptions go up to the thread's catch block.
	 */
	public void downloadAndInstallNewApp(String strNewVersionUrl) throws IOException {
		Context oCtx = mContext;
		NSMisc.debug("Start downloadAndInstallNewApp");
		if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
			return;
		}
		
		String strDomain;
		String strUrl;
		// bWap decides whether X-Online-Host is sent and whether a WML reply leads to a second
		// attempt.
		boolean bWap = NSNetwork.hasWapNetwork(oCtx);
		parseDomainUrl(strNewVersionUrl);
		strDomain = m_strDownloadDomain;
		strUrl = m_strDownloadUrl;
        
		String strRequestUrl = NSNetwork.generateRequestUrl(oCtx, strDomain, strUrl);
		// The saved name is taken here from the text after the last slash, independently of
		// parseApkFilename; the final file is the storage path plus this name.
		int nSeek = strNewVersionUrl.lastIndexOf('/');
		String strApkFilename = strNewVersionUrl.substring(nSeek + 1);
		NSMisc.debug("strApkFilename=" + strApkFilename);
		String strApkFullFilename = NSFileSystem.getSdStoragePath() + strApkFilename;
		NSMisc.debug("strApkFullFilename=" + strApkFullFilename);
		// Bytes go to a fixed temporary name. It is renamed to the APK name only after the byte
		// count matches, so an incomplete file does not appear under the name that
		// hasAlreadyDownloadFile checks.
		String strTmpFilename = "download.tmp";
		String strTmpFullFilename = NSFileSystem.getSdStoragePath() + strTmpFilename;
		if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
			return;
		}
		
		URL oUrl = new URL(strRequestUrl);
		HttpURLConnection oConn = (HttpURLConnection) oUrl.openConnection();
		
		if (oConn == null) {
			if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
				m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
				return;
			}else{
				m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
				return;
			}
		}
		
		if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
			m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
			return;
		}
		
		oConn.setDoInput(true);
		oConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
		oConn.setReadTimeout(DEFAULT_READ_TIMEOUT);
		oConn.setUseCaches(false);
		oConn.setRequestMethod("GET");
		oConn.setRequestProperty("Accept", "*/*");
		// On a WAP network the original host is sent in X-Online-Host alongside the URL built by
		// generateRequestUrl.
		if(bWap) {
			oConn.setRequestProperty("X-Online-Host", strDomain);
		}
		
		int nCode = oConn.getResponseCode();
		
		
		if (nCode == HttpURLConnection.HTTP_OK) {
			// If a WAP reply is a WML page rather than the file, it reconnects once with the same
			// URL and headers. A second reply other than 200 ends with the network error dialog.
			if ((bWap) && (oConn.getHeaderField("content-type") != null) && (oConn.getHeaderField("content-type").indexOf("text/vnd.wap.wml")!=-1)) {
				
				oConn.disconnect();
				oConn = null;
				
				oConn = (HttpURLConnection) oUrl.openConnection();
				
				if (oConn == null) {
					if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
						return;
					}else{
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
						return;
					}
				}
				
				if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
					m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
					return;
				}
				
				oConn.setDoInput(true);
				oConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
				oConn.setReadTimeout(DEFAULT_READ_TIMEOUT);
				oConn.setUseCaches(false);
				oConn.setRequestMethod("GET");
				oConn.setRequestProperty("Accept", "*/*");
				oConn.setRequestProperty("X-Online-Host", strDomain);
				
				nCode = oConn.getResponseCode();
				if (nCode != HttpURLConnection.HTTP_OK) {
					oConn.disconnect();
					oConn = null;
					if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
						return;
					}else{
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
						return;
					}
				}
			}
			
			if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
				m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
				return;
			}else{
				// getContentLength gives -1 when the length is unknown. Any value of 0 or less
				// counts as a download error, which also keeps the percent divisor below above
				// zero.
				int nFileSize = oConn.getContentLength();
				NSMisc.debug("nFileSize=" + nFileSize);
				if (nFileSize<=0) {
					if (oConn != null ) {
						oConn.disconnect();
					}
					if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
						return;
					}else{
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD, 0);
						return;
					}
				}
				
				InputStream oInputStream = oConn.getInputStream();
				if(oInputStream == null){
					if (oConn != null ) {
						oConn.disconnect();
					}
					if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
						return;
					}else{
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD, 0);
						return;
					}
				}

				if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
					m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
					return;
				}else{	

				    File oTempFile = new File(strTmpFullFilename);
					oTempFile.createNewFile();
					FileOutputStream oFileOutputStream = new FileOutputStream(oTempFile);
					// Reads 16 KB at a time; each read may return fewer bytes.
					int nBufferSize = 16 * 1024;
					byte[] buf = new byte[nBufferSize];
					int downLoadFilePosition = 0;
				
					for (;;) {
						int numread = oInputStream.read(buf);
						if (numread == -1) {
							break;
						}
						oFileOutputStream.write(buf, 0, numread);
						
						downLoadFilePosition += numread; 
						// Multiplies in long because downloaded bytes times 100 can pass the int
						// range for files above about 21 MB. For example, 8,192 of 20,480 bytes
						// gives 819,200 / 20,480 = 40 percent.
						long lPercentTotal = downLoadFilePosition * 100L;
						int nPercent = (int) (lPercentTotal/nFileSize);
						NSMisc.debug("downLoadFilePosition=" + downLoadFilePosition + "; lPercentTotal=" + lPercentTotal + "; nPercent=" + nPercent);
						// Posts one progress message for every chunk written.
						Message msg = Message.obtain(m_oUpgradeStartHandler, MSG_UPGRADE_PROGRESS_CURRENT_PERCENT, nPercent, 0);
						m_oUpgradeStartHandler.sendMessage(msg);
						// Checked after each chunk. The partial temporary file stays on storage,
						// and the next download truncates it when it opens the FileOutputStream.
						if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
							m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
							oFileOutputStream.close();
							oInputStream.close();
							oInputStream = null;
							if (oConn != null ) {
								oConn.disconnect();
							}
							oConn = null;
							return;
						}
					}
					
					if (oFileOutputStream != null ) {
						oFileOutputStream.close();
					}
					if (oInputStream != null ) {
						oInputStream.close();
					}
					oInputStream = null;
					if (oConn != null ) {
						oConn.disconnect();
					}
					oConn = null;
					
					NSMisc.debug("End downLoadFilePosition=" + downLoadFilePosition);
					// A stream that ends before Content-Length bytes counts as a download error,
					// and the temporary file is not renamed.
					if (nFileSize != downLoadFilePosition) {
						if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
							m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
							return;
						}else{
							m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD, 0);
							return;
						}
					}
					m_oUpgradeProgressDialog.dismiss();
					
					NSFileSystem.renameFile(strTmpFullFilename, strApkFullFilename);
					String strInstallFullFilename = "file://" + strApkFullFilename;
					NSMisc.debug("strInstallFullFilename=" + strInstallFullFilename);
					installApk(strInstallFullFilename);
				}
			}
		}else{
			// A first reply other than 200 gets the network error dialog; the WML retry is tried
			// only after a 200.
			if (oConn != null ) {
				oConn.disconnect();
			}
			if (UPGRADE_PROGRESS_CANCLE_DOWNLOAD_FLAG) {
				m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE, 0);
				return;
			}else{
				m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK, 0);
				return;
			}
		}		
	}

	/**
	 * The error dialog can be closed only by its button, which posts
	 * MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR. That message dismisses the progress dialog, so the
	 * progress dialog stays open behind the error until the user confirms.
	 */
	public void popupUpgradeAppErrorDialog(String strTitle, String strContent){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(strTitle)
				.setMessage(strContent)
				.setCancelable(false)
				.setPositiveButton(R.string.str_dialog_select_suspend, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						m_oUpgradeStopHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR, 0);
					}
		});
		AlertDialog alertDlg = builder.create();
		alertDlg.show();
	}
	
	/**
	 * The positive button installs the APK already on storage. The negative button downloads
	 * again, which rewrites the temporary file and renames it over the existing APK.
	 */
	public void popupSelectUpgradeWayDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder
		.setTitle(R.string.str_upgrade_dialog_select_upgrade_way_title)
		.setMessage(R.string.str_upgrade_dialog_select_upgrade_way_content)
		.setCancelable(false)
		.setPositiveButton(R.string.str_upgrade_dialog_select_upgrade_way_local, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_LOCAL_START, 0);
			}
		})
		.setNegativeButton(R.string.str_upgrade_dialog_select_upgrade_way_network, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_oUpgradeStartHandler.sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS_START, 0);
			}
		});
		AlertDialog alertDlg = builder.create();
		alertDlg.show();
	}
	
    /**
     * Bound to the same Looper as the start handler. The stop codes dismiss the progress dialog,
     * and the two error codes show an error dialog whose button later sends a stop code.
     */
    Handler m_oUpgradeStopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPGRADE_PROGRESS_STOP:
				case MSG_UPGRADE_PROGRESS_STOP_WITH_ERROR:
				case MSG_UPGRADE_PROGRESS_STOP_WITH_USER_CANCLE:
					m_oUpgradeProgressDialog.dismiss();
					break;
				case MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_NETWORK:
					popupUpgradeAppErrorDialog(mContext.getString(R.string.str_network_error_dialog_title),
												mContext.getString(R.string.str_error_connect_network_failed));
					
					break;
				case MSG_UPGRADE_PROGRESS_STOP_POPUP_ERROR_DIALOG_WITH_DOWNLOAD:
					popupUpgradeAppErrorDialog(mContext.getString(R.string.str_network_error_dialog_title),
												mContext.getString(R.string.str_error_download_file_failed));
					
					break;
			}
		}
	};
	
}
