/*
 * Shows FragmentHelp full screen in the activity's content view, so the help can be opened on a
 * screen of its own.
 */
package com.aldaRel.ipc.activity;

import android.os.Bundle;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.fragment.FragmentHelp;

/**
 * The help of the settings screen: {@link FragmentHelp} on a screen of its own.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first creation: after re-creation the fragment manager restores the
		// FragmentHelp it already holds, and replacing it again would drop that restored page.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new FragmentHelp()).commit();
		}
	}
}
