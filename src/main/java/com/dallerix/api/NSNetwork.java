package com.dallerix.api;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NSNetwork {

	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	public static final int DEFAULT_READ_TIMEOUT = 10000;

	public static String generateRequestUrl(Context oCtx, String strDomain, String strUrl) {
		String strHttpUrl = "";
		int nSimCardType = NSPhone.getSimType(oCtx);
		boolean bWap = NSNetwork.hasWapNetwork(oCtx);
		if (bWap) {
			// On a WAP connection the request goes through the carrier's proxy
			switch (nSimCardType) {
			case NSPhone.PHONE_UTILS_SIMTYPE_CMCC:
			case NSPhone.PHONE_UTILS_SIMTYPE_UNICOM:
				strHttpUrl = "http://10.0.0.172:80/" + strUrl;
				break;
			case NSPhone.PHONE_UTILS_SIMTYPE_CT:
				strHttpUrl = "http://10.0.0.200:80/" + strUrl;
				break;
			default:
				break;
			}
		} else {
			strHttpUrl = "http://" + strDomain + "/" + strUrl;
		}
		NSMisc.debug("RequestUrl=" + strHttpUrl);
		return strHttpUrl;
	}

	public static boolean sendRequestUrl(Context oCtx, String strDomain, String strUrl) {
		boolean bReturn = false;
		String strRequestUrl = generateRequestUrl(oCtx, strDomain, strUrl);
		boolean bWap = NSNetwork.hasWapNetwork(oCtx);
		try {
			URL url = new URL(strRequestUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			if (httpURLConnection != null) {
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
				httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Accept", "*/*");
				if (bWap) {
					httpURLConnection.setRequestProperty("X-Online-Host", strDomain);
				}
				int nCode = httpURLConnection.getResponseCode();
				if (nCode == HttpURLConnection.HTTP_OK) {
					if (bWap) {
						String strContentType = httpURLConnection.getHeaderField("content-type");
						if (strContentType != null && strContentType.indexOf("text/vnd.wap.wml") != -1) {
							httpURLConnection.disconnect();
							httpURLConnection = (HttpURLConnection) url.openConnection();
							if (httpURLConnection != null) {
								httpURLConnection.setDoInput(true);
								httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
								httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
								httpURLConnection.setUseCaches(false);
								httpURLConnection.setRequestMethod("GET");
								httpURLConnection.setRequestProperty("Accept", "*/*");
								httpURLConnection.setRequestProperty("X-Online-Host", strDomain); 
								if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
									httpURLConnection.disconnect();
									return bReturn;
								}
							} else {
								return bReturn;
							}
						}
					}
					httpURLConnection.disconnect();
					bReturn = true;
				} else if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	public static String getUrlResponse(Context oCtx, String strDomain, String strUrl) {
		String strReturn = "";
		String strRequestUrl = generateRequestUrl(oCtx, strDomain, strUrl);
		boolean bWap = NSNetwork.hasWapNetwork(oCtx);
		try {
			URL url = new URL(strRequestUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			if (httpURLConnection != null) {
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
				httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Accept", "*/*");
				if (bWap) {
					httpURLConnection.setRequestProperty("X-Online-Host", strDomain);
				}
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					if (bWap) {
						String strContentType = httpURLConnection.getHeaderField("content-type");
						if (strContentType != null && strContentType.indexOf("text/vnd.wap.wml") != -1) {
							httpURLConnection.disconnect();
							httpURLConnection = (HttpURLConnection) url.openConnection();
							if (httpURLConnection == null) {
								return strReturn;
							}
							httpURLConnection.setDoInput(true);
							httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
							httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
							httpURLConnection.setUseCaches(false);
							httpURLConnection.setRequestMethod("GET");
							httpURLConnection.setRequestProperty("Accept", "*/*");
							httpURLConnection.setRequestProperty("X-Online-Host", strDomain); 
							if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
								httpURLConnection.disconnect();
								return strReturn;
							}
						}
					}
					InputStream inputStream = httpURLConnection.getInputStream();
					if (inputStream != null) {
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuffer sb = new StringBuffer();
						while (true) {
							String str = bufferedReader.readLine();
							if (str == null) break;
							sb.append(str);
						}
						if (sb != null)
							strReturn = sb.toString();
						bufferedReader.close();
						inputStreamReader.close();
						inputStream.close(); 
						if (httpURLConnection != null) httpURLConnection.disconnect();
					} else {
						if (httpURLConnection != null) httpURLConnection.disconnect();
						return strReturn;
					}
				} else {
					if (httpURLConnection != null) httpURLConnection.disconnect();
					return strReturn;
				}
			} else {
				return strReturn;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NSMisc.debug("e = " + e);
		}
		return strReturn;
	}

	public static String getUrlPostResponse(String strPostUrl, String strContent) {
		String strReturn = "";
		try {
			URL url = new URL(strPostUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			if (httpURLConnection != null) {
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
				httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
				httpURLConnection.connect();
		 
				DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
				out.writeBytes(strContent);
				out.flush();
				out.close();
		 
				InputStreamReader in = new InputStreamReader(httpURLConnection.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				while (true) {
					String str = buffer.readLine();
					if (str == null) break;
					strReturn = strReturn + str + "\n";
				} 
				in.close();
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}

	public static boolean downloadFile(
			Context oCtx, String strDomain, String strUrl, String strStoragePath, String strFilename) {
		boolean bReturn = false;
		String strRequestUrl = generateRequestUrl(oCtx, strDomain, strUrl);
		boolean bWap = NSNetwork.hasWapNetwork(oCtx);
		try {
			URL url = new URL(strRequestUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			if (httpURLConnection != null) {
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
				httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Accept", "*/*");
				if (bWap) {
					httpURLConnection.setRequestProperty("X-Online-Host", strDomain);
				}
				int nCode = httpURLConnection.getResponseCode();
				if (nCode == HttpURLConnection.HTTP_OK) {
					if (bWap) {
						String strContentType = httpURLConnection.getHeaderField("content-type");
						if (strContentType != null && strContentType.indexOf("text/vnd.wap.wml") != -1) {
							httpURLConnection.disconnect();
							httpURLConnection = (HttpURLConnection) url.openConnection();
							if (httpURLConnection == null) {
								return bReturn;
							}
							httpURLConnection.setDoInput(true);
							httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
							httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
							httpURLConnection.setUseCaches(false);
							httpURLConnection.setRequestMethod("GET");
							httpURLConnection.setRequestProperty("Accept", "*/*");
							httpURLConnection.setRequestProperty("X-Online-Host", strDomain); 
							if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
								httpURLConnection.disconnect();
								return bReturn;
							}
						}
					}
					int nFileSize = httpURLConnection.getContentLength();
					if (nFileSize <= 0) {
						if (httpURLConnection != null)
							httpURLConnection.disconnect();
					} else {
						InputStream inputStream = httpURLConnection.getInputStream();
						if (inputStream != null) {
							String strFullFilename = strStoragePath + strFilename;
							File oTempFile = new File(strFullFilename);
							oTempFile.createNewFile();
							FileOutputStream oFileOutputStream = new FileOutputStream(oTempFile);
							byte[] arBuf = new byte[16 * 1024];
							int nNumRead;
							int nDownloadFilePosition = 0;
							while ((nNumRead = inputStream.read(arBuf)) != -1) {
								oFileOutputStream.write(arBuf, 0, nNumRead);
								nDownloadFilePosition += nNumRead;
							}
							oFileOutputStream.close();
							inputStream.close(); 
							if (httpURLConnection != null)
								httpURLConnection.disconnect();
							if (nFileSize == nDownloadFilePosition) {
								bReturn = true;
							}
						} else {
							if (httpURLConnection != null)
								httpURLConnection.disconnect();
						}
					}
				} else {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}

	@SuppressWarnings("static-access")
	public static void enableWifi(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE); 
		if (!wifi.isWifiEnabled()) { 
			wifi.setWifiEnabled(true);
		}
	}

	@SuppressWarnings("static-access")
	public static String getMacAddress(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static boolean hasNetwork(Context ctx) {
		boolean bResult = false;
		try {
			ConnectivityManager oConnectivityManager = (ConnectivityManager) ctx.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo oNetworkInfo = oConnectivityManager.getActiveNetworkInfo();
			if (oNetworkInfo != null && oNetworkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bResult;
	}

	public static boolean hasWapNetwork(Context ctx) {
		boolean bResult = false;
		try {
			ConnectivityManager oConnectivityManager = (ConnectivityManager) ctx.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo oNetworkInfo = oConnectivityManager.getActiveNetworkInfo();
			if (oNetworkInfo != null && oNetworkInfo.isConnected()) {
				int nConnectType = oNetworkInfo.getType();
				if (nConnectType == ConnectivityManager.TYPE_MOBILE && hasWapName(ctx)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bResult;
	}

	public static boolean hasWapName(Context oCtx) {
		String strApn = "";
		Uri uriPreferredApn;   
	    if (NSPhone.checkSimHasTwoSimCard(oCtx)) {  
	         uriPreferredApn = Uri.parse("content://telephony/carriers/preferapn2"); 
	    } else {
			uriPreferredApn = Uri.parse("content://telephony/carriers/preferapn");
	    }
		String[] oProjection = new String[] {"apn"};
		Cursor oCursor = oCtx.getContentResolver().query(uriPreferredApn, oProjection, null, null, null);
		if (oCursor != null) {
			int nCount = oCursor.getCount();
			if (nCount > 0 && nCount <= 1) {
				oCursor.moveToFirst();
				strApn = oCursor.getString(0).toLowerCase();
			}
			oCursor.close();
		}
		String strApnCheck = strApn.trim().toLowerCase();
		return (strApnCheck.startsWith("cmwap") ||
				strApnCheck.startsWith("uniwap") ||
				strApnCheck.startsWith("3gwap") || 
				strApnCheck.startsWith("ctwap"));
	}

}
