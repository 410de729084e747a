/*
 * Exposes a native streaming library to Java through static native methods that each return an
 * int; the per-stream calls take an nUId together with frame data and timestamps or a recording
 * file path.
 */
package com.TorraVia;

public class TorraVia_JNI {
	 /*初始化库函数*/
    public static native int JAL_Init();
    
    /*去初始化库函数*/
    public static native int JAL_UnInit();

    /*启动连接流媒体*/
    public static native int JAL_StartPort(Object obj, String strCallback, int nUser);

    /*送入一帧数据*/
    public static native int JAL_PutFramePort(int nUId, int nStreamIdx, long nTimestamp, int nKeyFrame, byte[] pFrameData);
    
    /*开始本地录像*/
    public static native int JAL_StartRec(int nUId, String strFilePath);

    /*停止本地录像*/
    public static native int JAL_StopRec(int nUId);
    
    /*停止流*/
    public static native int JAL_StopStream(int nUId);
    
}
