/*
 * Shows the settings screen for one device taken from a shared cache, letting the account that
 * owns it rename, share or delete it, and letting an account it was shared with remove that share.
 * Each action opens a dialog and then sends a session request tagged with a request id. The result
 * comes back to onSuccess, onCommandExecFailure or onOtherFailure, which tell the requests apart
 * by that id together with the platform command. Successful deletes and renames also update a
 * stored list of the number suffixes used in default device names. A separate dialog lets the user
 * pick a picture orientation from a checked list.
 */
package com.aldaRel.ipc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.DeviceListAdapter;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.FileUtils;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DeviceSetActivity extends BaseActivity implements View.OnClickListener,
        platformResultHandler {
    private Button btn_back_device_set;
    private TextView tv_device_name, tv_delete_device, tv_device_share,
            tv_device_pic_oritention, device_id;
    private ProgressBar pro_dele;
    /**
     * Loaded in init from the cache; a successful rename writes the new name back into it with
     * setLikeName.
     */
    private Device device;
    /**
     * The trimmed name from the rename dialog, set just before the edit request so onSuccess can
     * apply it.
     */
    private String device_name;
    private Session session;
    /**
     * Request ids passed with each session call; each callback matches a result by this id and by
     * its platform command together.
     */
    private final int DELETE_DEVICE = 1;
    private final int MODIFY_DEVICE = 2;
    private final int SHARE_DEVICE = 3;
    private final int FLIP_DEVICE = 4;
    private final int SHARE_TO_ME_DELETE = 4;
    private String shareName;
    private ShareActionType type;
    private Connection connection;
    private String[] pic_flip;
    /**
     * Index of the checked orientation row; it starts at 0, so the first row shows checked on
     * first open, and it keeps the last pick between openings.
     */
    private int check_flip;
    /**
     * Orientation chosen in the flip list, mapped from the row position in flipDevice.
     */
    private Orientation oriType;
    /**
     * List adapter taken from the cache; a deleted device or removed share is taken out of it in
     * onSuccess.
     */
    private DeviceListAdapter mAdapter;
    /**
     * Set to "modify_type_delete" or "modify_type_edit" when a delete or rename succeeds.
     */
    private String isModify = "";
    /**
     * The name shown when the rename dialog opened; onSuccess uses it to drop the old name's
     * number from the stored list.
     */
    private String oldName;
    /**
     * True when the logged-in account is not the device owner, which blocks rename and share and
     * turns delete into removing the share.
     */
    private boolean isShare;
    /**
     * Both are lowercased and trimmed so that ownership and self-share checks ignore case and
     * surrounding spaces.
     */
    private String loginName ,ownerName;
    /**
     * True when the default locale language is "zh"; it picks how many leading characters of a
     * default name are cut before the number.
     */
    private boolean isCh ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_set);
        init();
    }

    private void init() {
        btn_back_device_set = (Button) findViewById(R.id.btn_back_device_set);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_delete_device = (TextView) findViewById(R.id.tv_delete_device);
        tv_device_share = (TextView) findViewById(R.id.tv_device_share);
        tv_device_pic_oritention = (TextView) findViewById(R.id.tv_device_pic_oritention);
        device_id = (TextView) findViewById(R.id.device_id);
        pro_dele = (ProgressBar) findViewById(R.id.pro_dele);
        btn_back_device_set.setOnClickListener(this);
        tv_device_name.setOnClickListener(this);
        tv_delete_device.setOnClickListener(this);
        tv_device_share.setOnClickListener(this);
        tv_device_pic_oritention.setOnClickListener(this);
        // The device and, below, the adapter are read from a cache under fixed keys, so they must
        // be stored there before this screen opens.
        device = (Device) chuango.getCache("device_edit_modify_share");
        if (device != null) {
            device_id.setText(device.getDeviceId());
            connection = device.getConnection();
        } else {
            // Without a device there is nothing to set, so the screen closes.
            finish();
            return;
        }
        loginName = GlobalPrefs.getPreferences(this).getLastLoginAccountName()
                .toLowerCase().trim();
        ownerName = device.getOwnerName().toLowerCase().trim();
        // A shared-to-me device greys out and disables the rename and share rows; the delete row
        // stays active.
        if(!loginName.equals(ownerName)){
            isShare = true;
            ColorStateList csl = getResources().getColorStateList(R.color.cannot_click_text);
            tv_device_name.setTextColor(csl);
            tv_device_share.setTextColor(csl);
            tv_device_name.setClickable(false);
            tv_device_share.setClickable(false);
        } else {
            isShare = false;
        }
        
        mAdapter = (DeviceListAdapter) chuango.getCache("device_edit_modify_share_holder");
        // With no session every request below is skipped, so only the progress bar and dialogs
        // react.
        session = Velravik.getSession();
        if (session != null) {
            // On a session error the progress bar is hidden and the state is turned into an
            // offline message; any state not matched leaves resId at 0, which is still passed on.
            session.setOnSessionErrorListener(sessionErrorListener = new Session.OnSessionErrorStateListener() {
                @Override
                public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
                    pro_dele.setVisibility(View.INVISIBLE);
                    int resId = 0;
                    if (state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) {
                        resId = R.string.force_offline;
                    } else if (state == Session.OnSessionErrorStateListener.SessionErrorState.expire) {
                        resId = R.string.force_offline_expire;
                        // An expired session also starts a re-login whose handler ignores every
                        // outcome.
                        session.userReLogin(0, null, null, new platformResultHandler() {
                            @Override
                            public void onSuccess(PlatformResult result) {
                            }

                            @Override
                            public void onOtherFailure(PlatformResult result,
                                    HttpException e) {
                            }

                            @Override
                            public void onCommandExecFailure(
                                    PlatformResult result, int errorCode) {
                            }
                        });

                    } else if (state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect) {
                        resId = R.string.force_offline_off;
                    }
                    OffLine.forceOfflineShow(context, resId);
                }
            });
        }
        String locale = Locale.getDefault().getLanguage();
        if("zh".equals(locale)){
            isCh = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable row to its dialog; the back button closes the screen.
        switch (v.getId()) {
            case R.id.btn_back_device_set:
                finish();
                break;
            case R.id.tv_device_name:
                modifyDeviceName();
                break;
            case R.id.tv_delete_device:
                deleteDevice();
                break;
            case R.id.tv_device_share:
                shareDevice();
                break;
            case R.id.tv_device_pic_oritention:
                flipDevice();
                break;
            default:
                break;
        }
    }

    private void modifyDeviceName() {
        // Only the owner gets the rename dialog; for a shared device the click does nothing.
        if(!isShare){
        View nameView = LayoutInflater.from(this).inflate(
                R.layout.modify_device_item, null);
        final EditText et_device_name = (EditText) nameView
                .findViewById(R.id.et_device_name);
        oldName = device.getLikeName();
        et_device_name.setText(oldName);
        CharSequence text = et_device_name.getText();
        // Puts the cursor at the end of the prefilled name so typing appends to it.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(nameView)
                .setTitle(getResources().getString(R.string.device_set_edit_name))
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String new_name = et_device_name.getText()
                                        .toString().trim();
                                // A request is sent only when the trimmed text differs from the
                                // current name, so confirming an unchanged name closes the dialog
                                // with no request and no progress bar.
                                if (!device.getLikeName().equals(new_name)) {
                                    device_name = new_name;
                                    pro_dele.setVisibility(View.VISIBLE);
                                    if (session != null) {
                                        session.deviceEdit(MODIFY_DEVICE,
                                                device.getDeviceId(), device_name,
                                                DeviceSetActivity.this);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
        }
    }

    private void deleteDevice() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alert))
                .setMessage(
                        getResources().getString(R.string.delete_device))

                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                pro_dele.setVisibility(View.VISIBLE);
                                if (session != null) {
                                    // The owner deletes the device itself; a non-owner only
                                    // removes the share, and each path has its own request id so
                                    // onSuccess can clean up accordingly.
                                    if(!isShare){
                                    session.deviceDelete(DELETE_DEVICE,
                                            device.getDeviceId(),
                                            DeviceSetActivity.this);
                                    } else {
                                        session.userDeviceShareDel(SHARE_TO_ME_DELETE
                                                , device.getDeviceId(),
                                                DeviceSetActivity.this);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();
        dialog.show();
    }

    private void shareDevice() {
        if(!isShare){
        View shareView = LayoutInflater.from(this).inflate(
                R.layout.share_device_item, null);
        final EditText share_private_name = (EditText) shareView
                .findViewById(R.id.share_private_name);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(shareView)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The emptiness check below is on the raw text, while the
                                // self-share check compares the lowercased, trimmed text with
                                // loginName.
                                shareName = share_private_name.getText()
                                        .toString();
                                if (TextUtils.isEmpty(shareName)) {
                                    ToastUtil
                                            .showToast(R.string.share_device_input_name);
                                } else {
                                    // Sharing with the logged-in account itself shows a message
                                    // and sends no request.
                                    if(shareName.toLowerCase().trim().equals(loginName)){
                                        ToastUtil
                                        .showToast(R.string.add_device_id_already_have);
                                        return;
                                    }
                                    pro_dele.setVisibility(View.VISIBLE);
                                    if (session != null) {
                                        session.userDeviceShare(SHARE_DEVICE,
                                                device.getDeviceId(),
                                                ShareActionType.ADD_PRIVATE_SHARE,
                                                shareName,
                                                DeviceSetActivity.this);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
        }
    }

    private void flipDevice() {
        // Row labels come from a string array, and the row at check_flip starts checked.
        pic_flip = getResources().getStringArray(R.array.picture_orientations);
        View pic_View = LayoutInflater.from(this).inflate(
                R.layout.list_adapter, null);
        final ListView net_list = (ListView) pic_View
                .findViewById(R.id.list_alert);

        Button btn_pic_ok = (Button) pic_View.findViewById(R.id.btn_pic_ok);
        final ListAdapter adapter = new ListAdapter(pic_flip, check_flip);
        net_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        AlertDialog.Builder net_builder = new AlertDialog.Builder(this);
        net_builder.setView(pic_View);
        net_builder.show();
        net_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A tap moves the check mark and maps positions 0 to 3 onto upright, horizontal,
                // vertical and turn180; any other position leaves oriType as it was.
                check_flip = position;
                adapter.setCheck(check_flip);
                adapter.notifyDataSetChanged();
                if (position == 0) {
                    oriType = Orientation.upright;
                } else if (position == 1) {
                    oriType = Orientation.horizontal;
                } else if (position == 2) {
                    oriType = Orientation.vertical;
                } else if (position == 3) {
                    oriType = Orientation.turn180;
                }
            }
        });

        btn_pic_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The entries of the stored default-name number list, e.g. "[2,, 7,]" gives "2," and "7,".
     */
    private List<String> nameNumbers(String stored) {
        // The brackets are stripped and the rest split on ", ", the same separator List.toString
        // writes, so a list saved with toString reads back into the same entries; "[]" reads back
        // as one empty entry.
        return new ArrayList<String>(Arrays.asList(stored.replaceAll("[\\[\\]]", "").split(", ")));
    }

    public boolean isNum(String str) {
        // Accepts an optional sign followed by digits with an optional fraction, or by a fraction
        // that starts with a dot; "12" and "-3.5" match while "1a" does not.
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
    }

    @Override
    public void onSuccess(PlatformResult result) {
        // The progress bar is hidden for every result, before the request is identified.
        pro_dele.setVisibility(View.INVISIBLE);
        if (result.getRequestId() == DELETE_DEVICE
                && result.getRequestCommand() == PlatformCmd.deviceDelete) {
            isModify = "modify_type_delete";
            ToastUtil.showToast(R.string.operate_success);
            // The device leaves the list adapter and its thumbnail for this login is deleted when
            // a path is returned.
            mAdapter.deleteDevice(device);
            File file = FileUtils.getDeviceThumbPath(loginName, device);
            if(file!=null){
                file.delete();
            }
            
            String deviceName = device.getLikeName();
            String nnnumber = GlobalPrefs.getPreferences(DeviceSetActivity.this.context).getDeviceNameNumber();
            String number = "";
            // Only names starting with the default-name prefix take part in the number list; the
            // suffix is cut after 2 characters in Chinese and 3 otherwise, so with isCh false
            // "xyz12" gives "12".
            if(deviceName.startsWith(getResources().getString(R.string.love_watch))){
                if(isCh){
                    if(deviceName.length()>2){
                        number = deviceName.substring(2);
                    }
                }else{
                    if(deviceName.length()>3){
                        number = deviceName.substring(3);
                    }
                }
                if(!TextUtils.isEmpty(number)){
                    if(isNum(number)){
                        if(!TextUtils.isEmpty(nnnumber)){
                            // Only the list entry "number," is removed, e.g. suffix 1 takes
                            // "[1,, 12,]" to "[12,]".
                            if(nnnumber.contains(number)){
                                List<String> entries = nameNumbers(nnnumber);
                                entries.remove(number + ",");
                                nnnumber = entries.toString();
                            }
                        }
                    }
                }
                // The list is written back whenever the name has the prefix, even if no entry was
                // removed.
                GlobalPrefs.getPreferences(DeviceSetActivity.this.context).putDeviceNameNumber(nnnumber);
            }
            // The screen closes after a delete because the device no longer exists.
            finish();
        } else if (result.getRequestId() == MODIFY_DEVICE
                && result.getRequestCommand() == PlatformCmd.deviceEdit) {
            isModify = "modify_type_edit";
            // An empty new name is stored as "" instead of being skipped.
            if (!TextUtils.isEmpty(device_name)) {
                device.setLikeName(device_name);
            } else {
                device.setLikeName("");
            }
            ToastUtil.showToast(R.string.operate_success);
            String nnnumber = GlobalPrefs.getPreferences(DeviceSetActivity.this.context).getDeviceNameNumber();
            String number = "";
            // The old name's number is dropped exactly as in the delete path, and nnnumber carries
            // the result into the step below.
            if(oldName.startsWith(getResources().getString(R.string.love_watch))){
                if(isCh){
                    if(oldName.length()>2){
                        number = oldName.substring(2);
                    }
                }else{
                    if(oldName.length()>3){
                        number = oldName.substring(3);
                    }
                }
                if(!TextUtils.isEmpty(number)){
                    if(isNum(number)){
                        if(!TextUtils.isEmpty(nnnumber)){
                            if(nnnumber.contains(number)){
                                List<String> entries = nameNumbers(nnnumber);
                                entries.remove(number + ",");
                                nnnumber = entries.toString();
                            }
                        }
                    }
                }
                GlobalPrefs.getPreferences(DeviceSetActivity.this.context).putDeviceNameNumber(nnnumber);
            }
            // The new name's number joins the stored list left by the old-name step. The value is
            // nameNumber.toString(), so a new name of the prefix plus "7" turns "[2,]" into
            // "[2,, 7,]", and a non-numeric suffix keeps the list as it is. device_name is
            // non-null here because it was set before the edit request was sent.
            if(device_name.startsWith(getResources().getString(R.string.love_watch))){
                // Works from nnnumber after the old number was removed, so renaming from suffix 2
                // to suffix 7 turns "[2,]" into "[7,]".
                List<String> nameNumber = nameNumbers(nnnumber);
                // Drops the empty entry that "[]" reads back as, so adding 7 to an empty list
                // gives "[7,]" and not "[, 7,]".
                nameNumber.remove("");
                if(isCh){
                    if(device_name.length()>2){
                        String num = device_name.substring(2);
                        if(isNum(num)){
                            nameNumber.add(num+",");
                        }
                    }
                }else{
                    if(device_name.length()>3){
                        String nu = device_name.substring(3);
                        if(isNum(nu)){
                            nameNumber.add(nu+",");    
                        }
                    }
                }
                GlobalPrefs.getPreferences(DeviceSetActivity.this.context).putDeviceNameNumber(nameNumber.toString());
            }
        } else if (result.getRequestId() == SHARE_DEVICE
                && result.getRequestCommand() == PlatformCmd.userDeviceShare) {
            // A successful share changes nothing locally beyond the message.
            ToastUtil.showToast(R.string.operate_success);
        } else if (result.getRequestId() == SHARE_TO_ME_DELETE
                && result.getRequestCommand() == PlatformCmd.userDeviceShareDel) {
            ToastUtil.showToast(R.string.operate_success);
            // Removing a share cleans up the list and thumbnail like a delete but leaves the
            // name-number list alone.
            mAdapter.deleteDevice(device);
            File file = FileUtils.getDeviceThumbPath(loginName, device);
            if(file!=null){
                file.delete();
            }
            finish();
        }
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int code) {
        // Every command failure code is logged before it is handled.
        LogUtil.i("iii", "DeviceSetActivity-----code----->" + code);
        pro_dele.setVisibility(View.INVISIBLE);
        // When forceOffline handles the code as an offline case, no per-request message is shown.
        if (!OffLine.forceOffline(context, code)) {
            if (result.getRequestId() == DELETE_DEVICE
                    && result.getRequestCommand() == PlatformCmd.deviceDelete) {
                // For a delete, code 1208 shows the device-not-found message, codes 206 and 1210
                // show nothing, and any other code shows the generic failure.
                switch (code) {
                case 1208:
                    ToastUtil.showToast(R.string.add_device_not_exist);
                    break;
                case 206:
                case 1210:
                    break;
                default:
                    ToastUtil.showToast(R.string.operate_failed);
                    break;
                }
            } else if (result.getRequestId() == MODIFY_DEVICE
                    && result.getRequestCommand() == PlatformCmd.deviceEdit) {
                // A failed rename leaves the device name and the stored number list unchanged.
                ToastUtil.showToast(R.string.operate_failed);
            } else if (result.getRequestId() == SHARE_DEVICE
                    && result.getRequestCommand() == PlatformCmd.userDeviceShare) {
                switch (code) {
                // Code 215 gets its own already-shared message; every other share failure shows
                // the generic one.
                case 215:
                    ToastUtil.showToast(R.string.share_device_already_share);
                    break;
                default:
                    ToastUtil.showToast(R.string.operate_failed);
                    break;
                }
            } else if (result.getRequestId() == SHARE_TO_ME_DELETE
                    && result.getRequestCommand() == PlatformCmd.userDeviceShareDel) {
                LogUtil.i("iii", "code---------->" + code);
                // Share removal maps codes the same way as an owner delete.
                switch (code) {
                case 1208:
                    ToastUtil.showToast(R.string.add_device_not_exist);
                    break;
                case 206:
                case 1210:
                    break;
                default:
                    ToastUtil.showToast(R.string.operate_failed);
                    break;
                }
            }
        }
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException e) {
        // Failures outside the command layer skip the offline check and show the generic failure
        // for every known request.
        pro_dele.setVisibility(View.INVISIBLE);
        if (result.getRequestId() == DELETE_DEVICE
                && result.getRequestCommand() == PlatformCmd.deviceDelete) {
            ToastUtil.showToast(R.string.operate_failed);
        } else if (result.getRequestId() == MODIFY_DEVICE
                && result.getRequestCommand() == PlatformCmd.deviceEdit) {
            ToastUtil.showToast(R.string.operate_failed);
        } else if (result.getRequestId() == SHARE_DEVICE
                && result.getRequestCommand() == PlatformCmd.userDeviceShare) {
            ToastUtil.showToast(R.string.operate_failed);
        } else if (result.getRequestId() == SHARE_TO_ME_DELETE
                && result.getRequestCommand() == PlatformCmd.userDeviceShareDel) {
            ToastUtil.showToast(R.string.operate_failed);
        }
    }

    /**
     * Backs the orientation list: one label per array entry, with the row at index check marked;
     * -1 marks none.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private String[] mList;
        /**
         * Replaced by the constructor value, and updated by setCheck on each tap before
         * notifyDataSetChanged redraws the rows.
         */
        private int check = -1;

        public ListAdapter(String[] list, int check) {
            mList = list;
            mLayoutInflater = LayoutInflater.from(context);
            this.check = check;
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setCheck(int check) {
            this.check = check;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows keep their views in a listHolder tag, so findViewById runs only when a
            // row is first inflated.
            listHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.flip_oritation,
                        null);
                holder = new listHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.flip_text);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.flip_image);
                convertView.setTag(holder);
            } else {
                holder = (listHolder) convertView.getTag();
            }
            holder.text.setText(mList[position]);
            // Each row sets its background either way, so a recycled row never keeps a stale check
            // mark.
            if (position == check) {
                holder.image
                        .setBackgroundResource(R.drawable.checkbox_choose);
            } else {
                holder.image
                        .setBackgroundResource(R.color.transparent_background);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's label and check image between reuses.
     */
    class listHolder {
        TextView text;
        ImageView image;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
