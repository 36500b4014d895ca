/*
 * Decodes a stream of ADTS-framed AAC packets and plays the PCM output. Callers feed packets
 * through setAudioData into a bounded queue. startRunning builds the AudioPlayer and a MediaCodec
 * decoder from AudioConfig, then starts one background thread that takes packets, decodes them and
 * hands each output buffer to the player. The volatile isRuning flag is shared by callers and that
 * thread. It turns true only after the codec starts; stopRunning clears it, empties the queue and
 * releases the codec and the player.
 */
package com.quanenix.coder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioDecoder {
    private static final String TAG = "AudioDecoder";

    private final static int FRAME_DELAY_NUMBER = 200;//队列容量

    private AudioPlayer mPlayer;
    private MediaCodec mDecoder;
    private MediaFormat mAudioMediaFormat;
    private final int mSessionId;
    private int count = 0;


    private BlockingQueue<byte[]> audio_data_Queue = new ArrayBlockingQueue<byte[]>(FRAME_DELAY_NUMBER);

    private volatile boolean isRuning = false;

    public AudioDecoder(int sessionid) {
        mSessionId = sessionid;
    }

    public void startRunning() {

        // isRuning stays false if initial fails, so a later call retries the whole setup.
        if (isRuning) {
            return;
        }
        Log.d(TAG, "initial");
        initial();
    }

    public void stopRunning() {
        // Cleared first so the decode loop ends at its next check.
        isRuning = false;

        try {
            audio_data_Queue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setAudioData(byte[] data) {
        try {
            // When 200 packets are waiting, all of them are dropped before the new one is added,
            // so the queue restarts from the newest packet instead of blocking the caller.
            if (audio_data_Queue.size() >= FRAME_DELAY_NUMBER) {
                audio_data_Queue.clear();
            }
            audio_data_Queue.put(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initial() {
        try {
            mPlayer = new AudioPlayer(AudioConfig.KEY_SAMPLE_RATE, AudioConfig.CHANNEL_OUT_MODE, AudioConfig.AUDIO_FORMAT, mSessionId);
            mPlayer.init(true);

            mDecoder = MediaCodec.createDecoderByType(AudioConfig.MIME_TYPE);

            mAudioMediaFormat = new MediaFormat();
            mAudioMediaFormat.setString(MediaFormat.KEY_MIME, AudioConfig.MIME_TYPE);
            mAudioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, AudioConfig.KEY_CHANNEL_COUNT);
            mAudioMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, AudioConfig.KEY_SAMPLE_RATE);
            mAudioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,AudioConfig.KEY_BIT_RATE);
            if (AudioConfig.CODEC_ID == AudioConfig.MEDIA_CODEC_AUDIO_AAC) {
                // Tells the codec that each input packet begins with an ADTS header.
                mAudioMediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                mAudioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, AudioConfig.KEY_AAC_PROFILE);
            }

            // csd-0 is set only when getCsd0Buffer knows the sample rate; otherwise the codec is
            // configured without it.
            ByteBuffer csd0 = AudioConfig.getCsd0Buffer(AudioConfig.KEY_SAMPLE_RATE);
            if (csd0 != null) {
                mAudioMediaFormat.setByteBuffer("csd-0",csd0);
            }

            mDecoder.configure(mAudioMediaFormat, null, null, 0);
            mDecoder.start();

            // Set before the thread starts, because its loop runs only while the flag is true.
            isRuning = true;
            runDecodeAudioThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void runDecodeAudioThread() {

        Thread audioDecodeThread = new Thread() {

            public void run() {
                while (isRuning) {
                    try {
                        // Polls and sleeps 30 ms when empty instead of blocking in take, so the
                        // loop can see isRuning turn false.
                        if (!audio_data_Queue.isEmpty()) {
                            byte[] tempdata = audio_data_Queue.take();

                            // Skips any packet of 7 bytes or fewer, which is no longer than the
                            // header addADTStoPacket writes.
                            if(tempdata.length > 7){
                            decode(tempdata, 0, tempdata.length);
                            }
                        } else {
                            Thread.sleep(30);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        audioDecodeThread.start();
    }

    private void decode(byte[] tempdata, int offset, int length) {

        MediaCodec.BufferInfo mBufferInfo;
        ByteBuffer outPutByteBuffer;
        byte[] decodeByte;

        try {

            //获得输入队列
            int inputIndex = mDecoder.dequeueInputBuffer(10000);//当输入队列有空闲的缓存区时返回该缓存区的下标

            //输入队列中有空闲的缓存区
            if (inputIndex >= 0) {
                //输入队列的空闲缓存区
                ByteBuffer buffer = mDecoder.getInputBuffer(inputIndex);
                //将等待解码的数据存入空闲缓存区，等待解码
                buffer.clear();//需要先清空buffer
                buffer.put(tempdata, offset, length);
                //将输入的队列中的缓存区压缩入队列
                mDecoder.queueInputBuffer(inputIndex, 0, length, 0, 0);
            }

            //获取输出队列中的可用的缓存区
            mBufferInfo = new MediaCodec.BufferInfo();
            // A negative result, either a timeout or an informational code such as a format
            // change, skips the loop and is counted in count.
            int outputIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (outputIndex < 0) {
                count++;
            }
            //输出队列中有可用的缓存区
            while (outputIndex >= 0) {
                //从输出队列中获取缓存区
                outPutByteBuffer = mDecoder.getOutputBuffer(outputIndex);
                // Copies exactly mBufferInfo.size bytes; each dequeue at the end of the loop
                // refills the same BufferInfo.
                decodeByte = new byte[mBufferInfo.size];
                outPutByteBuffer.get(decodeByte);//读取缓存区中的数据
                outPutByteBuffer.clear();//清空buffer

                mPlayer.playAudioTrack(decodeByte, 0, mBufferInfo.size);

                //将队列中的缓存区返回
                mDecoder.releaseOutputBuffer(outputIndex, false);
                // Keeps draining until no ready output remains, so one input can yield several
                // played buffers.
                outputIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

    }
}
