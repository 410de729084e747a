package com.velravik.video.sdk.http.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.request.param.HttpMethod;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;
import com.velravik.video.sdk.platform.request.UserHbRequest;
import com.velravik.video.sdk.platform.response.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HttpAsyncExecutorTest {

	@Test
	public void nothingListeningFailsWithNetOnTheMainThread() throws Exception {
		Velravik.initialize(RuntimeEnvironment.getApplication());
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(new UserHbRequest(1, "key"));
		final Object[] got = new Object[2];
		HttpAsyncExecutor.newInstance().execute(req, new HttpModelHandler<BaseResponse>() {
			@Override
			protected void onSuccess(BaseResponse data, Response res) {
				got[0] = data;
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				got[0] = e;
				got[1] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		for (int i = 0; i < 500 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (got[0] == null) Thread.sleep(20);
		}
		assertTrue("no failure: " + got[0], got[0] instanceof HttpException);
		assertEquals(HttpException.ExceptionType.net, ((HttpException) got[0]).getType());
		assertEquals(true, got[1]);
	}
}
