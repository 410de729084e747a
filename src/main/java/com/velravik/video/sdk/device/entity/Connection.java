/*
 * Wraps a native device session for one camera device and turns each blocking session call into a
 * background task. Each task reports its integer status to a DeviceResultHandler when it finishes:
 * zero goes to onSuccess, and any other value is passed to onFailure unchanged as the error code.
 * Most asynchronous methods return true only when their arguments pass validation and a task was
 * started, so false means no callback will follow. The static init and uninit calls bracket the
 * library's lifetime. init sets up the native layer, queues a network-type check, and registers a
 * broadcast receiver that keeps wifi, mobile and ethernet states in shared static fields; uninit
 * tears these down. Session errors reach the caller's listener only after connect succeeds,
 * because that is when the forwarding listener is attached.
 */
package com.velravik.video.sdk.device.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.async.SimpleTask;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.ConnectResult;
import com.velravik.video.sdk.device.result.DestroyResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.device.result.PtzCtrlResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.device.result.SetChannelResult;
import com.velravik.video.sdk.device.result.SetOrientationResult;
import com.velravik.video.sdk.device.result.SetVideoQualityResult;
import com.velravik.video.sdk.device.result.StartLiveAudioResult;
import com.velravik.video.sdk.device.result.StartLiveVideoResult;
import com.velravik.video.sdk.device.result.StartTalkBackResult;
import com.velravik.video.sdk.device.result.StopLiveAudioResult;
import com.velravik.video.sdk.device.result.StopLiveVideoResult;
import com.velravik.video.sdk.device.result.StopTalkBackResult;
import com.velravik.video.sdk.utils.DanaLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Connection implements Serializable  {
  /**
   * Native session bound to one device id at construction; every instance operation is delegated
   * to it.
   */
  private DanaDevSession session;
  /**
   * Adapters built by the last start call of each kind; a new start call overwrites the previous
   * adapter, and only the decoded-audio one is cleared by a successful stop.
   */
  private DanaDevSession.AudioReceiver audioReceiver;
  private DanaDevSession.RawAudioReceiver rawAudioReceiver;
  private DanaDevSession.RawVideoReceiver rawVideoReceiver;

  /**
   * Static and shared by all Connection instances: written by the registered receiver and reset to
   * null by unRegistReceiver, where null means no state has been seen yet.
   */
  private static NetworkStateReceiver networkStateReceiver;
  private static NetworkInfo.State wifiState;
  private static NetworkInfo.State mobileState;
  private static NetworkInfo.State ethernetState;

  /**
   * May stay null; the session adapter below checks it at the moment an error arrives.
   */
  private ConnectionErrorListener errorListener;

  public Connection(String deviceId) {
    // Only creates the session object; no network traffic happens until connect.
    this.session = new DanaDevSession(deviceId);
  }

  //应用启动时初始化
  public static void init(String userId, String userPass) {
    // The native layer is initialised before the network check is queued and the receiver
    // registered, so broadcast-driven calls into DanaDevSession come after init.
    DanaDevSession.init(userId, userPass);

    //手动触发网络类型检测
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        // Runs on a worker thread so init returns without waiting for the native network probe.
        DanaDevSession.checkNetworkTypes();
      }
    });

    //注册网络状态变化监听器,在uninit()时注销
    registReceiver();
  }

  //应用退出时需要销毁
  public static void uninit() {
    // Native teardown first, then the receiver is unregistered and the static network states are
    // cleared, so a later init starts from no recorded state.
    DanaDevSession.uninit();
    unRegistReceiver();
  }

  public void setConnectionErrorListener(ConnectionErrorListener listener){
    // Can be replaced at any time; the adapter reads this field when the error fires, so the
    // latest listener wins.
    errorListener = listener;
  }

  /**
   * Adapter from the native error callback to the caller's listener; a null caller listener makes
   * the error a no-op.
   */
  private DanaDevSession.SessionErrorListener listener = new DanaDevSession.SessionErrorListener() {
    @Override public void onSessionError() {
      if (errorListener != null) {
        errorListener.onSessionError();
      }
    }
  };

  /**
   * 搜索局域网内的设备
   *
   * @return handler不为空时返回true;成功与否通过handler进行通知,搜索结果为搜索到的局域网设备列表
   */
  public static boolean searchLanDevice(final int requestId, final DeviceResultHandler handler) {
    // Static, so it needs no connected session. It returns false only for a null handler, and has
    // no failure path: the handler always receives onSuccess with the list, which is empty when
    // nothing is found.
    boolean result = false;
    if (handler != null) {
      SimpleTask<List<DanaDevSession.LocalDeviceInfo>>
          task = new SimpleTask<List<DanaDevSession.LocalDeviceInfo>>() {
        // Blocking LAN search on the worker thread.
        @Override protected List<DanaDevSession.LocalDeviceInfo> doInBackground() {
          return DanaDevSession.searchLanDevice();
        }

        @Override protected void onPostExecute(List<DanaDevSession.LocalDeviceInfo> result) {
          // Each native record becomes one LanDeviceInfo with eight fields copied, and search
          // order is kept.
          List<LanDeviceInfo> list = new ArrayList<>();
          for (DanaDevSession.LocalDeviceInfo info : result) {
            LanDeviceInfo device = new LanDeviceInfo();
            device.setDeviceId(info.deviceId);
            device.setChannelNum(info.channelNum);
            device.setDeviceType(info.deviceType);
            device.setIp(info.ip);
            device.setNetmask(info.netmask);
            device.setP2pPort(info.p2pPort);
            device.setSn(info.sn);
            device.setVersionApi(info.versionApi);

            list.add(device);
          }

          handler.onSuccess(new SearchLanDeviceResult(requestId, list));
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  public boolean connect(final int requestId, final DeviceResultHandler handler) {
    // Returns false for a null handler; otherwise the blocking connect runs in the background and
    // the outcome arrives through the handler.
    boolean result = false;
    if (handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          return session.connect();
        }

        @Override protected void onPostExecute(Integer result) {
          // The Integer is unboxed here; a non-zero code is forwarded as-is, and the session error
          // listener is left unattached in that case.
          if (result == 0) {
            //注册会话断开监听器
            session.setSessionErrorListener(listener);

            handler.onSuccess(new ConnectResult(requestId));
          }

          else {
            handler.onFailure(new ConnectResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  /**
   * Performs no validation and always returns true. The handler is optional, and onSuccess is sent
   * without checking any result from destroySessionNow.
   */
  public boolean destroy(final int requestId, final DeviceResultHandler handler){
    SimpleTask<Object> task = new SimpleTask<Object>() {
      @Override protected Object doInBackground() {
        session.destroySessionNow();
        return null;
      }

      @Override protected void onPostExecute(Object result) {
        if (handler != null) {
          handler.onSuccess(new DestroyResult(requestId));
        }
      }
    };

    task.execute();

    return true;
  }

  public ConnectionInfo getConnectState() {
    // Synchronous. When the native query returns non-zero, the freshly constructed ConnectionInfo
    // is returned with none of its fields set.
    ConnectionInfo connInfo = new ConnectionInfo();
    DanaDevSession.ConnectInfo info = new DanaDevSession.ConnectInfo();
    int ret = session.getConnectState(info);
    if (ret == 0) {
      connInfo.setConnected(info.state);
      connInfo.setAvgFlowSize(info.avgFlowSize);
      connInfo.setStartTime(info.startTime);
      connInfo.setTotalSize(info.totalSize);
      connInfo.setTtl(info.ttl);
    }
    return connInfo;
  }

  public String getRtspUrl() {
    // Synchronous pass-through to the session's getMrl.
    return session.getMrl();
  }

  /**
   * 通过RTSP开始指定通道的实时视频
   */
  public boolean startLiveVideo(final int requestId, final int channel, final int quality,
      final DeviceResultHandler handler) {
    boolean result = false;
    // Quality must be within 1..100 inclusive and channel non-negative; for example, quality 0 or
    // 101 makes the call return false and no task is started.
    if (handler != null && channel >= 0 && quality >= 1 && quality <= 100) {
      AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
        @Override protected Integer doInBackground(Integer... params) {
          // Parameters are read by position and must match the execute(channel, quality) order
          // below.
          int channel = params[0];
          int videoQuality = params[1];

          DanaDevSession.VideoInfo videoInfo = new DanaDevSession.VideoInfo();
          videoInfo.quality = videoQuality;
          // Only the start status comes back here; the RTSP stream itself is consumed elsewhere,
          // for instance through getRtspUrl.
          return session.startLiveVideoByRtsp(channel, videoInfo);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StartLiveVideoResult(requestId));
          }

          else {
            handler.onFailure(new StartLiveVideoResult(requestId), result);
          }
        }
      };

      task.execute(channel, quality);

      result = true;
    }

    return result;
  }

  public boolean startLiveVideo(final int requestId, final int channel, final int quality,
      final RawLiveVideoReceiver receiver, final DeviceResultHandler handler) {
    boolean result = false;
    // Same checks as the RTSP variant, plus a non-null receiver.
    if (handler != null && channel >= 0 && quality >= 1 && quality <= 100 && receiver != null) {
      AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
        @Override protected Integer doInBackground(Integer... params) {
          int channel = params[0];
          int videoQuality = params[1];

          DanaDevSession.VideoInfo videoInfo = new DanaDevSession.VideoInfo();
          videoInfo.quality = videoQuality;

          // Created on the worker thread and stored in the field, replacing any earlier raw video
          // adapter; each frame is forwarded unchanged, with liveType, desc and isKeyFrame
          // arriving as type, time and isIFrame.
          rawVideoReceiver = new DanaDevSession.RawVideoReceiver() {
            @Override
            public void onReceive(int liveType, long desc, boolean isKeyFrame, byte[] content) {
              receiver.onReceive(liveType, desc, isKeyFrame, content);
            }
          };

          return session.startLiveVideoByRaw(channel, videoInfo, rawVideoReceiver);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StartLiveVideoResult(requestId));
          }

          else {
            handler.onFailure(new StartLiveVideoResult(requestId), result);
          }
        }
      };

      task.execute(channel, quality);

      result = true;
    }

    return result;
  }

  public boolean stopLiveVideo(final int requestId, final int channel,
      final DeviceResultHandler handler) {
    boolean result = false;
    // Only the channel and handler are checked; stopping a channel that was never started is left
    // to the native call's return code.
    if (handler != null && channel >= 0) {
      AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
        @Override protected Integer doInBackground(Integer... params) {
          int channel = params[0];
          return session.stopLiveVideo(channel);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StopLiveVideoResult(requestId));
          }

          else {
            handler.onFailure(new StopLiveVideoResult(requestId), result);
          }
        }
      };

      task.execute(channel);

      result = true;
    }

    return result;
  }

  /**
   * 设置播放哪个通道
   */
  public boolean setChannel(final int requestId, final int[] channels,
      final DeviceResultHandler handler) {
    boolean result = false;
    // Between one and four channels inclusive: an empty array or five channels returns false
    // without a task.
    if (channels != null && channels.length >= 1 && channels.length <= 4 && handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          // The first argument is always 0 here; the caller's channel list is passed straight
          // through.
          return session.setChannel(0, channels);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new SetChannelResult(requestId));
          }

          else {
            handler.onFailure(new SetChannelResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  public boolean startLiveAudio(final int requestId, final int channel,
      final LiveAudioReceiver receiver, final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && receiver != null && handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          // Wraps the caller's receiver so decoded audio buffers reach it unchanged; the adapter
          // is kept in a field until a successful stop clears it.
          audioReceiver = new DanaDevSession.AudioReceiver() {
            @Override public void onReceiveAudio(byte[] content) {
              receiver.onReceiveAudio(content);
            }
          };
          return session.startLiveAudio(channel, audioReceiver);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StartLiveAudioResult(requestId));
          }

          else {
            handler.onFailure(new StartLiveAudioResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  public boolean startLiveAudio(final int requestId, final int channel,
      final RawLiveAudioReceiver receiver, final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && receiver != null && handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {

          // Raw-audio adapter forwarding proto and desc as type and time, overwriting any earlier
          // raw adapter.
          rawAudioReceiver = new DanaDevSession.RawAudioReceiver() {
            @Override public void onReceive(int proto, long desc, byte[] content) {
              receiver.onReceive(proto, desc, content);
            }
          };

          // Same native method name as the decoded path, selected by the adapter type.
          return session.startLiveAudio(channel, rawAudioReceiver);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StartLiveAudioResult(requestId));
          }

          else {
            handler.onFailure(new StartLiveAudioResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  public boolean stopLiveAudio(final int requestId, final int channel,
      final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          return session.stopLiveAudio(channel);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            // Only the decoded-audio adapter is dropped on success; on failure it is kept.
            audioReceiver = null;

            handler.onSuccess(new StopLiveAudioResult(requestId));
          }

          else {
            handler.onFailure(new StopLiveAudioResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  public boolean ptzCtrl(final int requestId, final int channel, final PTZ ptz,
      final DeviceResultHandler handler) {
    boolean result = false;
    // No handler is required: with a null handler the command still runs and the call returns
    // true, but no result is reported.
    if (channel >= 0 && ptz != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          // The PTZ constant is converted to its numeric command through getNum before reaching
          // native code.
          return session.ptzCtrl(channel, ptz.getNum());
        }

        @Override protected void onPostExecute(Integer result) {
          if (handler != null) {
            if (result == 0) {
              handler.onSuccess(new PtzCtrlResult(requestId));
            }

            else {
              handler.onFailure(new PtzCtrlResult(requestId), result);
            }
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  /**
   * 开始语音对讲
   */
  public boolean startTalkBack(final int requestId, final int channel,
      final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          return session.startTalkBack(channel);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StartTalkBackResult(requestId));
          }

          else {
            handler.onFailure(new StartTalkBackResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  /**
   * 发送语音对讲数据
   */
  public boolean sendTalkBackData(int channel, byte[] content) {
    // Synchronous, unlike the start and stop calls; a negative channel, null or empty buffer is
    // rejected before native code is reached, and otherwise the native boolean is returned.
    if (channel < 0 || content == null || content.length == 0) {
      return false;
    }

    return session.sendTalkBackData(channel, content);
  }

  /**
   * 停止语音对讲
   */
  public boolean stopTalkBack(final int requestId, final int channel,
      final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && handler != null) {
      SimpleTask<Integer> task = new SimpleTask<Integer>() {
        @Override protected Integer doInBackground() {
          return session.stopTalkBack(channel);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new StopTalkBackResult(requestId));
          }

          else {
            handler.onFailure(new StopTalkBackResult(requestId), result);
          }
        }
      };

      task.execute();

      result = true;
    }

    return result;
  }

  public boolean getDeviceDetail(final int requestId, final int channel,
      final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && handler != null) {
      AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
        // Each task owns its own info object: the worker fills it through the native call and
        // onPostExecute reads it afterwards, so concurrent requests never share a buffer.
        private DanaDevSession.DeviceBaseInfo baseInfo = new DanaDevSession.DeviceBaseInfo();

        @Override protected Integer doInBackground(Integer... params) {
          int channel = params[0];

          return session.getDeviceBaseinfo(channel, baseInfo);
        }

        @Override protected void onPostExecute(Integer result) {
          // Details are copied only on success; on failure the result carries just the request id.
          if (result == 0) {
            DeviceDetails detail = new DeviceDetails();
            detail.setApiVersion(baseInfo.apiVersion);
            detail.setChannelNum(baseInfo.channelNum);
            detail.setDeviceId(baseInfo.deviceId);
            detail.setDeviceType(baseInfo.deviceType);
            detail.setName(baseInfo.name);
            detail.setRomVersion(baseInfo.romVersion);
            detail.setSdcardFree(baseInfo.sdcardFree);
            detail.setSdcardSize(baseInfo.sdcardSize);
            detail.setSn(baseInfo.sn);

            handler.onSuccess(new GetDeviceDetailsResult(requestId, detail));
          }

          else {
            handler.onFailure(new GetDeviceDetailsResult(requestId), result);
          }
        }
      };

      task.execute(channel);

      result = true;
    }

    return result;
  }

  public boolean setVideoQuality(final int requestId, final int channel, final int videoQuality,
      final DeviceResultHandler handler) {
    boolean result = false;
    // Same quality range as startLiveVideo; for example, videoQuality 50 on channel 0 starts a
    // task and returns true.
    if (channel >= 0 && videoQuality >= 1 && videoQuality <= 100 && handler != null) {
      AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
        @Override protected Integer doInBackground(Integer... params) {
          int channel = params[0];
          int videoQuality = params[1];

          return session.setVideoQuality(channel, videoQuality);
        }

        @Override protected void onPostExecute(Integer result) {
          if (result == 0) {
            handler.onSuccess(new SetVideoQualityResult(requestId));
          }

          else {
            handler.onFailure(new SetVideoQualityResult(requestId), result);
          }
        }
      };

      task.execute(channel, videoQuality);

      result = true;

      // Returns the same true value the final return would give.
      return result;
    }

    return result;
  }

  public boolean getOrientation(final int requestId, final int channel,
      final DeviceResultHandler handler) {
    boolean result = false;
    // Only the channel is validated; a null handler still runs the query, and its result is
    // dropped.
    if (channel >= 0) {
      AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {
        // Per-task output buffer filled on the worker thread and read after completion, following
        // the same pattern as getDeviceDetail.
        DanaDevSession.Orientation orientaion = new DanaDevSession.Orientation();

        @Override protected Integer doInBackground(Integer... params) {
          int channel = params[0];

          return session.getOrientation(channel, orientaion);
        }

        @Override protected void onPostExecute(Integer result) {
          if (handler != null) {
            if (result == 0) {
              // The native integer in orientaion.orientaion is mapped back to the SDK Orientation
              // constant before delivery.
              handler.onSuccess(new GetOrientaionResult(requestId,
                  com.velravik.video.sdk.device.constant.Orientation.getOrientation(
                      orientaion.orientaion)));
            } else {
              handler.onFailure(new GetOrientaionResult(requestId), result);
            }
          }
        }
      };

      task.execute(channel);

      result = true;

      return result;
    }

    return result;
  }

  public boolean setOrientation(final int requestId, final int channel,
      final com.velravik.video.sdk.device.constant.Orientation orientaion,
      final DeviceResultHandler handler) {
    boolean result = false;
    if (channel >= 0 && orientaion != null) {
      // Object parameters because the task mixes an Integer and an Orientation; the casts in
      // doInBackground depend on the execute(channel, orientaion) order.
      AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
        @Override protected Integer doInBackground(Object... params) {
          int channel = (Integer) params[0];
          com.velravik.video.sdk.device.constant.Orientation orientaion =
              (com.velravik.video.sdk.device.constant.Orientation) params[1];
          DanaDevSession.Orientation ori = new DanaDevSession.Orientation();
          // The SDK constant is converted to its native integer through getNum.
          ori.orientaion = orientaion.getNum();
          return session.setOrientation(channel, ori);
        }

        @Override protected void onPostExecute(Integer result) {
          if (handler != null) {
            if (result == 0) {
              handler.onSuccess(new SetOrientationResult(requestId));
            } else {
              handler.onFailure(new SetOrientationResult(requestId), result);
            }
          }
        }
      };

      task.execute(channel, orientaion);

      result = true;

      return result;
    }

    return result;
  }

  /**
   * Callers receive the native frame type, timestamp value and key-frame flag under these
   * parameter names.
   */
  public interface RawLiveVideoReceiver {
    void onReceive(int type, long time, boolean isIFrame, byte[] content);
  }

  public interface RawLiveAudioReceiver {
    void onReceive(int type, long time, byte[] content);
  }

  //会话断开监听器
  public interface ConnectionErrorListener {
    void onSessionError();
  }

  //回调方式的语音接口
  public interface LiveAudioReceiver {
    void onReceiveAudio(byte[] content);
  }

  //注册网络状态变化监听器
  private static void registReceiver() {
    // Listens for both general connectivity changes and wifi-specific state changes; each action
    // updates the static states differently.
    networkStateReceiver = new NetworkStateReceiver();
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    // Registration uses the SDK's stored context, so Velravik must already hold a context when
    // init runs.
    Velravik.getContext().registerReceiver(networkStateReceiver, filter);
  }

  //销毁网络状态变化监听器
  private static void unRegistReceiver() {
    // The null guard lets uninit run without a prior init, or twice, without unregistering
    // anything.
    if (networkStateReceiver != null) {
      Velravik.getContext().unregisterReceiver(networkStateReceiver);
    }
    networkStateReceiver = null;
    wifiState = null;
    mobileState = null;
    ethernetState = null;
  }

  static class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkInfo.State lastWifi = null;
    private NetworkInfo.State lastMobile = null;
    private NetworkInfo.State lastEthernet = null;

    /**
     * Resolved when the receiver is constructed, which happens inside registReceiver.
     */
    private ConnectivityManager manager = (ConnectivityManager) Velravik.getContext()
        .getSystemService(
        Context.CONNECTIVITY_SERVICE);

    /**
     * Only registReceiver creates instances.
     */
    private NetworkStateReceiver() {}

    @Override public void onReceive(Context context, Intent intent) {
      // The static states are refreshed first, so the comparison below sees the state after this
      // broadcast.
      if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
        onReceiveConnectivity();
      } else if (TextUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        onReceiveWifi(intent);
      }

      if (null != wifiState) {
        DanaLog.d("wifiState=" + wifiState.toString());
      }
      if (null != mobileState) {
        DanaLog.d("mobileState=" + mobileState.toString());
      }
      if (null != ethernetState) {
        DanaLog.d("ethernetState=" + ethernetState.toString());
      }

      // The first broadcast only records a baseline and triggers nothing. If all three states stay
      // null, every broadcast takes this branch.
      if (lastWifi == null && lastEthernet == null && lastMobile == null) {
        lastWifi = wifiState;
        lastMobile = mobileState;
        lastEthernet = ethernetState;
      } else if (lastWifi != wifiState || lastEthernet != ethernetState
          || lastMobile != mobileState) {
        // Enum states can be compared by reference. Any change in one of the three triggers the
        // evaluation below; for example, wifi going from CONNECTED to DISCONNECTED with mobile
        // still null leads to the idle branch.
        lastWifi = wifiState;
        lastMobile = mobileState;
        lastEthernet = ethernetState;
        // Any network that is present and not DISCONNECTED, even one still CONNECTING, keeps the
        // checker from being reset. Only a CONNECTED state queues a new check, so wifi CONNECTING
        // with mobile DISCONNECTED does neither until a later CONNECTED broadcast.
        if ((null != wifiState && NetworkInfo.State.DISCONNECTED != wifiState)
            || (null != mobileState && NetworkInfo.State.DISCONNECTED != mobileState)
            || (null != ethernetState && NetworkInfo.State.DISCONNECTED != ethernetState)) {
          if (NetworkInfo.State.CONNECTED == wifiState
              || NetworkInfo.State.CONNECTED == mobileState
              || NetworkInfo.State.CONNECTED == ethernetState) {
            DanaLog.d("Wifi或Mobile或Ethernet网络已连接");

            //手动触发网络类型检测
            AsyncTask.execute(new Runnable() {
              @Override
              public void run() {
                DanaDevSession.checkNetworkTypes();
              }
            });
          }
        } else {
          // Reached when every known state is DISCONNECTED or none is known; the native
          // network-check state is set back to idle.
          DanaLog.d("网络连接断开");
          DanaDevSession.setCheckNetState(DanaDevSession.State.idle);
        }
      }
    }

    private void onReceiveConnectivity() {
      // Each network type is queried separately, and a null NetworkInfo for a type leaves that
      // type's previous state in place.
      NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (info != null) {
        mobileState = info.getState();
      }

      info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (info != null) {
        wifiState = info.getState();
      }

      info = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
      if (info != null) {
        ethernetState = info.getState();
      }
    }

    private void onReceiveWifi(Intent intent) {
      // Wifi broadcasts carry their own NetworkInfo extra, so only the wifi state is updated here;
      // a missing extra leaves it unchanged.
      NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      if (null != networkInfo) {
        wifiState = networkInfo.getState();
      }
    }
  }
}
