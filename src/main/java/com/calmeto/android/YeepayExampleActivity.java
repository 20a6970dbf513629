/*
 * Collects a prepaid card number and password for an amount passed in the launching Intent, then
 * submits them by HTTP POST on a background thread. A click on one of three card views picks a
 * card type string after checking the amount against that type. showCardDialog then asks for the
 * card number and password, and pay sends the form. The worker thread reports back only through
 * handler messages 1 (submitted) and 2 (failure). Layout and view ids are resolved by name in
 * onCreate and kept in int fields that later steps read, so onCreate must run before any click.
 */
package com.calmeto.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.pay.R;
import com.pay.dispatch.PayDispatchEvent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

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

public class YeepayExampleActivity extends Activity implements
		OnClickListener {
	/**
	 * View and layout resource ids looked up by name in onCreate; getIdentifier yields 0 for a
	 * name the package lacks.
	 */
	private int lin_yeep_yidong;
	private int lin_yeep_dianxin;
	private int lin_yeepay_liant;
	private int show_dailog;
	private int yeepay_amount;
	private int yeepay_card_num;
	private int yeepay_card_pwd;
	private int yeepay_btn_ok;
	private int yeepay_btn_cancel;
	private int btn_return;
	
	/**
	 * Shown once a card is submitted; the worker thread dismisses it on success and message 2
	 * dismisses it on failure.
	 */
	private ProgressDialog prodialog;
	/**
	 * Runs on the thread that created the activity, so results from the worker thread become
	 * toasts here. what 1 announces submission, what 2 dismisses the progress dialog and announces
	 * a network failure, and other values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(YeepayExampleActivity.this, "已经提交处理，如果充值成功，1分钟以内到账。",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				prodialog.dismiss();
				Toast.makeText(YeepayExampleActivity.this, "网络连接失败,请重试!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are found by name in the running package rather than through compile-time R
		// constants.
		setContentView(this.getResources().getIdentifier("yeepay_activity", "layout", this.getPackageName()));
		 
		lin_yeep_yidong=this.getResources().getIdentifier("lin_yeep_yidong", "id", this.getPackageName());
		lin_yeep_dianxin=this.getResources().getIdentifier("lin_yeep_dianxin", "id", this.getPackageName());
		lin_yeepay_liant=this.getResources().getIdentifier("lin_yeepay_liant", "id", this.getPackageName());
		show_dailog=this.getResources().getIdentifier("yeepay_dialog", "layout", this.getPackageName());
		yeepay_amount=this.getResources().getIdentifier("yeepay_amount", "id", this.getPackageName());
		yeepay_card_num=this.getResources().getIdentifier("yeepay_card_num", "id", this.getPackageName());
		yeepay_card_pwd=this.getResources().getIdentifier("yeepay_card_pwd", "id", this.getPackageName());
		yeepay_btn_ok=this.getResources().getIdentifier("yeepay_btn_ok", "id", this.getPackageName());
		yeepay_btn_cancel=this.getResources().getIdentifier("yeepay_btn_cancel", "id", this.getPackageName());
		btn_return=this.getResources().getIdentifier("btn_return", "id", this.getPackageName());
		
		prodialog = new ProgressDialog(this);
		Button btnreturn=(Button)findViewById(btn_return);
		btnreturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				// Replaces the default exit animation with a fade; it has to follow finish() to
				// apply to this exit.
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});
		
		findViewById(lin_yeep_yidong).setOnClickListener(this);
		findViewById(lin_yeep_dianxin).setOnClickListener(this);
		findViewById(lin_yeepay_liant).setOnClickListener(this);
	}
	/**
	 * Back finishes with the same fade as the return button, then still hands the key to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out); 
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		String card_tyep = "";
		// Requires extras on the launching Intent; an absent amount key reads as 0.
		int amount=getIntent().getExtras().getInt("amount");
		// lin_yeep_yidong selects SZX with no amount check.
		if (id == lin_yeep_yidong) {
			card_tyep = "SZX";
		} else if (id == lin_yeep_dianxin) {
			if (amount==50||amount==100) {
				card_tyep = "TELECOM";
			} else {
				Toast.makeText(this, "电信卡只支持50元，100元面额",Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (id == lin_yeepay_liant) {
			if (amount!=10) {
				card_tyep = "UNICOM";
			} else {
				Toast.makeText(this, "联通卡不支持10元面额",Toast.LENGTH_SHORT).show();
				return;
			}
		}
		showCardDialog(card_tyep);
	}

	private void showCardDialog(String card_type) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final LinearLayout qaBarRoot;
		final LinearLayout qaBarRoot1;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated twice: qaBarRoot only fills setView before show(), and qaBarRoot1
		// replaces the window content after show(), so every field and button is read from
		// qaBarRoot1.
		qaBarRoot = (LinearLayout) inflater.inflate(show_dailog, null);
		qaBarRoot1 = (LinearLayout) inflater.inflate(show_dailog, null);
		// Outside touches do not close the dialog while it waits for input.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(qaBarRoot);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(qaBarRoot1);
		final TextView amount = (TextView) qaBarRoot1
				.findViewById(yeepay_amount);
		amount.setText(String.valueOf(getIntent().getExtras().getInt("amount"))
				+ "元");
		Button btn_ok = (Button) qaBarRoot1.findViewById(yeepay_btn_ok);
		Button btn_cancel = (Button) qaBarRoot1.findViewById(yeepay_btn_cancel);

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The card number is checked before the password, so an empty number is reported
				// first and the password is not read.
				String num = ((TextView) qaBarRoot1.findViewById(yeepay_card_num))
						.getText().toString();
				if (num.length() == 0) {
					Toast.makeText(YeepayExampleActivity.this, "卡号不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String pwd = ((TextView) qaBarRoot1.findViewById(yeepay_card_pwd))
							.getText().toString();
					if (pwd.length() == 0) {
						Toast.makeText(YeepayExampleActivity.this, "卡密不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// pay returns at once because the request runs on its own thread, and the
						// progress dialog stays up until the worker or message 2 dismisses it.
						pay(num, pwd, card_type);
						prodialog.show();
						dialog.dismiss();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.setCanceledOnTouchOutside(true);
				dialog.cancel();
			}
		});
	}
	/**
	 * Builds a 15-character order number: 10 digits of month, day, hour, minute and second, then
	 * the first 5 characters of a random int's decimal text, so a random value 123456789
	 * contributes 12345. A negative random value puts its minus sign among those 5.
	 */
	private String getOutTradeNo() {
		  SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		  Date date = new Date();
		  String key = format.format(date);

		  Random r = new Random();
		  key = key + r.nextInt();
		  key = key.substring(0, 15);
		  return key;
		 }

	/**
	 * Reports the outcome only through handler; the returned false says nothing about success.
	 * Example: a 200 reply whose JSON holds R1_Code leads to message 1 whatever that code is. A
	 * non-200 status, a reply lacking R1_Code, or any I/O failure leads to message 2.
	 */
	public boolean pay(final String num,final String pwd, String card_type) {

		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					// The userId and channalId extras go URL-encoded into the query string;
					// String.valueOf turns an absent extra into the text null.
					HttpPost httpPost = new HttpPost(PayDispatchEvent.URLPAY+":3721/Yeepay/Apply?UserId="
							+URLEncoder.encode(String.valueOf(getIntent().getStringExtra("userId")), HTTP.UTF_8)
							+"&ChannelId="
							+URLEncoder.encode(String.valueOf(getIntent().getStringExtra("channalId")), HTTP.UTF_8));

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p2_Order", getOutTradeNo()));
					// The same amount is sent both as the order amount and as the card face value.
					params.add(new BasicNameValuePair("p3_Amt", String.valueOf(getIntent().getIntExtra("amount", 0))));
					params.add(new BasicNameValuePair("p5_Pid", getIntent().getStringExtra("productName")));
					params.add(new BasicNameValuePair("pa7_cardAmt", String.valueOf(getIntent().getIntExtra("amount", 0))));
					params.add(new BasicNameValuePair("pa8_cardNo", num));
					params.add(new BasicNameValuePair("pa9_cardPwd", pwd));
					params.add(new BasicNameValuePair("pd_FrpId", card_type));
					// pz_userId is the hash-derived identifier from getDeviceID, and
					// pz1_userRegTime is the current time in milliseconds since the epoch.
					params.add(new BasicNameValuePair("pz_userId", getDeviceID()));
					
					params.add(new BasicNameValuePair("pz1_userRegTime",String.valueOf(new Date().getTime())));
					
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

					DefaultHttpClient client = new DefaultHttpClient();
					// Connecting and reading each time out after 10 seconds; a timeout surfaces as
					// an exception and so as message 2.
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);

					HttpResponse response = client.execute(httpPost);
					Log.d("", "-22222-------code="
							+ response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resp = EntityUtils.toString(response.getEntity());
						Log.d("", "-22222----" + resp + "---code=");
						JSONObject yeepaydata = new JSONObject(resp);
						int code = yeepaydata.getInt("R1_Code");
						Log.d("----------------------", "-22222----" + code);
						handler.sendMessage(handler.obtainMessage(1));
						prodialog.dismiss();
					} else {
						handler.sendMessage(handler.obtainMessage(2));
					}
					client.getConnectionManager().shutdown();

				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(2));
				}
			}

		});
		t.start();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Builds a UUID whose high 64 bits are the hash of ANDROID_ID and whose low bits combine the
	 * hashes of the device id and the SIM serial. Concatenating with empty text turns a null value
	 * into the text null, so missing values still hash.
	 */
	public String getDeviceID() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure
						.getString(getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	/**
	 * Joins the channel id with a 14-digit yyyyMMddHHmmss timestamp, so channel 12 gives 12
	 * followed by those 14 digits; two ids made for one channel within the same second are equal.
	 */
	public String makeOrderId(int ChannelId) {
		return String.format("%d%s", ChannelId, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}
}
