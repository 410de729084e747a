/*
 * Holds a platform reply as parsed JSON fields and turns body or code_msg into typed objects
 * through Json.get().toObject. The single-object getters print the stored element back to JSON
 * text and parse that text into the requested class, returning null when the field is null. The
 * list getters need the element to be a JSON array; they turn each entry into one object, skip
 * entries that print as "{}", and return an empty list when the field is null.
 */
package com.velravik.video.sdk.platform.response;

import com.velravik.video.sdk.http.data.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class BaseResponse {

        /** 
         * 返回数据
         */
        public JsonElement body;
        
        /**
         * 状态码
         */
        public int code;
        
        /**
         * 状态信息
         */
        public JsonElement code_msg;
        
        /**
         * 记录数
         */  
        public int count;
        /**
         * 此次请求id
         */
        public int request_id;
        
        
    	/**
    	 * 得到code_msg
    	 * @param claxx
    	 * @return
    	 */
    	public <T> T getCodeMsg(Class<T> claxx){
    	    if(code_msg!=null){
    	    	return Json.get().toObject(code_msg.toString(), claxx);
    	    }
    		return null;
    	}
    	/**
    	 * 把code_msg转成list
    	 * @param claxx
    	 * @return
    	 */
		public <T> List<T> getCodeMsgAsList(Class<T> claxx){
    		List<T> list = new ArrayList<T>();
    	    if(code_msg!=null){
    	    	 // A code_msg that is not a JSON array makes Gson's getAsJsonArray throw here,
    	    	 // outside the try, so the exception reaches the caller; the try below guards each
    	    	 // entry only.
    	    	 JsonElement element = code_msg.getAsJsonArray();
    	    	JsonArray jsonarr = element.getAsJsonArray();
    	    	for(JsonElement e : jsonarr){
    	    		try {
    	    			// Empty objects are dropped, so the list can be shorter than the array:
    	    			// [{"a":1},{}] gives one item.
    	    			if(!"{}".equals(e.toString())){
        	    			list.add(Json.get().toObject(e.toString(), claxx));
    	    				
    	    			}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
    	    	}
    	    	return list;
    	    }
    		return list;
    	}
    	
    	
    	/**
    	 * 得到body
    	 * @param claxx
    	 * @return
    	 */
    	public <T> T getBody(Class<T> claxx){
    	    if(body!=null){
    	    	return Json.get().toObject(body.toString(), claxx);
    	    }
    		return null;
    	}
    	/**
    	 * 把body转成list
    	 * @param claxx
    	 * @return
    	 */
		public <T> List<T> getBodyAsList(Class<T> claxx){
    		List<T> list = new ArrayList<T>();
    	    if(body!=null){
    	    	 // As for code_msg, a body that is not an array throws here, outside the per-entry
    	    	 // try.
    	    	 JsonElement element = body.getAsJsonArray();
    	    	JsonArray jsonarr = element.getAsJsonArray();
    	    	for(JsonElement e : jsonarr){
    	    		try {
    	    			if(!"{}".equals(e.toString())){
        	    			list.add(Json.get().toObject(e.toString(), claxx));
    	    				
    	    			}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
    	    	}
    	    	return list;
    	    }
    		return list;
    	}


}
