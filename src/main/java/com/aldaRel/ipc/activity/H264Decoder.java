/*
 * Wraps a MediaCodec H.264 decoder that renders straight to the given Surface. The calls must come
 * in order: Init configures the codec, Start starts it and fetches its input buffers, then Decode
 * feeds one encoded buffer per call and renders ready output. startCheckTimeOut runs a watchdog
 * thread. The watchdog reads the fields Decode writes and posts message 1 after a render and
 * message 2 after a 12 s stall to the Handler. releaseDecoder stops both the thread and the codec.
 */
package com.aldaRel.ipc.activity;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class H264Decoder{
	MediaCodec mDecoder=null;
	/**
	 * Frame counter 0, 1, 2 and so on, passed to the codec as the presentation time in
	 * microseconds.
	 */
	private int m_iTimeSample=0;
	
	private long timeout = -1l;
	
	/**
	 * Wall-clock time of the latest rendered frame and of the first one; 0 means none yet.
	 */
	private long startMs = 0;
	private long firstFrameMs = 0;
	ByteBuffer[] m_inputBuffers;
	ByteBuffer[] m_outputBuffers;	
	private boolean m_bQuit=false;
	
	private static final String MIME_TYPE = "video/avc";
	static final String TAG = H264Decoder.class.getSimpleName();
	
	/**
	 * Moves uninit to inited in CreateDecoder, inited to running in Start, and back to uninit in
	 * releaseDecoder.
	 */
	enum Status {uninit,inited,running}
	Status mStatus=Status.uninit;

	Surface mSurface;
	private Handler mHandler;
	/**
	 * The watchdog loop runs only while both check and decoderinit are true; clearing either one
	 * ends it.
	 */
	private boolean check = true;
	private boolean decoderinit = true;
	private Thread check_video;
	/**
	 * Sleep interval of the watchdog, 500 ms until the first render and 1000 ms after it.
	 */
	private int checkTime = 500;
	public H264Decoder(Surface surf,Handler h) {
		mStatus = Status.uninit;
		mSurface = surf;
		mHandler = h;
	}
	
	/**
	 * Repeated calls return true without reconfiguring once the decoder is configured.
	 */
	public boolean Init(int width,int height)
	{
		// Only an unconfigured decoder is created and configured here.
		if (mStatus==Status.uninit)
			return CreateDecoder(width, height);
		return true;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	private MediaCodec.BufferInfo  mBufferInfo;
	
	public void Start()
	{
		if (mStatus != Status.running)
		{
			if (mStatus==Status.inited)
			{
				mDecoder.start();
			}
        
			m_inputBuffers = mDecoder.getInputBuffers();
        
			// The status becomes running only once the input buffer array has been obtained.
			if (m_inputBuffers!=null)
				mStatus=Status.running;
		}	
	}
	
	private boolean CreateDecoder(int iWidth,int iHeight)
	{
		try {
			boolean bInitOK = false;
			// An existing codec instance is reused; only a null one is created.
			if (mDecoder==null)
				mDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
	                
			if (mDecoder!=null)
	        {
				mBufferInfo = new MediaCodec.BufferInfo();
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, iWidth, iHeight);
				
				if(mediaFormat != null)
		        {
					try {
						// When configure throws, the method returns false and the status stays
						// uninit.
						mDecoder.configure(mediaFormat, mSurface, null, 0);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					mStatus = Status.inited;								
		        }
				bInitOK = true;
	        }	
			return bInitOK;
		} catch (Throwable t) {
			// rethrow unchanged without declaring it
			throw H264Decoder.<RuntimeException>sneakyThrow(t);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private boolean alreadyShow;
	private boolean decoding;
	public boolean Decode(byte[]buf)
	{	
		// Set before the early returns; the watchdog's timeout requires it to be true.
		decoding = true;
		if (mStatus!=Status.running)
			return false;
		if (m_bQuit)
			return false;
		
		try 
		{
			m_outputBuffers = mDecoder.getOutputBuffers();
			if (m_outputBuffers==null)
				return false;		
			
	        //Decode the frames from buf			
			int inputBufIndex = mDecoder.dequeueInputBuffer(-1);
	        if (inputBufIndex >= 0)
	        {
	        	ByteBuffer dstBuf = m_inputBuffers[inputBufIndex];        	
	        	((Buffer) dstBuf).clear();
	            // An oversized frame is dropped: an empty buffer is queued so the index goes back
	            // to the codec, and the call still returns true.
	            if (buf.length > dstBuf.remaining()){
	            	Log.e(TAG, "Decode: Input buffer error!" + buf.length);
					mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, 0);
					return true;
	            }
	            dstBuf.put(buf);
	            mDecoder.queueInputBuffer(inputBufIndex,0,buf.length,m_iTimeSample,0);
	            m_iTimeSample++;	            
	        }
	        
	        // Output is polled without waiting; each call releases at most two frames to the
	        // surface.
	        int outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 0 );	                
	        if (outIndex>=0)
	        {
	        	switch(outIndex)
				{
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				    m_outputBuffers = mDecoder.getOutputBuffers();
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					break;
				default:
					// Re-arms the watchdog and records this render for the timeout measurement.
					check = true;
					alreadyShow = true;
					startMs = System.currentTimeMillis();
					if (firstFrameMs == 0)
						firstFrameMs = startMs;
					// Frame n is held until n/1000 ms after the first rendered frame, in 10 ms steps;
					// with counter timestamps that time has passed already.
					while((mBufferInfo.presentationTimeUs / 1000) > (System.currentTimeMillis() - firstFrameMs)){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
					mDecoder.releaseOutputBuffer(outIndex, true);
					int nextIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 0);
					if (nextIndex >= 0)
						mDecoder.releaseOutputBuffer(nextIndex, true);
					break;
				}	        	        	
	        }
		}catch (Throwable t) {
			// Any error stops the watchdog loop through its two flags, yet the method still
			// returns true.
			t.printStackTrace();
			decoderinit = false;
			check = false;
	    }
		return true;	
	}

	public void startCheckTimeOut(){
		check_video = new Thread() {
			@Override
			public void run() {
				// The status is checked once when the thread starts; if the decoder is not
				// running, the thread ends at once.
				if (mStatus == Status.running) {
					while (check && decoderinit) {
						if(alreadyShow){
							mHandler.sendMessage(mHandler.obtainMessage(1));
							alreadyShow = false;
							checkTime = 1000;
						}
						timeout = System.currentTimeMillis() - startMs;
						Log.d(TAG, "------------------check-----timeout------> " + timeout);
						// With a frame rendered at time t, a check at t+12500 gives timeout 12500
						// > 12000. It posts message 2 and ends the loop.
						if(startMs != 0 && timeout > 12000 &&  decoding){
							check = false;
							Log.d(TAG, "tttttttttttttttttttttttttttttttime------------------out----------- ");
							mHandler.sendMessage(mHandler.obtainMessage(2));
						}
						try {
							Thread.sleep(checkTime);
						} catch (InterruptedException e) {
							
						}
					}
				}
			}
		};
		check_video.start();
	}
	
	public void releaseDecoder()
	{
		check = false;
		decoding = false;
		if(check_video != null)
			check_video.interrupt();
		if (mDecoder != null) {
			try {
				mDecoder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDecoder.release();
			}
			mDecoder = null;
			mStatus=Status.uninit;		
        }
		// Nothing in this class clears m_bQuit, so Decode returns false from here on, even after a
		// new Init and Start.
		m_bQuit =true;
	}
	
}
