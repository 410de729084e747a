/*
 * Shows the maker's about page with a tappable site address. Before leaving, it sets
 * Constant.LEAVE_DURATIME_TIME, which BaseActivity.onResume uses to decide when a return from the
 * background forces a new login. Opening the browser sets 1200000 ms (20 minutes), and going back
 * by button or key sets 4500 ms.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.Constant;

/**
 * 
 * ClassName: AboutUsActivity 
 * @Description: 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	private WebView chuango_about_us_webview;
	private Button btn_back_about_us;
	private TextView chuango_net;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about_us_chuango);
		chuango_net = (TextView) findViewById(R.id.chuango_net);
		btn_back_about_us = (Button) findViewById(R.id.btn_back_about_us);
		String summary = "www.maker.example";
		chuango_net.setText(Html.fromHtml(summary));
		chuango_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raising the limit lets the user stay in the browser for up to 20 minutes without
				// being sent to login on return.
				Constant.LEAVE_DURATIME_TIME = 1200000;
				String url = "http://www.maker.example";
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		btn_back_about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.LEAVE_DURATIME_TIME = 4500;
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constant.LEAVE_DURATIME_TIME = 4500;
			finish();
			// Returning true marks the back key as handled, so the default back handling does not
			// run as well.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
