/*
 * Lists the devices the user shares with others, each with the names it is shared to. The device
 * list reply queues one ConnectTask per device on the TaskQueue thread, which records the device
 * and requests its share list. Each share-list reply is matched to a recorded device by id and
 * counted. Once the count reaches the number of devices, the adapter is built and the queue thread
 * is stopped. Failed share-list replies are passed to onSuccess, so they are counted too.
 */
package com.aldaRel.ipc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.ShareGroupAdapter;
import com.aldaRel.ipc.bean.ShareGroup;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.DeviceGetListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.velravik.video.sdk.platform.result.UserDeviceShareListResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class FragmentMyShare extends BaseFragment implements platformResultHandler{
	/**
	 * Request ids that let the shared handler tell the device-list reply from the per-device
	 * share-list replies.
	 */
	private final int SHARE_LIST = 1;
	private final int SHARE_NAME = 2;
	private ExpandableListView lv_my_share;
	private ShareGroupAdapter shareAdapter;
	private View ly_loading_share_list;
	private Session session;
	private Device getDevice;
	private TextView dialog_text;
	/**
	 * One ShareGroup per answered device, in the order replies arrive rather than device-list
	 * order.
	 */
	private LinkedList<ShareGroup> group =  new LinkedList<ShareGroup>();
	private ShareGroup groupInfo;
	/**
	 * Filled on the queue thread and iterated in onSuccess; a copy-on-write list lets that
	 * for-each loop run while adds happen without ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<Device> deviceGroupName = new CopyOnWriteArrayList<Device>();
	private TaskQueue taskQueue;
	/**
	 * Number of share-list replies received so far; compared with devicelist.size() to detect the
	 * last one.
	 */
	private int count;
	private List<Device> devicelist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_share, container,false);
		init(view);
		getShareList();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The queue thread belongs to this view; a recreated view starts its own.
		taskQueue.stopLoop();
		// Clearing keeps a recreated view from matching replies against devices recorded by the
		// previous one, listing its groups twice or counting replies it did not ask for.
		deviceGroupName.clear();
		group.clear();
		count = 0;
	}

	private void init(View view) {
		session = Velravik.getSession();
		if(session != null){
			session.setOnSessionErrorListener(new Session.OnSessionErrorStateListener() {
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
					int code = 0;
					if(state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff){
						code = R.string.force_offline;
					}else if(state == Session.OnSessionErrorStateListener.SessionErrorState.expire){
						code = R.string.force_offline_expire;
						session.userReLogin(0, null, null, new platformResultHandler() {

							@Override
							public void onSuccess(PlatformResult result) {

							}

							@Override
							public void onOtherFailure(PlatformResult result,HttpException err) {
								
							}

							@Override
							public void onCommandExecFailure(PlatformResult result, int errcode) {
								
							}
						});
					}else if(state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect){
						code = R.string.force_offline_off;
					}
					OffLine.forceOfflineShow(context, code);
				}			
			});
		}
		
		lv_my_share = (ExpandableListView) view.findViewById(R.id.lv_my_share);
		dialog_text = (TextView) view.findViewById(R.id.dialog_text);
		ly_loading_share_list = view.findViewById(R.id.ly_loading_share_list);
	
		taskQueue = new TaskQueue();
		// The queue thread is started in init, before getShareList runs, so tasks queued from the
		// list reply are taken and run.
		taskQueue.start();
	}
	
	private void getShareList() {
		ly_loading_share_list.setVisibility(View.VISIBLE);
		if(session != null){
			session.deviceGetList(SHARE_LIST, GetType.SHARE_WITH_OTHERS, 1, 30, this);
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		if(result.getRequestId() == SHARE_LIST && result.getRequestCommand() == PlatformCmd.deviceGetList){
			DeviceGetListResult deviceListResult = (DeviceGetListResult)result;
			devicelist = deviceListResult.getDeviceList();
			// With no shared devices, only the loading view is hidden; no adapter is set, so the
			// list stays empty.
			if (devicelist.size() == 0) {
				ly_loading_share_list.setVisibility(View.INVISIBLE);
			}else{
				// One queued request per device; their replies may arrive in any order.
				for (int i = 0; i < devicelist.size(); i++) {
					getShareName(devicelist.get(i));
				}
			}
		}else if(result.getRequestId() == SHARE_NAME && result.getRequestCommand() == PlatformCmd.userDeviceShareList){
			UserDeviceShareListResult shareListResult = (UserDeviceShareListResult)result;
			ArrayList<String> devicegroupNames = new ArrayList<String>();
			List<String> nameList = shareListResult.getShareList();
			// A reply is counted only when some device has been recorded. ConnectTask records its
			// device before sending, so a reply to it normally finds the list non-empty.
			if(!deviceGroupName.isEmpty()){
				for (Device groupDevice : deviceGroupName) {
					// Matched by device id; a reply whose id matches no recorded device adds no
					// group but is still counted below.
					if (groupDevice.getDeviceId().equals(shareListResult.getDeviceId())) {
						// A null or empty name list yields a group holding only the device.
						if (nameList != null && nameList.size() > 0) {
							groupInfo = new ShareGroup(groupDevice, nameList);
						}else{
							groupInfo = new ShareGroup(groupDevice);
						}
						group.add(groupInfo);
						break;
					}
				}
			
			count++;
			// With 3 devices, the third counted reply makes count 3, which equals the size, so the
			// adapter is built, the queue emptied and stopped, and count reset to 0.
			if(count == devicelist.size()) {
				ly_loading_share_list.setVisibility(View.INVISIBLE);
				shareAdapter = new ShareGroupAdapter(context, group);
				lv_my_share.setAdapter(shareAdapter);
				// Clearing must come before stopLoop: stopLoop queues a no-op wake-up task, and
				// clearing afterwards would remove it and leave the thread blocked in take().
				taskQueue.deleteAllTask();
				taskQueue.stopLoop();
				count = 0;
			}
		  }		
		}		
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errcode) {
		// The loading view is hidden on any failure, including one device's share list while
		// others are still pending.
		ly_loading_share_list.setVisibility(View.INVISIBLE);
		if(result.getRequestId() == SHARE_LIST && result.getRequestCommand() == PlatformCmd.deviceGetList){
			ToastUtil.showToast(R.string.login_get_device_list_fail);
		}else if(result.getRequestId() == SHARE_NAME && result.getRequestCommand() == PlatformCmd.userDeviceShareList){
			// A device whose share list failed still counts as answered, listed without names.
			onSuccess(result);
		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException err) {
		ly_loading_share_list.setVisibility(View.INVISIBLE);
		if(result.getRequestId() == SHARE_LIST
				&& result.getRequestCommand() == PlatformCmd.deviceGetList) {
			ToastUtil.showToast(R.string.connect_fail);
		}else if(result.getRequestId() == SHARE_NAME && result.getRequestCommand() == PlatformCmd.userDeviceShareList){
			// As in onCommandExecFailure, a failed share-list request is counted through onSuccess
			// so the count can still reach the device total.
			onSuccess(result);
		}
	}

	
	public void getShareName(Device device) {
		/*通过使用队列来管理需异步操作的任务，控制线程的启动与停止*/
		Runnable task = new ConnectTask(device);
		// The device is recorded and its request sent later on the queue thread, one task at a
		// time in the order added.
		taskQueue.addTask(task);
	}
	
	/*控制线程的启动与停止的方法*/
	private class TaskQueue extends Thread{	
		// 内部消息队列用于缓存消息
		private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		/**
		 * The loop keeps taking tasks until stopLoop sets this to false.
		 */
		private boolean isLoop = true;
		
		public TaskQueue(){}
		public void addTask(Runnable task){
			// The queue has no capacity limit, so offer always accepts the task.
			queue.offer(task);
		}
		public void stopLoop(){
			isLoop = false;
			// The no-op task wakes a take() blocked on an empty queue, so the loop re-checks
			// isLoop and exits.
			queue.offer(new Runnable(){@Override public void run(){}});
		}
		public void deleteAllTask(){
			queue.clear();
		}
		
		@Override
		public void run() {
			// An interrupt while waiting is printed and the loop goes on; only isLoop ends it.
			while(isLoop){
				Runnable task = null;
				try {
					task = queue.take();
					task.run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	/*远程获取设备分享名*/
	public class ConnectTask implements Runnable{
		private Device device;
		public ConnectTask(Device device){
			this.device = device;
		}
		@Override
		public void run() {
			// The device is recorded before its request goes out, so the reply's id lookup in
			// onSuccess can find it.
			deviceGroupName.add(device);
			session.userDeviceShareList(SHARE_NAME, device.getDeviceId(), 1, 30, FragmentMyShare.this);
		}
		
	}
	
}
