/*
 * Callback contract with three outcomes for a server reply: success, a command failure carrying an
 * error code, or another failure carrying an HttpException.
 */
package com.velravik.video.sdk.platform.handler;

import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.result.PlatformResult;

/**
 * @Description 对服务器返回的数据进行分发处理
 */
public interface platformResultHandler {

    void onCommandExecFailure(PlatformResult result, int errorcode);

    void onSuccess(PlatformResult result);

    void onOtherFailure(PlatformResult result, HttpException e);


}
