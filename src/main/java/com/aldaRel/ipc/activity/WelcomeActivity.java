/*
 * Start screen: when getLoginShowIntro returns false it opens the intro help at once; otherwise it
 * shows the lead layout for 1.5 seconds and then opens login, finishing itself either way.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GlobalPrefs.getPreferences(context).getLoginShowIntro()) {
			startActivity(new Intent(this, IntroHelpActivity.class));
			finish();
		} else {
			setContentView(R.layout.lead_activity);
			
			// The wait runs off the UI thread so the layout stays visible, and an interrupted
			// sleep still goes on to login.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					startActivity(new Intent(context, LoginActivity.class));
					finish();
				}
			}).start();
		}
	}

}
