/*
 * A side menu of ten rows in which every row is clickable and only one is shown as selected at a
 * time. onCreateView finds the rows and registers this fragment as the click listener for each of
 * them. onClick marks the tapped row selected and clears the other nine, then usually builds a
 * content fragment and hands it through switchFragment to MainActivity.switchContent. The logout
 * row opens a confirmation dialog instead, and the offline-device row only changes the selection.
 * The public set…Atach methods let other code set the selection, but they dereference the row
 * fields, so they must only be called after onCreateView has run.
 */
package com.aldaRel.ipc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.LoginActivity;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.utils.Constant;

public class LeftSlidingMenuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The ten menu rows, assigned in onCreateView; their selected state is the only state the menu
	 * keeps.
	 */
	private View in_realtime, in_add_device, in_account_manage,in_my_share,
	in_add_offline_device, in_help, in_about_us, in_logout, in_myfolder,in_system_set;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.main_left_fragment, container,false);
		in_realtime = view.findViewById(R.id.in_realtime);
		in_realtime.setOnClickListener(this);
		in_add_device = view.findViewById(R.id.in_add_device);
		in_add_device.setOnClickListener(this);
		in_account_manage = view.findViewById(R.id.in_account_manage);
		in_account_manage.setOnClickListener(this);
		in_my_share = view.findViewById(R.id.in_my_share);
		in_my_share.setOnClickListener(this);
		in_system_set = view.findViewById(R.id.in_system_set);
		in_system_set.setOnClickListener(this);
		in_add_offline_device = view.findViewById(R.id.in_add_offline_device);
		in_add_offline_device.setOnClickListener(this);
		in_help = view.findViewById(R.id.in_help);
		in_help.setOnClickListener(this);
		in_about_us = view.findViewById(R.id.in_about_us);
		in_about_us.setOnClickListener(this);
		in_logout = view.findViewById(R.id.in_logout);
		in_logout.setOnClickListener(this);
		in_myfolder = view.findViewById(R.id.in_myfolder);
		in_myfolder.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Marks the realtime row selected without clearing any other row, so a row selected earlier
	 * stays selected as well.
	 */
	public void setRealAtach(){
		in_realtime.setSelected(true);
	}
	/**
	 * Like setRealAtach, this sets one row and leaves the others as they were.
	 */
	public void setAddAtach(){
		in_add_offline_device.setSelected(true);
	}
	/**
	 * Gives the add-device row the same exclusive selection a tap on it would, but without
	 * switching the content.
	 */
	public void setAddDeviceAtach(){
		in_add_device.setSelected(true);
		in_realtime.setSelected(false);
		in_account_manage.setSelected(false);
		in_my_share.setSelected(false);
		in_add_offline_device.setSelected(false);
		in_help.setSelected(false);
		in_about_us.setSelected(false);
		in_logout.setSelected(false);
		in_myfolder.setSelected(false);
		in_system_set.setSelected(false);
	}
	
	/**
	 * Exclusive selection of the realtime row, matching its click case but with no fragment
	 * switch.
	 */
	public void setRealTimeAtach(){
		in_add_device.setSelected(false);
		in_realtime.setSelected(true);
		in_account_manage.setSelected(false);
		in_my_share.setSelected(false);
		in_add_offline_device.setSelected(false);
		in_help.setSelected(false);
		in_about_us.setSelected(false);
		in_logout.setSelected(false);
		in_myfolder.setSelected(false);
		in_system_set.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		// This stays null for the offline-device row, the logout row and any unmatched id, so no
		// content switch happens in those cases.
		Fragment newContent = null;
		// The shared static flag is cleared before the id is checked, so every click resets it,
		// even one that matches no case.
		Constant.START_FROM_LOGIN = false;
		switch (v.getId()) {
		case R.id.in_realtime:
			newContent = new FragmentRealTimeTogether();
			in_realtime.setSelected(true);
			in_add_device.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		case R.id.in_my_share:
			newContent = new FragmentMyShare();
			in_realtime.setSelected(false);
			in_add_device.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(true);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		case R.id.in_myfolder:
			newContent = new MyFolderTimeSplitFragment();
			in_add_device.setSelected(false);
			in_realtime.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);
			in_myfolder.setSelected(true);
			in_system_set.setSelected(false);
			break;
		case R.id.in_add_device:
			newContent = new AddDeviceFragment();
			in_realtime.setSelected(false);
			in_add_device.setSelected(true);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		// No fragment is created here; the click only moves the selection.
		case R.id.in_add_offline_device:
			in_add_device.setSelected(false);
			in_realtime.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(true);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		case R.id.in_account_manage:
			newContent = new FragmentAccountManage();
			in_realtime.setSelected(false);
			in_add_device.setSelected(false);
			in_account_manage.setSelected(true);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);	
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		case R.id.in_system_set:
			newContent = new FragmentSystemSet();
			in_system_set.setSelected(true);
			in_realtime.setSelected(false);
			in_add_device.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);	
			in_myfolder.setSelected(false);
			break;
		case R.id.in_help:
			newContent = new FragmentHelp();
			in_add_device.setSelected(false);
			in_realtime.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(true);
			in_about_us.setSelected(false);
			in_logout.setSelected(false);	
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		case R.id.in_about_us:
			newContent = new FragmentAboutUs();
			in_add_device.setSelected(false);
			in_realtime.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(true);
			in_logout.setSelected(false);	
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		case R.id.in_logout:	
			// The logout row is marked selected as soon as the dialog opens, and it stays selected
			// if the user cancels. The negative button has a null listener, so it only dismisses
			// the dialog.
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(getResources().getString(R.string.alert))
					.setMessage(getResources().getString(R.string.confirm_logout))
					.setPositiveButton(
							getResources().getString(
									R.string.dev_voice_connect_tips_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming starts LoginActivity and then finishes the host.
									// The cast assumes the host is a MainActivity; any other host
									// throws ClassCastException.
									startActivity(new Intent(
											getActivity(),
											LoginActivity.class));
									((MainActivity) getActivity()).finish();
								}
							}).setNegativeButton(
							getResources().getString(
									R.string.dev_voice_connect_tips_no), null)
					.create();
			dialog.show();
			in_add_device.setSelected(false);
			in_realtime.setSelected(false);
			in_account_manage.setSelected(false);
			in_my_share.setSelected(false);
			in_add_offline_device.setSelected(false);
			in_help.setSelected(false);
			in_about_us.setSelected(false);
			in_logout.setSelected(true);	
			in_myfolder.setSelected(false);
			in_system_set.setSelected(false);
			break;
		default:
			break;
		}
		// Only the rows that built a fragment switch the content.
		if (newContent != null) {
			switchFragment(newContent);
		}
	}

	// the meat of switching the above fragment
	public void switchFragment(Fragment fragment) {
		// getActivity() returns null once the fragment is detached, and in that case the request
		// is dropped silently.
		if (getActivity() == null)
			return;
		MainActivity mContext = ((MainActivity) getActivity());
		mContext.switchContent(fragment);
	}

}
