/*
 * Hosts the game as a Cocos2dxActivity and gives the rest of the program entry points on one
 * shared instance. onCreate stores that instance in the static app field and the application
 * context in mContext. The static helpers read device, version, channel and network details
 * through those two fields, so they depend on onCreate having run. The UI and payment methods copy
 * their arguments into fields and post a Runnable with runOnUiThread, which reads those fields
 * when it runs. Three near-identical dialogs load a remote page into a WebView, and payment
 * results returned through onActivityResult are shown in an alert and passed on to uppay when it
 * exists.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alipay.android.msp.ExternalPartner;
import com.aspire.pay.MMBillingPay;
import com.bribelia.crash.R;
import com.dallerix.api.NSFileSystem;
import com.dallerix.api.NSMisc;
import com.dallerix.api.NSNetwork;
import com.dallerix.api.NetEncoding;
import com.dallerix.notification.HomeKeyBroadcastReceiver;
import com.unionpay.uppayplugin.MainActivity;
import com.uupay.Uupay;
import com.calmeto.android.YeepayExampleActivity;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.cpp.moregame.MoreGameActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired over the
	 * activity's life.
	 */
	private HomeKeyBroadcastReceiver receiver;
	/**
	 * Null until onCreate runs; before then getInstance returns null, and helpers that catch
	 * Exception fall back to their defaults.
	 */
	public static AppActivity app;
	/**
	 * Created on the first invokeUpPay and reused afterwards; onActivityResult forwards pay
	 * results to it only once it exists.
	 */
	public MainActivity uppay=null;
	/**
	 * Created on the first invokeUUPay and reused for later calls.
	 */
	public Uupay uupay=null;
	/**
	 * Set only by MMPayInit; MMPay dereferences it, so MMPayInit must run before any MMPay.
	 */
	public MMBillingPay mmpay=null;
	
	/**
	 * The application context, so static helpers and string lookups need no activity reference.
	 */
	public static Context mContext;
	
	/**
	 * The invoke methods park their arguments here on the calling thread, and the UI-thread
	 * Runnable reads them later. If a second call arrives before the first Runnable runs, both
	 * Runnables use the second call's values.
	 */
	public int m_nAmount;
	public String m_strProductName;
	public String m_strUserName;
	public String m_strChannalId;
	public String m_strUserId;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen stays
	 * bright only while the activity is in the foreground. ON_AFTER_RELEASE resets the
	 * user-activity timer on release, so the screen stays lit a little longer.
	 */
	public PowerManager.WakeLock wakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishing the instance and context first lets the static helpers work from this point
		// on.
		app = this;
		mContext = getApplicationContext();
		
		this.receiver = new HomeKeyBroadcastReceiver();
		registerReceiver(this.receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AppActivity");  
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			 wakeLock.release(); 
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Wake locks are reference counted by default, so each acquire here must be matched by the
		// release in onPause to keep the count balanced.
		wakeLock.acquire();
	}
    @Override
    protected void onDestroy() {
    	// Unregistering before super.onDestroy matches the registration in onCreate; a receiver
    	// left registered leaks and Android logs an error.
    	unregisterReceiver(this.receiver);
        super.onDestroy();
    }
    
    public static AppActivity getInstance(){
        Log.v("AppDebug", "getInstance");
    	return app;
	}
	
	/**
	 * Parses the channel-id text from assets as a decimal int, so "1005" gives 1005. Text with
	 * spaces, a newline or letters makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getChannelId(){
		String strChannelId = NSFileSystem.readAssetsChannelId(mContext);
		int nRet = Integer.parseInt(strChannelId);
		return nRet;
	}
	
	/**
	 * Hashes through NetEncoding.changeToMD5. If MD5 is unavailable, the exception is swallowed
	 * and the empty string is returned, so callers must check the result rather than expect an
	 * exception.
	 */
	static public String getMD5(String strSrc) {
		String out = "";
		try {
			out = NetEncoding.changeToMD5(strSrc);
		} catch (NoSuchAlgorithmException e) {

		}
		return out;
	}

	/**
	 * Packs three device identifiers into one UUID. The ANDROID_ID hash fills the most significant
	 * 64 bits. For the low 64 bits, the device-id hash is shifted up 32 and ORed with the
	 * SIM-serial hash, so hashes 1 and 2 give 0x0000000100000002. Any exception, such as a missing
	 * phone permission, leaves "Unknow".
	 */
	static public String getUUID() {
		String result = "Unknow";
		try {
			TelephonyManager tm = (TelephonyManager) app.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null id into the text "null", so the hashCode calls
			// below never receive null.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = ""
					+ android.provider.Settings.Secure.getString(
							app.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			result = deviceUuid.toString();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * The ID is the MD5 of the getUUID text, so it stays stable only while the three identifiers
	 * do. Whenever getUUID falls back, the result is the hash of "Unknow".
	 */
	static public String getMachineID() {
		String uuid = getUUID();
		return getMD5(uuid);
	}

	/**
	 * "Unknow" is kept only if an exception is thrown; a null id from TelephonyManager is returned
	 * as null.
	 */
	static public String getIMEI() {
		String result = "Unknow";
		try {
			TelephonyManager tm = (TelephonyManager) app.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm.getDeviceId();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Joins "Version" and versionName with no space, so "1.2" gives "Version1.2"; a failed lookup
	 * returns "Unknow".
	 */
	static public String getAppVerName() {
		String result = "Unknow";
		try {
			PackageManager packageManager = app.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					app.getPackageName(), 0);
			result = "Version" + packageInfo.versionName;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Falls back to 1 when the package lookup throws.
	 */
	static public int getAppVerCode() {
		int nVer = 1;
		try {
			PackageManager packageManager = app.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					app.getPackageName(), 0);
			nVer = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return nVer;
	}
	
	static public String getMobileModel() {
	       String result = "Unknow";
	       try {
	            result = android.os.Build.MODEL;
	       } catch (Exception e) {
	       }
	       return result;
	}

	/**
	 * Shows a notice page in a centered dialog sized from the default display, truncated to int:
	 * 75% of its height and 50% of its width. A 1280x720 landscape display gives 640 wide by 540
	 * high. All view work runs inside runOnUiThread, so this method can be called from any thread.
	 */
	public void openView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(AppActivity.this,R.style.dlg_priority);

				Window dialogWindow = dialog.getWindow();
		        dialogWindow.setGravity(Gravity.CENTER);
				dialog.setContentView(R.layout.notdiv);
				WindowManager m = getWindowManager();
		        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		        p.height = (int) (d.getHeight() * 0.75);   //高度设置为屏幕的0.75
		        p.width = (int) (d.getWidth() * 0.50);    //宽度设置为屏幕的0.5
		        dialogWindow.setAttributes(p);
		        /**显示网页*/ 
		        WebView m_oWebView = (WebView) dialog.findViewById(R.id.webView1);
	     
		     // These settings match openActivity and changeHelp except file access, which is off
		     // here and on there. JavaScript is on and caching is off, so the page is fetched
		     // again each time the dialog opens.
		     m_oWebView.getSettings().setSupportMultipleWindows(false);
	         m_oWebView.getSettings().setAllowFileAccess(false);
	         m_oWebView.getSettings().setSavePassword(false);
	         m_oWebView.getSettings().setJavaScriptEnabled(true);
	         m_oWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
	         m_oWebView.getSettings().setSupportZoom(false);
	         m_oWebView.getSettings().setBuiltInZoomControls(false);
	         m_oWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	         
	     
	     // A transparent page background lets the dialog layout show behind the page.
	     int color = getResources().getColor(R.color.transparent);
	     m_oWebView.setBackgroundColor(color); 
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenDensity = dm.densityDpi;
		// Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, such as
		// 320 dpi, falls to MEDIUM.
		switch (screenDensity) {
		
			case DisplayMetrics.DENSITY_LOW:
				m_oWebView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);				
				break;      
			case DisplayMetrics.DENSITY_MEDIUM:
				m_oWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);  	
				break;
			case DisplayMetrics.DENSITY_HIGH:
				m_oWebView.getSettings().setDefaultZoom(ZoomDensity.FAR);
				break;
			default:
				m_oWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
				break;
			}
	     
	     m_oWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	     
	     m_oWebView.loadUrl("http://www.webhost.example:8118/Publisher/GoldGame/Jpzzz/Android/Webview/notice.html");
	     LinearLayout mLayout = (LinearLayout) dialog.findViewById(R.id.linearprogress);
	     m_oWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
					// Any URL without "tel:" anywhere in it is loaded in this same view, and URLs
					// containing it are dropped. Returning true in both cases stops the WebView
					// from loading or handing off the URL itself.
					if (url.indexOf("tel:") < 0) { 
			             view.loadUrl(url); 
					}
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The progress layout is visible from each page start until onPageFinished
					// hides it.
					mLayout.setVisibility(View.VISIBLE);	
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mLayout.setVisibility(View.GONE);	
				}
	     });
	      
				// Both buttons do nothing but dismiss the dialog.
				ImageButton dialogCancelBt = (ImageButton) dialog
						.findViewById(R.id.cancelanno);
				dialogCancelBt.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ImageButton dialogbeginBt = (ImageButton) dialog
						.findViewById(R.id.beginanno);
				dialogbeginBt.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}	
		});
	}
	
	/**
	 * Starts GameHelpActivity from the UI thread. overridePendingTransition must come right after
	 * startActivity to replace the default animation with the fade pair.
	 */
	public void gameHelp() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(app,GameHelpActivity.class);
				app.startActivity(intent);
				app.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});
	}
    /**
     * Uses the same WebView setup as openView for a different page, but with file access allowed,
     * no explicit window size, and a single close button. The loading indicator here is
     * R.id.lineactivity.
     */
    public void openActivity () {
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				
				final Dialog dialogss = new Dialog(AppActivity.this,R.style.dlg_priorityss);
				Window dialogWindow = dialogss.getWindow();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogss.setContentView(R.layout.activityxml);
				/**显示网页*/ 
				WebView m_oWebView = (WebView) dialogss.findViewById(R.id.activitywebView);
			    m_oWebView.getSettings().setSupportMultipleWindows(false);
		        m_oWebView.getSettings().setAllowFileAccess(true);
		        m_oWebView.getSettings().setSavePassword(false);
		        m_oWebView.getSettings().setJavaScriptEnabled(true);
		        m_oWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		        m_oWebView.getSettings().setSupportZoom(false);
		        m_oWebView.getSettings().setBuiltInZoomControls(false);
		        m_oWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		        
		         int color = getResources().getColor(R.color.transparent);
		         m_oWebView.setBackgroundColor(color); 
		         
		        DisplayMetrics dm = getResources().getDisplayMetrics();
				int screenDensity = dm.densityDpi;
				switch (screenDensity) {
				
					case DisplayMetrics.DENSITY_LOW:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);				
						break;      
					case DisplayMetrics.DENSITY_MEDIUM:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);  	
						break;
					case DisplayMetrics.DENSITY_HIGH:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.FAR);
						break;
					default:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
						break;
					}
		     
		        m_oWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		        m_oWebView.loadUrl("http://www.webhost.example:8118/Publisher/GoldGame/Jpzzz/Android/Webview/promotion.html");
				LinearLayout mLayout = (LinearLayout) dialogss.findViewById(R.id.lineactivity);
				m_oWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
						if (url.indexOf("tel:") < 0) { 
				             view.loadUrl(url); 
						}
						return true;
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						mLayout.setVisibility(View.VISIBLE);	
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						mLayout.setVisibility(View.GONE);	
					}
				});
				ImageButton dialogButton = (ImageButton) dialogss.findViewById(R.id.activityimageButton);
				dialogButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialogss.dismiss();
					}
				}); 
				dialogss.show(); 
			}
    	});
    }
    
    /**
     * Matches openActivity except for its layout, WebView id, progress id and page. It looks up
     * the close button as R.id.activityimageButton inside changehelpxml, so that layout must
     * contain a view with that id.
     */
    public void changeHelp () {
    		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				
				final Dialog dialogss = new Dialog(AppActivity.this,R.style.dlg_priorityss);
				Window dialogWindow = dialogss.getWindow();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogss.setContentView(R.layout.changehelpxml);
				/**显示网页*/ 
				WebView m_oWebView = (WebView) dialogss.findViewById(R.id.changWebView);
			    m_oWebView.getSettings().setSupportMultipleWindows(false);
		        m_oWebView.getSettings().setAllowFileAccess(true);
		        m_oWebView.getSettings().setSavePassword(false);
		        m_oWebView.getSettings().setJavaScriptEnabled(true);
		        m_oWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		        m_oWebView.getSettings().setSupportZoom(false);
		        m_oWebView.getSettings().setBuiltInZoomControls(false);
		        m_oWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		        
		         int color = getResources().getColor(R.color.transparent);
		         m_oWebView.setBackgroundColor(color); 
		         
		        DisplayMetrics dm = getResources().getDisplayMetrics();
				int screenDensity = dm.densityDpi;
				switch (screenDensity) {
				
					case DisplayMetrics.DENSITY_LOW:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);				
						break;      
					case DisplayMetrics.DENSITY_MEDIUM:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);  	
						break;
					case DisplayMetrics.DENSITY_HIGH:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.FAR);
						break;
					default:
						m_oWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
						break;
					}
		     
		        m_oWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		        m_oWebView.loadUrl("http://www.webhost.example:8118/Publisher/GoldGame/Jpzzz/Android/Webview/exchangehelp.html");
				LinearLayout mLayout = (LinearLayout) dialogss.findViewById(R.id.lineChangHelp);
				m_oWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
						if (url.indexOf("tel:") < 0) { 
				             view.loadUrl(url); 
						}
						return true;
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						mLayout.setVisibility(View.VISIBLE);	
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						mLayout.setVisibility(View.GONE);	
					}
				});
				ImageButton dialogButton = (ImageButton) dialogss.findViewById(R.id.activityimageButton);
				dialogButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialogss.dismiss();
					}
				}); 
				dialogss.show(); 
			}
    	});
    }
	
	public void openShare(){
		Log.v("AppDebug", "openShare");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_title));
				intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_content));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});
	   
	}
	
	/**
	 * Starts MoreGameActivity on the UI thread with the same fade pair as gameHelp.
	 */
	public void getMoreGame() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(app,MoreGameActivity.class);
				app.startActivity(intent);
				app.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});
	}
	
	/**
	 * Records the order and the asset channel id, then creates a new ExternalPartner on the UI
	 * thread for each call and passes it all five values.
	 */
	public void invokeAliPay(int nAmount, String strProductName, String strUserName, String strUserId) {
        Log.v("AppDebug", "invokeAliPay");
		m_nAmount = nAmount;
		m_strProductName = strProductName;
		m_strUserName = strUserName;
		m_strUserId = strUserId;
		m_strChannalId = NSFileSystem.readAssetsChannelId(mContext);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ExternalPartner alipay = new ExternalPartner(AppActivity.this);
				alipay.pay(m_nAmount, m_strProductName, m_strUserName, m_strUserId, m_strChannalId);
			}
		});
	}
	/**
	 * Passes the order to YeepayExampleActivity as extras keyed "amount", "userId", "channalId"
	 * and "productName". The receiver must use the same keys, including the "channalId" spelling.
	 */
	public void invokeYeePay(int nAmount, String strProductName, String strUserId) {
        Log.v("AppDebug", "invokeYeePay");
		m_nAmount = nAmount;
		m_strProductName = strProductName;
		m_strUserId = strUserId;
		m_strChannalId = NSFileSystem.readAssetsChannelId(mContext);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("amount", m_nAmount);
				intent.putExtra("userId", m_strUserId);
				intent.putExtra("channalId", m_strChannalId);
				intent.putExtra("productName", m_strProductName);
		
				intent.setClass(mContext, YeepayExampleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);  
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});
	}
	
	/**
	 * Reuses one MainActivity object and calls its onCreate directly with this activity, instead
	 * of launching it through an intent.
	 */
	public void invokeUpPay(int nAmount, String strUserId) {
        Log.v("AppDebug", "invokeUpPay");
		m_nAmount = nAmount;
		m_strUserId = strUserId;
		m_strChannalId = NSFileSystem.readAssetsChannelId(mContext);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(uppay == null)uppay = new MainActivity();
				uppay.onCreate(AppActivity.this, m_strUserId, m_strChannalId, m_nAmount);
			}
		});
	}
	
	/**
	 * nIndex is stored in m_nAmount and reaches doAction as the second argument, after a fixed
	 * first argument of 1.
	 */
	public void invokeUUPay(int nIndex,String strUserId) {
		Log.e("nIndex", "invokeUUPay");
		m_nAmount = nIndex;
		m_strUserId = strUserId;
		m_strChannalId = NSFileSystem.readAssetsChannelId(mContext);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(uupay == null)uupay = new Uupay(AppActivity.this);
				uupay.doAction(1, m_nAmount, m_strUserId, m_strChannalId);
			}
		});
	}
	
	/**
	 * The object is created once, but its onCreate runs again with this activity on every call.
	 */
	public void MMPayInit(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mmpay == null)mmpay = new MMBillingPay();
				Log.v("PayDebug", "mmpay.onCreate");
				mmpay.onCreate(AppActivity.this);
			}
		});
		
	}
	
	/**
	 * The pay code for MMPay, read by its Runnable on the UI thread.
	 */
	public String m_strPayCode;
	
	/**
	 * Both this method and MMPayInit post to the UI thread. When called from one thread in the
	 * order init then pay, the init Runnable runs first and mmpay is set before order is called.
	 */
	public void MMPay(String payCode,String userID){
		m_strPayCode = payCode;
		m_strUserId = userID;
		m_strChannalId = NSFileSystem.readAssetsChannelId(mContext);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.v("PayDebug", "1");
				mmpay.order(AppActivity.this, m_strPayCode,m_strUserId,m_strChannalId);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data == null)return;
		String strMessage;
		String str = data.getExtras().getString("pay_result");

		if (str.equalsIgnoreCase("success"))
            strMessage = mContext.getString(R.string.pay_success);
        else if (str.equalsIgnoreCase("fail"))
        	strMessage = mContext.getString(R.string.pay_failed);
        else if (str.equalsIgnoreCase("cancel"))
            strMessage = mContext.getString(R.string.pay_user_cancle);
        else
            return;

		// The alert's single negative-slot OK button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pay_result_notification);
        builder.setMessage(strMessage);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton(
    			mContext.getString(R.string.str_dialog_select_ok),
    			new DialogInterface.OnClickListener() {
		
    				@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
    				}
    			});
            builder.create().show();
            // The result is forwarded after the alert is shown, with request and result codes of
            // 0, whichever method started the activity that returned.
            if(uppay!=null){
            	uppay.onActivityResult(mContext, 0, 0, data.getExtras().getString("pay_result"));
            }
           
	}
	
	public static void debugMsg(String strMsg){
		NSMisc.debug(strMsg);
	}
	
	/**
	 * Relies on mContext, so it needs onCreate to have run.
	 */
	public static boolean hasNetwork(){
		return NSNetwork.hasNetwork(mContext);
	}
}
