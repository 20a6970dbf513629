/*
 * Shows a help screen. On creation it inflates the help layout and loads a remote help page into a
 * WebView with zoom off and caching disabled. It shows lineGameHelp while a page loads and hides
 * it when the page finishes. One image button and the Back key close the activity with the
 * alpha_in/alpha_out transition. Another button opens a centred dialog whose two buttons both
 * dismiss it.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bribelia.crash.R;

public class GameHelpActivity extends Activity {

	/**
	 * Set to this activity in onCreate so the anonymous listeners can reach finish and severHelp;
	 * it is null before onCreate runs.
	 */
	public GameHelpActivity app;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        app.gameHelp();

    }
    
    /**
     * setContentView must come first, because every findViewById below looks only inside the
     * gamehelp layout.
     */
    public void gameHelp(){
    	setContentView(R.layout.gamehelp);
    	
    	WebView m_oWebView = (WebView) this.findViewById(R.id.webView2);
    	m_oWebView.getSettings().setSupportMultipleWindows(false);
    	m_oWebView.getSettings().setAllowFileAccess(false);
    	m_oWebView.getSettings().setSavePassword(false);
    	m_oWebView.getSettings().setJavaScriptEnabled(true);
    	m_oWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	
    	m_oWebView.getSettings().setSupportZoom(false);  
    	m_oWebView.getSettings().setBuiltInZoomControls(false);  
    	m_oWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	int color = getResources().getColor(R.color.transparent);
    	m_oWebView.setBackgroundColor(color);
    	int screenDensity = getResources().getDisplayMetrics().densityDpi;

		// The default zoom is chosen from densityDpi: low gives CLOSE, medium gives MEDIUM and
		// high gives FAR. Any other value, such as 320 dpi, falls to MEDIUM.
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
    	
    	m_oWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	m_oWebView.loadUrl("http://www.gamehelp.example:8118/Studio/GoldGame/Jpzzz/Android/Webview/help.html");
    	// Declared final so that the client callbacks below can capture it.
    	final LinearLayout mLayout = (LinearLayout) findViewById(R.id.lineGameHelp);
		m_oWebView.setWebViewClient(new WebViewClient() {
			
			// Returning true stops the WebView from handling any navigation itself. The test
			// matches "tel:" anywhere in the URL, so a URL containing it at any position is
			// dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// phone links are swallowed, everything else stays in this view
				if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				}
				return true;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon)
	        {
	            super.onPageStarted(view, url, favicon);
	            // onPageStarted shows the layout and onPageFinished hides it, so it stays visible
	            // only while a page is loading.
	            mLayout.setVisibility(View.VISIBLE);
	        }
	        
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            mLayout.setVisibility(View.GONE);
	        }
		});
    	ImageButton dialogButton = (ImageButton) this.findViewById(R.id.imageButton1);
    	dialogButton.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// overridePendingTransition is called straight after finish so the transition
    			// applies to this exit.
    			app.finish();
    			app.overridePendingTransition(R.anim.alpha_in,  R.anim.alpha_out);
    		}
    	});
    	
    	ImageButton severButton = (ImageButton)this.findViewById(R.id.imageButton2);
    	severButton.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			app.severHelp();
    		}
    	});
    }
    
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{ 
			// Back closes the activity with the same transition as the close button, and the event
			// is still passed on to super.
			finish();
			overridePendingTransition(R.anim.alpha_in,  R.anim.alpha_out);
		} 
		return super.onKeyDown(keyCode, event); 
	}
    
    /**
     * The dialog is built in a Runnable posted with runOnUiThread, so this method can be called
     * from any thread. Each call creates and shows a new Dialog.
     */
    public void severHelp(){
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
    	final Dialog dialog = new Dialog(GameHelpActivity.this, R.style.dlg_priority);
    	dialog.getWindow().setGravity(Gravity.CENTER);
    	dialog.setContentView(R.layout.severhelp);
    	    	
    	// if decline button is clicked, close the custom dialog
    	ImageButton dialogCancelBt = (ImageButton) dialog.findViewById(R.id.severButton);
    	dialogCancelBt.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Close dialog
    			dialog.dismiss();
    		}
    	});
    	
    	ImageButton gameCancelButton = (ImageButton) dialog.findViewById(R.id.gameCancle);
    	// Both buttons only dismiss the dialog they belong to, which is captured as final.
    	gameCancelButton.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			dialog.dismiss();
    		}
    	});
    	
    	dialog.show();
			}
    	});
    }
}
