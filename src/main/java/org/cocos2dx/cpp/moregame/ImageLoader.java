package org.cocos2dx.cpp.moregame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dallerix.api.NSMisc;
import com.dallerix.api.NSNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a game's icon: from memory at once, else off the UI thread from the file cache or the url.
 */
public class ImageLoader {

	/**
	 * Nothing here removes entries, so every loaded icon stays in memory as long as the loader.
	 */
	private Map<String, Bitmap> m_oMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The url each view asks for last; a late load for another url is not shown.
	private Map<ImageView, String> m_oImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler m_oHandler;

	public ImageLoader(Context context) {
		m_oHandler = new Handler(Looper.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView, boolean onlyFromCache) {
		// This is recorded before any early return, so a reused view drops a late load of the url
		// it showed before.
		m_oImageViews.put(imageView, url);
		Bitmap oBitmap = m_oMemoryCache.get(url);
		if (oBitmap != null) {
			imageView.setImageBitmap(oBitmap);
			return;
		}
		// This path checks only the memory cache. The file cache and the network are not touched.
		if (onlyFromCache) {
			return;
		}
		new Thread() {
			public void run() {
				// getBitmap does file and network I/O, so it runs on this worker thread and not
				// the UI thread.
				final Bitmap oLoaded = getBitmap(url);
				if (oLoaded == null) {
					return;
				}
				m_oMemoryCache.put(url, oLoaded);
				m_oHandler.post(new Runnable() {
					public void run() {
						// This is checked on the main thread when the result arrives, against the
						// view's latest url.
						if (url.equals(m_oImageViews.get(imageView))) {
							imageView.setImageBitmap(oLoaded);
						}
					}
				});
			}
		}.start();
	}

	public Bitmap getBitmap(String url) {
		// The file is named by the url's hashCode in decimal, which may carry a minus sign. Urls
		// with equal hashes share one file.
		File oFile = new File(FileManager.getSaveFilePath(), String.valueOf(url.hashCode()));
		if (oFile.isFile()) {
			return BitmapFactory.decodeFile(oFile.getPath());
		}
		try {
			HttpURLConnection oConn = (HttpURLConnection) new URL(url).openConnection();
			oConn.setConnectTimeout(NSNetwork.DEFAULT_CONNECT_TIMEOUT);
			oConn.setReadTimeout(NSNetwork.DEFAULT_READ_TIMEOUT);
			// Any code other than 200 gives null and writes no file.
			if (oConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				oConn.disconnect();
				return null;
			}
			oFile.getParentFile().mkdirs();
			InputStream oInputStream = oConn.getInputStream();
			FileOutputStream oFileOutputStream = new FileOutputStream(oFile);
			byte[] arBuf = new byte[16 * 1024];
			int nNumRead;
			while ((nNumRead = oInputStream.read(arBuf)) != -1) {
				oFileOutputStream.write(arBuf, 0, nNumRead);
			}
			oFileOutputStream.close();
			oInputStream.close();
			oConn.disconnect();
			// The bitmap is decoded from the saved file, so the next call for this url reads the
			// file and skips the network.
			return BitmapFactory.decodeFile(oFile.getPath());
		} catch (Exception e) {
			NSMisc.debug("ImageLoader: " + e);
			return null;
		}
	}
}
