/*
 * Base for fragments that need their host activity: onAttach keeps the attaching activity in
 * context and the shared Chuango.getInstance() in chuango, so subclasses can use both from
 * onCreateView on.
 */
package com.aldaRel.ipc;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 
 * ClassName: BaseFragment 
 * @Description: fragment基类
 */
public class BaseFragment extends Fragment {
	/**
	 * Base for the pages of the main screen. context is the activity the page is attached to; it
	 * is set in onAttach, before onCreateView.
	 */
	protected Activity context;
	protected Chuango chuango;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		this.chuango = Chuango.getInstance();
	}
}
