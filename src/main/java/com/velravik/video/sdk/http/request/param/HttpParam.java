package com.velravik.video.sdk.http.request.param;

/**
 * Marks an object that can be sent as the entity of a Request; it goes out as JSON, its field
 * names as they are.
 */
public interface HttpParam {
}
