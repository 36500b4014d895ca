/*
 * Decodes H.264 frames and renders them to the Surface given at construction. Frames come in
 * through setVideoData into a bounded queue. startRunning configures the decoder at 800 by 800 and
 * 20 fps, sets the flag and starts one thread. On each pass, that thread moves at most one queued
 * frame into a codec input buffer and releases at most one decoded output to the surface. The flag
 * is the only signal that ends the loop.
 */
package com.quanenix.coder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VideoDecoder {
    private final static String TAG = "VideoDecoder";
    /**
     * Queue capacity: once 200 frames wait, setVideoData blocks the caller until the decode thread
     * takes one.
     */
    private static final int FRAME_DELAY_NUMBER = 200;
    private static final int DECODE_VIDEO_FPS = 20;
    private static final int DECODE_WIDTH = 800;
    private static final int DECODE_HEIGHT = 800;

    private BlockingQueue<byte[]> video_data_Queue = new ArrayBlockingQueue<>(FRAME_DELAY_NUMBER);
    private MediaCodec video_decoder;
    private MediaFormat mVideoMediaFormat;
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Volatile so the decode thread sees the false written by stopRunning.
     */
    private volatile boolean isRuning = false;
    private Surface surface;
    /**
     * Kept so stopRunning can wait for the thread before freeing the codec.
     */
    private Thread decodeThread;

    public VideoDecoder(Surface surface) {
        this.surface = surface;
    }

    public void startRunning() {
        if (isRuning) {
            return;
        }
        Log.d(TAG, "initial");
        initial();
    }

    /**
     * Clearing the queue discards frames that were not yet decoded. The codec is released and the
     * queue cleared only after the decode thread has left its loop: cleared sooner, the queue could
     * empty between the thread's isEmpty check and its take, which would then wait for ever and
     * hold up the join.
     */
    public void stopRunning() {
        isRuning = false;
        try {
            if (decodeThread != null) {
                decodeThread.join();
            }
            if (video_decoder != null ) {
                video_decoder.stop();
                video_decoder.release();
                video_decoder = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            video_data_Queue.clear();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setVideoData(byte[] data) {
        try {
            // put waits while the queue is full; if the wait is interrupted, the frame is dropped.
            video_data_Queue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initial() {
        try {
            video_decoder = MediaCodec.createDecoderByType("video/avc");
            mVideoMediaFormat = MediaFormat.createVideoFormat("video/avc", DECODE_WIDTH, DECODE_HEIGHT);
            mVideoMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, DECODE_VIDEO_FPS);
            mVideoMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            video_decoder.configure(mVideoMediaFormat, surface, null, 0);
            video_decoder.start();
            // On any exception above, this flag stays false, so a later startRunning tries again.
            isRuning = true;
            runDecodeVideoThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runDecodeVideoThread() {
        decodeThread = new Thread() {
            @Override
            public void run() {
                while (isRuning) {
                    try {
                        // The timeout is in microseconds: 10000 means up to 10 ms.
                        // With no free input buffer (a negative index) this pass only drains
                        // output.
                        int inIndex = video_decoder.dequeueInputBuffer(10000);

                        if (inIndex >= 0) {
                            ByteBuffer buffer = video_decoder.getInputBuffer(inIndex);
                            buffer.clear();
                            // Checking first keeps take from blocking while this thread holds an
                            // input buffer. Only this thread takes, so the check stays true until
                            // the take runs.
                            if (!video_data_Queue.isEmpty()) {
                                byte[] frame = video_data_Queue.take();
                                buffer.put(frame);
                                // Every frame gets the same presentation time of 33.
                                video_decoder.queueInputBuffer(inIndex, 0, frame.length, 33, 0);
                            } else {
                                // With no frame waiting, the buffer is returned to the codec
                                // holding zero bytes, so it can be dequeued on a later pass.
                                video_decoder.queueInputBuffer(inIndex, 0, 0, 33, 0);
                            }
                        }

                        int outIndex = video_decoder.dequeueOutputBuffer(info, 10000);
                        switch (outIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                Log.d(TAG, "run: INFO_OUTPUT_BUFFERS_CHANGED");
                                break;

                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                Log.d(TAG, "run: INFO_OUTPUT_FORMAT_CHANGED");
                                break;

                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                Log.d(TAG, "run: INFO_TRY_AGAIN_LATER");
                                break;

                            default:
                                // true renders this output to the surface as it is released.
                                video_decoder.releaseOutputBuffer(outIndex, true);
                                break;
                        }

                        // info holds the flags of the latest dequeue. End of stream is only
                        // logged, and the loop goes on.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.e(TAG, "BUFFER_FLAG_END_OF_STREAM");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        decodeThread.start();
    }
}
