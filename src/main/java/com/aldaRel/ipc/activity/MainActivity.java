/*
 * Hosts the main screen: a content frame whose fragment is swapped through switchContent, a left
 * sliding menu fragment, and a title bar whose text follows the shown fragment. It also owns two
 * image fetchers with separate caches, which callers reach through the getters; onPause, onResume
 * and onDestroy pause, flush, resume and close them. onPause stores a leave time and a
 * program-back flag, and onResume uses both to decide whether to send the user back to the login
 * screen. Leaving by the back key needs two presses within 2000 ms.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.bitmap.ImageCache;
import com.aldaRel.ipc.bitmap.ImageFetcher;
import com.aldaRel.ipc.bitmap.ImageHttpFetcher;
import com.aldaRel.ipc.fragment.AddDeviceFragment;
import com.aldaRel.ipc.fragment.FragmentAboutUs;
import com.aldaRel.ipc.fragment.FragmentAccountManage;
import com.aldaRel.ipc.fragment.FragmentHelp;
import com.aldaRel.ipc.fragment.FragmentMyShare;
import com.aldaRel.ipc.fragment.FragmentRealTimeTogether;
import com.aldaRel.ipc.fragment.FragmentSystemSet;
import com.aldaRel.ipc.fragment.LeftSlidingMenuFragment;
import com.aldaRel.ipc.fragment.MyFolderTimeSplitFragment;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.service.VoiceConnectDeviceService;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.DensityConverter;
import com.aldaRel.ipc.utils.NetUtil;
import com.aldaRel.ipc.utils.NetWorkState;
import com.aldaRel.ipc.utils.ToastUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	private SlidingMenu leftSlidingMenu;
	private View include_main_title;
	/**
	 * Held as a plain Fragment but cast to LeftSlidingMenuFragment by the add methods below, which
	 * relies on initLeftRightSlidingMenu having created it.
	 */
	private Fragment leftFrag;
	/**
	 * The two fetchers are built with the same target size but keep separate caches
	 * ("photo_thumbs" and "http"), so their entries never mix.
	 */
	private ImageFetcher mPhotoFetcher;
	private ImageHttpFetcher mHttpPhotoFetcher;
	/**
	 * Public so code outside this class can change the title; switchContent also rewrites it on
	 * every recognised fragment.
	 */
	public TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Chuango.getInstance().addActivity(MainActivity.this);
		initLeftRightSlidingMenu();
		initView();
	}

	private void initView() {
		// The network state decides how the update check runs.
		NetWorkState st = NetUtil.getNetWorkStatus();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(true);//差异开关，true，开启差异更新；false，关闭差异更新
		UmengUpdateAgent.setUpdateAutoPopup(true);//设置自动弹出更新提示
		UmengUpdateAgent.setUpdateUIStyle(0);
		// On a LAN connection the check is silent; on any other state the normal check runs, and
		// with auto popup enabled above it prompts the user.
		if (st == NetWorkState.CONNECTED_LAN || st == NetWorkState.CONNECTED_MOBILE_AND_LAN) {
			UmengUpdateAgent.silentUpdate(Chuango.getInstance());
		}else{
			UmengUpdateAgent.update(Chuango.getInstance());
		}
		// dp2px scales by screen density, so at density 2.0 each fetcher targets 200 by 150
		// pixels.
		mPhotoFetcher = new ImageFetcher(getApplicationContext(),
				DensityConverter.dp2px(this, 100),
				DensityConverter.dp2px(this, 75));
		mHttpPhotoFetcher = new ImageHttpFetcher(getApplicationContext(),
				DensityConverter.dp2px(this, 100),
				DensityConverter.dp2px(this, 75));
        // Only the first fetcher gets a loading placeholder.
        mPhotoFetcher.setLoadingImage(android.R.color.black);
        mPhotoFetcher.addImageCache(getSupportFragmentManager(), new ImageCache.ImageCacheParams(this, "photo_thumbs"));
        mHttpPhotoFetcher.addImageCache(getSupportFragmentManager(), new ImageCache.ImageCacheParams(this, "http"));
		include_main_title = findViewById(R.id.include_main_title);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long nowClickBack = System.currentTimeMillis();
		// LEAVE_TIME is 0 until onPause has run once, so a fresh start never redirects; for
		// example with the limit at L, a return L+1 ms after pausing with the flag set opens
		// LoginActivity and exits the process.
		if (Constant.LEAVE_TIME != 0
				&& nowClickBack - Constant.LEAVE_TIME > Constant.LEAVE_DURATIME_TIME
				&& GlobalPrefs.getPreferences(this).getProgramBack()) {
			MainActivity.this.finish();
			startActivity(new Intent(this, LoginActivity.class));
			Chuango.getInstance().finishActivity();
			System.exit(0);
			GlobalPrefs.getPreferences(this).putProgramBack(false);
		} else {
			// Otherwise image loading restarts; the null checks cover calls before initView has
			// created the fetchers.
			if (mPhotoFetcher != null)
				mPhotoFetcher.setExitTasksEarly(false);
			if (mHttpPhotoFetcher != null)
				mHttpPhotoFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records when the screen was left and raises the flag that onResume checks.
		Constant.LEAVE_TIME = System.currentTimeMillis();
		GlobalPrefs.getPreferences(this).putProgramBack(true);
		if (mPhotoFetcher != null) {
			// Unpausing before setting exit-early keeps queued loads from waiting on a pause that
			// would no longer be lifted, and flushCache writes pending cache data before the
			// activity goes to the background.
			mPhotoFetcher.setPauseWork(false);
			mPhotoFetcher.setExitTasksEarly(true);
			mPhotoFetcher.flushCache();
		}
		if(mHttpPhotoFetcher != null){
			mHttpPhotoFetcher.setPauseWork(false);
			mHttpPhotoFetcher.setExitTasksEarly(true);
			mHttpPhotoFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Caches are closed only here, after being flushed on each pause.
		if (mPhotoFetcher != null)
			mPhotoFetcher.closeCache();
		if(mHttpPhotoFetcher != null)
			mHttpPhotoFetcher.closeCache();
	}

	public ImageFetcher getImageFetcher() {
		return mPhotoFetcher;
	}

	public ImageHttpFetcher getImageHttpFetcher(){
		return mHttpPhotoFetcher;
	}
	
	/**
	 * Hides the whole title bar include, not only the title text.
	 */
	public void mainTitleGone() {
		include_main_title.setVisibility(View.GONE);
	}

	public void mainTitleVisible() {
		include_main_title.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化主界面左右侧滑的控件
	 */
	private void initLeftRightSlidingMenu() {
		// The first content fragment is the real-time view; its title is not set here the way
		// switchContent sets it.
		currentFragment = new FragmentRealTimeTogether();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, currentFragment).commit();

		// The behind layout must contain main_left_fragment for the transaction below to find its
		// container.
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		leftFrag = new LeftSlidingMenuFragment();
		leftFragementTransaction.replace(R.id.main_left_fragment, leftFrag);
		leftFragementTransaction.commit();

		// customize the SlidingMenu
		leftSlidingMenu = getSlidingMenu();
		// setBehindOffset(200) runs last in this block, so its pixel value is the offset in
		// effect.
		leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftSlidingMenu.setFadeDegree(0.35f);
		// Margin mode lets the menu be dragged open only from the screen edge.
		leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		leftSlidingMenu.setShadowDrawable(R.drawable.shadow);
		leftSlidingMenu.setFadeEnabled(true);
		leftSlidingMenu.setBehindScrollScale(0.333f);
		leftSlidingMenu.setBehindOffset(200);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// 控制左滑菜单的开启与关闭
			leftSlidingMenu.showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the content fragment, closes the menu, then sets the title and
	 * START_FROM_SYSTEM_SET; the flag is true only for FragmentSystemSet, and a type not listed
	 * keeps the previous title and flag.
	 */
	public void switchContent(Fragment fragment) {
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
		if (fragment instanceof FragmentRealTimeTogether) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources().getString(
					R.string.slide_realtime_title));
		} else if (fragment instanceof AddDeviceFragment) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources().getString(
					R.string.slide_add_only_device));
		} else if (fragment instanceof FragmentAccountManage) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources().getString(
					R.string.slide_account_manage));
		} else if (fragment instanceof FragmentMyShare) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources().getString(
					R.string.slide_my_share));
		} else if (fragment instanceof FragmentHelp) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources().getString(R.string.slide_help));
		} else if (fragment instanceof FragmentAboutUs) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources()
					.getString(R.string.slide_about_us));
		} else if (fragment instanceof MyFolderTimeSplitFragment) {
			Constant.START_FROM_SYSTEM_SET = false;
			ivTitleName.setText(getResources().getString(
					R.string.slide_my_folder));
		} else if (fragment instanceof FragmentSystemSet) {
			Constant.START_FROM_SYSTEM_SET = true;
			ivTitleName.setText(getResources().getString(R.string.system_set));
		}
	}

	/**
	 * The add methods delegate to the left menu fragment so its selected item matches the content
	 * being shown.
	 */
	public void addAddContent() {
		((LeftSlidingMenuFragment) leftFrag).setAddAtach();
	}

	public void addRealContent() {
		((LeftSlidingMenuFragment) leftFrag).setRealAtach();
	}
	public void addDeviceFragment() {
		((LeftSlidingMenuFragment) leftFrag).switchFragment(new AddDeviceFragment());
		((LeftSlidingMenuFragment) leftFrag).setAddDeviceAtach();
	}
	
	public void addFragmentReal() {
		((LeftSlidingMenuFragment) leftFrag).switchFragment(new FragmentRealTimeTogether());
		((LeftSlidingMenuFragment) leftFrag).setRealTimeAtach();
	}
	
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long lastClickBack = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any back press first stops the voice connect service if its intent has been created.
			if (AddDeviceVoiceConnectActivity.intent_voice != null) {
				stopService(AddDeviceVoiceConnectActivity.intent_voice);
				VoiceConnectDeviceService.getInstance().stopService();
			}
			boolean leftSlidingMenuShowing = leftSlidingMenu.isMenuShowing();
			// While the menu is open the key is consumed and nothing else happens.
			if (leftSlidingMenuShowing) {
				return handled;
			} else {
				long nowClickBack = System.currentTimeMillis();
				// For example a press at 10000 ms shows the toast, a press at 11500 ms (1500
				// apart) opens login and finishes, while one at 12500 ms would show the toast
				// again.
				if (nowClickBack - lastClickBack > 2000) {
					ToastUtil.showToast(R.string.click_back_again);
					lastClickBack = nowClickBack;
					return handled;
				} else {
					startActivity(new Intent(this, LoginActivity.class));
					this.finish();
				}
			}
		}
		// Falls through after finishing, so the base class also sees the second back press.
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}
}
