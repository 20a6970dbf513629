/*
 * Runs a payment flow driven by one Handler. onCreate queues message 0, which shows a loading
 * dialog and queues 3, which starts run() on a worker thread. run() posts the amount to the apply
 * endpoint and answers with message 1 carrying a tn string, or 2 carrying an error text. Message 1
 * hands the tn to UPPayAssistEx.startPay, and a -1 result leads through 4 and 5 to the plugin
 * install prompt. After a success result, onActivityResult posts the PayId field, which run()
 * wrote, to the confirm endpoint, so onCreate must have run first.
 */
package com.unionpay.uppayplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pay.dispatch.PayDispatchEvent;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity implements Handler.Callback, Runnable

{
	private Context          mContext          = null;
	private Handler          mHandler          = null;
	private ProgressDialog   mLoadingDialog    = null;
	/**
	 * Gates the debug Log.e calls in handleMessage, run and the confirm thread; the onCreate log
	 * is not gated.
	 */
	public boolean           m_bDeug           = true;

	/**
	 * run() appends userID, "&ChannelId=" and chnnalID, e.g. user 42 and channel 7 give
	 * ...Apply?UserId=42&ChannelId=7.
	 */
	private final String TN_URL_01=PayDispatchEvent.URLPAY+":3721/Unionpay/Apply?UserId=";
	private static final String LOG_TAG = "PayDemo";

	int                      ret;
	/**
	 * PayId is set by run() from the apply response and later sent by the confirm request in
	 * onActivityResult.
	 */
	private String           tn , PayId;
	private int amount;
	private String userID,chnnalID;
	
	/**
	 * Passed unchanged as the last argument of startPay.
	 */
	private String mMode = "00";

	public void onCreate(Context context,String userID,String chnnalID,int amount)
	{
		mContext = context;
		this.amount=amount;
		this.userID=userID;
		this.chnnalID=chnnalID;
		Log.e("-------!!!!!!!!!amount =", amount+"userID="+userID+"ChannelId="+chnnalID);
		// Handler(this) binds to the calling thread's Looper and routes messages to handleMessage,
		// so worker threads can post their results back to that thread.
		mHandler = new Handler(this);
		mHandler.sendMessage(mHandler.obtainMessage(0));
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		if (m_bDeug)
			Log.e(LOG_TAG, " " + msg.what);

		if (msg.what == 0)
		{
			// The 2 and result branches dismiss this dialog, so they rely on message 0 having run
			// first; before that, mLoadingDialog is null.
			mLoadingDialog = new ProgressDialog(mContext);
			mLoadingDialog.setMessage("正在努力的获取流水号中,请稍候...");
			mLoadingDialog.show();
			mHandler.sendMessage(mHandler.obtainMessage(3)); // 3在下边判断获取流水
		}
		else if (msg.what == 3)
		{
            // The request blocks on the network, so it runs on a new thread; each message 3 starts
            // another one.
            new Thread(this).start();
		}
		else if (msg.what == 2)
		{
			if ( mLoadingDialog.isShowing() )
				mLoadingDialog.dismiss();
		    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
		else if ( msg.what == 4 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			// The button with the confirm text sends 5 to install the plugin; the other button
			// only closes the dialog.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendMessage(mHandler.obtainMessage(5));
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else if( msg.what == 5 )
		{
			UPPayAssistEx.installUPPayPlugin(mContext);
		}
		else if(msg.what==6){
			
		}else
		{
			// Reached by message 1 from run() and by any other unmatched code; obj is expected to
			// hold the tn string.
			if ( mLoadingDialog.isShowing() )
				mLoadingDialog.dismiss();

			// A missing or empty tn shows a retry dialog instead of starting payment.
			if (msg.obj == null || ((String) msg.obj).length() == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			else
			{
				String tn  = (String) msg.obj;
				// The cast needs the context given to onCreate to be an Activity; the code treats
				// -1 as a missing or outdated plugin.
				ret = UPPayAssistEx.startPay((Activity)mContext, null, null, tn, mMode);
				
				if ( ret == -1)
				{  
				   if (m_bDeug)
				   {
					 Log.e(LOG_TAG, " plugin not found or need upgrade!!!" + ret);
				   }
				   
				   Message msg1 = mHandler.obtainMessage(4);
				   msg1.obj = tn;
				   mHandler.sendMessage(msg1);
				}
				
				if (m_bDeug)
					Log.e(LOG_TAG, "" + ret);

			}
		}

		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	/**
	 * Only "success", compared ignoring case, starts the confirm request; null, fail and cancel do
	 * nothing beyond replacing the stored context.
	 */
	public void onActivityResult(Context context,int requestCode, int resultCode, String data)
	{
		mContext = context;
		if (data != null)
		{
			/* 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消 */
			if (data.equalsIgnoreCase("success"))
			{
				// The confirmation waits for the network, so it runs off the main thread, as the request in run() does.
				new Thread(new Runnable() { public void run() {
				try{
					String  TN_URL_01 = PayDispatchEvent.URLPAY+":3721/Unionpay/Confirm?UserId=";
					
					// Same query shape as the apply URL, e.g. user 42 and channel 7 give
					// Confirm?UserId=42&ChannelId=7.
					TN_URL_01+= userID+"&ChannelId="+chnnalID;
					HttpPost httpPost = new HttpPost(TN_URL_01);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
				
					params.add(new BasicNameValuePair("PayId", PayId));

					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

					DefaultHttpClient client = new DefaultHttpClient();
			        // 10000 ms limits both connecting and waiting for data to 10 seconds.
			        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					
					HttpResponse resp = client.execute(httpPost);

					int code = resp.getStatusLine().getStatusCode();
					if (m_bDeug)
						Log.e("" + TN_URL_01,
								"-22222-------code=" +resp.getStatusLine().getStatusCode());

					// The confirm body is only logged; nothing reaches the handler on success or
					// on a non-200 status.
					if (code == HttpStatus.SC_OK)
					{
						String retCode = EntityUtils.toString(resp.getEntity());
						if (m_bDeug)
							Log.e("", "-22222----" + retCode
								+ "---code=");
					}
					client.getConnectionManager().shutdown();

				}catch(Exception e){
				e.printStackTrace();
				// Only an exception is reported, as message 2 with a toast text.
				Message msg = mHandler.obtainMessage(2);
				msg.obj = "支付确认失败";
				mHandler.sendMessage(msg);
				}
				}}).start();
			}
		}
	}

	@Override
	public void run()
	{
		try
		{
			if (m_bDeug)
				Log.e("!!!!!!!!!", TN_URL_01+userID+"&ChannelId="+chnnalID);
			HttpPost httpPost = new HttpPost(TN_URL_01+userID+"&ChannelId="+chnnalID);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The same amount goes into both the orderAmount and value fields, URL-encoded as
			// UTF-8.
			params.add(new BasicNameValuePair("orderAmount", String.valueOf(amount)));
			params.add(new BasicNameValuePair("value", String.valueOf(amount)));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			DefaultHttpClient client = new DefaultHttpClient();
	        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			
			HttpResponse resp = client.execute(httpPost);

			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String retCode = EntityUtils.toString(resp.getEntity());
				if (m_bDeug)
					Log.e("!!!!!", "-22222----" + retCode
							+ "---code=");

				// A body that is not JSON, or that lacks respCode, PayId, tn or respMsg, throws
				// here, and the catch below reports message 2.
				JSONObject jo = new JSONObject(retCode);

				String resp1  = jo.getString("respCode");
				
				PayId= jo.getString("PayId");
				if (m_bDeug)
					Log.e("!!!", "-22222----" + retCode
							+ "---PayId=" + PayId);
				
				// respCode "00" selects message 1 with tn; any other code selects 2 with respMsg,
				// and both branches dismiss the loading dialog.
				Message msg = mHandler.obtainMessage(resp1.equals("00") ? 1 : 2);
				msg.obj = resp1.equals("00") ? jo.getString("tn") : jo.getString("respMsg");

				mHandler.sendMessage(msg);
			}
			else
			{
				Message msg = mHandler.obtainMessage(2);
				msg.obj = "获取流水号失败";
				mHandler.sendMessage(msg);
			}
			client.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(2);
			msg.obj = "获取流水号失败";
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Turns cancelling a dialog into a back-key press on the given Activity, passing a null
	 * KeyEvent.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener
	{
		Activity mcontext;

		AlixOnCancelListener(Activity context)
		{
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog)
		{
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Built when the object is constructed, so it binds to the constructing thread's Looper; its
	 * handleMessage defers to the default no-op.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
		}
		
	};
	
}
