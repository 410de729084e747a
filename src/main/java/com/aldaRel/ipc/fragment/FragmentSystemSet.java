/*
 * Settings menu whose four rows (change password, Wi-Fi setup, help, about) each open their own
 * activity through one click handler that switches on the view id.
 */
package com.aldaRel.ipc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.AboutUsActivity;
import com.aldaRel.ipc.activity.AddDeviceNetworkInfo;
import com.aldaRel.ipc.activity.HelpActivity;
import com.aldaRel.ipc.activity.ModifyPasswordActivity;

public class FragmentSystemSet extends BaseFragment implements View.OnClickListener{

	private TextView tv_modify_pass, tv_help, tv_about_us;
	private View ly_modify_pass, ly_wifi_set;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_system_set, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		// The four clickable rows are looked up here, and this fragment is the click listener for
		// each of them.
		ly_modify_pass = view.findViewById(R.id.ly_modify_pass);
		ly_wifi_set = view.findViewById(R.id.ly_wifi_set);
		tv_help = (TextView) view.findViewById(R.id.tv_help);
		tv_about_us = (TextView) view.findViewById(R.id.tv_about_us);

		ly_modify_pass.setOnClickListener(this);
		ly_wifi_set.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		tv_about_us.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts one activity from the fragment's context; ids not listed fall to
		// default and are ignored.
		switch (v.getId()) {
		case R.id.ly_modify_pass:
			context.startActivity(new Intent(context, ModifyPasswordActivity.class));
			break;
		case R.id.ly_wifi_set: // Wi-Fi设置
			context.startActivity(new Intent(context, AddDeviceNetworkInfo.class));
			break;
		case R.id.tv_help: // 帮助反馈。
			context.startActivity(new Intent(context, HelpActivity.class));
			break;
		case R.id.tv_about_us: // 关于我们
			context.startActivity(new Intent(context, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}

}
