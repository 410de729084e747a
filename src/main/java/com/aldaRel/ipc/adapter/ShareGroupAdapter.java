/*
 * Shows devices shared with other users as an expandable list: one group per ShareGroup, labeled
 * with its camera name, and child rows holding the usernames it is shared with. A child's delete
 * button opens a confirm dialog. On OK, the adapter records the child's positions and asks the
 * platform session to cancel that share, passing itself as the result handler. The callbacks react
 * only to request id 3 with command userDeviceShare: success removes the recorded child and
 * refreshes, and failure shows a toast.
 */
package com.aldaRel.ipc.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.bean.ShareGroup;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.List;

public class ShareGroupAdapter extends BaseExpandableListAdapter implements
		platformResultHandler {

	private Context context;
	/**
	 * These hold the child whose cancel was confirmed most recently; onSuccess removes the entry
	 * at these positions. If several cancels are pending, they all use the last confirmation.
	 */
	private int posigroup;
	private int posichild;
	/**
	 * Request id sent with each cancel, and the callbacks compare against it to tell this request
	 * apart from others reported to the same handler.
	 */
	private final int SHARE_CANCEL = 3;

	private List<ShareGroup> group;

	/**
	 * Fetched once in the constructor, and if it is null every delete tap does nothing.
	 */
	private Session session;

	public ShareGroupAdapter(Context context, List<ShareGroup> group) {
		this.context = context;
		this.group = group;
		session = Velravik.getSession();
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return group.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the camera name, which getGroupView turns into the title with toString.
		return group.get(groupPosition).getCameraName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return group.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are recycled, so the title and arrow are set on every call to match the
		// current group and its expanded state.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.grouplayout, null);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.tv_share_device_name);
		title.setText(getGroup(groupPosition).toString());
		ImageView image = (ImageView) convertView
				.findViewById(R.id.arraw_up_down);
		// Expanded groups show arrow_down and collapsed ones show arrow_up.
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.arrow_down);
		} else {
			image.setBackgroundResource(R.drawable.arrow_up);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows ignore convertView and are inflated fresh each time, so every bind builds a
		// new row and a new listener.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.childlayout, null);
		TextView tv_share_name = (TextView) view
				.findViewById(R.id.tv_share_name);
		tv_share_name.setText(group.get(groupPosition).getChild(childPosition));
		Button btn_share_delete = (Button) view
				.findViewById(R.id.btn_share_delete);
		btn_share_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session != null) {
					// The username is read when the button is tapped, not when the row was bound.
					final String username = group.get(groupPosition).getChild(
							childPosition);
					Dialog dialog = new AlertDialog.Builder(context)
							.setTitle(
									context.getResources().getString(
											R.string.alert))
							.setMessage(
									context.getResources().getString(
											R.string.share_cancel_really))
							.setPositiveButton(
									context.getResources().getString(
											R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The username is taken at tap time, but the device id is
											// read and the positions are stored when OK is pressed, so
											// a dialog closed with Cancel leaves them alone.
											posigroup = groupPosition;
											posichild = childPosition;
											session.userDeviceShare(
													SHARE_CANCEL,
													group
															.get(groupPosition)
															.getDevice()
															.getDeviceId(),
													ShareActionType.CANCEL_SHARE,
													username,
													ShareGroupAdapter.this);
										}
									})
							.setNegativeButton(
									context.getResources().getString(
											R.string.cancel), null).create();
					dialog.show();
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// Any other result sent to this handler is ignored here.
		if (result.getRequestId() == SHARE_CANCEL
				&& result.getRequestCommand() == PlatformCmd.userDeviceShare) {
			ToastUtil.showToast(R.string.operate_success);
			// Removes the child at the stored positions: confirming group 1, child 2 sets
			// posigroup=1 and posichild=2, so child 2 of group 1 is removed before the list
			// redraws.
			group.get(posigroup).remove(posichild);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult platformResult, int code) {
		// On a command failure the list stays unchanged, and only a toast reports it.
		if (platformResult.getRequestId() == SHARE_CANCEL
				&& platformResult.getRequestCommand() == PlatformCmd.userDeviceShare) {
			ToastUtil.showToast(R.string.operate_failed);
		}
	}

	@Override
	public void onOtherFailure(PlatformResult platformResult,
			HttpException exception) {
		// Transport failures are handled the same way as command failures: a toast, with no change
		// to the list.
		if (platformResult.getRequestId() == SHARE_CANCEL
				&& platformResult.getRequestCommand() == PlatformCmd.userDeviceShare) {
			ToastUtil.showToast(R.string.operate_failed);
		}
	}
}
