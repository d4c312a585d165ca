package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.uvoice.helper.EventTracker;
import com.iflytek.uvoice.http.request.user.QrcodeScannedRequest;
import com.iflytek.yf.uvoice.guard.DeviceGuard;

import java.util.HashMap;

/**
 * QR confirmation screen: opens the scanner, takes the decoded text from the "qrresult" broadcast,
 * submits it with worksId, and reports the outcome as the boolean extra of a "requestresult"
 * broadcast.
 */
public class QrOutputActivity extends Activity implements View.OnClickListener,HttpResponseListener{
	
	private View leftNav;
	private View scanButton;
	private TextView tipsText;
	private String worksId;
	
	private String scanResult;
	private int retryCount;
	
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			scanResult = intent.getStringExtra("result");
			if(StringUtils.isNotEmpty(scanResult)){
				// A leading "PYG:" is stripped, so "PYG:abc" is submitted as "abc". Text without
				// the prefix is submitted as is.
				if(scanResult.startsWith("PYG:")){
					scanResult = scanResult.substring(4, scanResult.length());
				}
				// Each new scan starts with a fresh retry budget.
				retryCount=0;
				submitScanResult(scanResult);
				
				
			}
		}
	};
	
	private void registerResultReceiver(){
		IntentFilter intentFilter = new IntentFilter("qrresult");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			this.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			this.registerReceiver(resultReceiver, intentFilter);
		}
	}
	
	private void submitScanResult(String result){
		cancelRequest();
		submitRequest = new QrcodeScannedRequest(this, result,1,worksId);
		submitRequest.postRequest(this);
	}
	
	private void logScanError(String errorCode,String errorType,String errorDescription){
		HashMap<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("err_c", errorCode);
		eventParams.put("err_t", errorType);
		eventParams.put("err_des", errorDescription);
		EventTracker.reportEventWithParams(this, "0810002_09", eventParams);
	}
	
	private QrcodeScannedRequest submitRequest;//提交扫描结果
	
	private void sendResultBroadcast(boolean result){
		Intent intent = new Intent("requestresult");
		intent.putExtra("result", result);
		this.sendBroadcast(intent);
	}
	
	private boolean loginSuccess = false;//是否上报成功
	
	private void unregisterResultReceiver(){
		if(resultReceiver !=null){
			this.unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
	}
		
		private void openScanner(){
			Intent intent = new Intent(this,CaptureActivity.class);
			this.startActivityForResult(intent, 1);
			EventTracker.reportEvent(this, "0810004_01");
		}
		
		private void cancelRequest(){
			if(submitRequest !=null){
				submitRequest.cancel();
				submitRequest = null;
			}
			
		}

		@Override
		public void onHttpResult(HttpResponse2 response, int error) {
			// Responses for any request other than the current submitRequest are ignored.
			if(submitRequest == response.getHttpRequest()){
				if(error != 0){
					// Failed transport is retried up to 3 times, so at most 4 submissions are made
					// per scan before failure is broadcast.
					if(retryCount < 3){
						retryCount++;
						submitScanResult(scanResult);
					}else{
						sendResultBroadcast(false);
						EventTracker.reportEvent(this, "0810002_09");
						logScanError("", "2", "");
					}				
				}else{
					
						BaseResponse baseResponse  =(BaseResponse) response;
					if(baseResponse.requestSuccess()){
						sendResultBroadcast(true);
						EventTracker.reportEvent(this, "0810001_08");
						loginSuccess =true;
					}else{
						sendResultBroadcast(false);
						EventTracker.reportEvent(this, "0810002_09");
						logScanError(baseResponse.status, "1", baseResponse.message);
					}
				}
				
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Only a RESULT_OK from the scanner (request 1) closes this screen. The server
			// submission is driven by the broadcast, not by this result.
			if(requestCode == 1  && resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onBackPressed() {
			// super is not called, so the default back handling does not run here.
			DeviceGuard.verifyActivity(this);
		}

		@Override
		public void onClick(View v) {
			if(v == leftNav){
				finish();
			}else if(v == scanButton){
				openScanner();
			}
			
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.qroutput_layout);
			leftNav = findViewById(R.id.left_nav);
			leftNav.setOnClickListener(this);
			scanButton = findViewById(R.id.scan);
			scanButton.setOnClickListener(this);
			
			tipsText = (TextView)findViewById(R.id.secondsteptips);
			String left = getString(R. string.qroutput_tips2);
			String right = getString(R. string.qrscan_permisson);
			SpannableString mString = new SpannableString(left + right);
			// Only the text appended from qrpermission is coloured. For example, a 10-char left
			// part and a 6-char right part colour chars 10 to 16.
			mString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlight_client_color)), left.length(), mString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipsText.setText(mString);
			worksId = getIntent().getStringExtra("worksid");
			registerResultReceiver();
			EventTracker.beginEvent(this, "0810000_06");
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// unregisterResultReceiver nulls the field, so a second call does nothing.
			unregisterResultReceiver();
			
			HashMap<String, String> eventParams = new HashMap<String, String>();
			// Reports "1" only when the server confirmed the scan during this screen's lifetime.
			eventParams.put("is_login_suc", loginSuccess?"1":"0");
			EventTracker.endEventWithParams(this, "0810003_07", "0810000_06", eventParams);
			
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		

		
		
	  
}
