/*
 * Records microphone PCM through AudioRecord, encodes it to AAC with a MediaCodec encoder on a
 * background thread, and hands each encoded frame, with a 7-byte header in front, to the callback
 * given at construction. startRunning builds the codec, then the recorder, then an echo canceler
 * where the platform offers one, sets the running flag and starts the thread. The thread reads one
 * frame at a time into the shared mBuffer and passes it to encode, so the callback runs on that
 * thread. stopRunning clears the flag and frees the canceler, recorder and codec in that order.
 */
package com.quanenix.coder;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioEncoder {
    private final static String TAG = "AudioEncoder";
    /**
     * Byte count of every recorder read, and so the size of each input given to the encoder.
     */
    private final int mFrameSize = AudioConfig.FRAME_BUFFER_SIZE;

    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo;
    private AudioRecord mRecord;
    /**
     * One array reused for every read; it is allocated in initial before the thread starts.
     */
    private byte[] mBuffer;
    private AcousticEchoCanceler aec;
    /**
     * Volatile so the encoding thread sees the false written by stopRunning and leaves its loop.
     */
    private volatile boolean isRuning = false;
    private final EncodeAACDataCallback mEncodeDataCallback;

    public interface EncodeAACDataCallback {
        /**
         * 回调AAC数据
         */
        void encodedAACDataNotify(byte[] accData, int size);
    }

    public AudioEncoder(EncodeAACDataCallback encodeDataCallback) {
        mEncodeDataCallback = encodeDataCallback;
    }

    /**
     * Returns 0 while no recorder exists: before start, after stop, or when setup failed.
     */
    public int sessionId() {
        if (mRecord != null) {
            return mRecord.getAudioSessionId();
        }
        return 0;
    }

    /**
     * Does nothing while already running. If setup throws, what it made is released and isRuning
     * stays false, so a later call retries.
     */
    public void startRunning() {
        if (isRuning) {
            return;
        }
        Log.d(TAG, "initial");
        initial();
    }

    public void stopRunning() {
        // Each release below has its own try, so a failure in one still lets the rest be freed.
        // Fields are set to null, so a second call does nothing more.
        isRuning = false;
        try {
            if (aec != null ) {
                aec.release();
                aec = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (mRecord != null ) {
                mRecord.stop();
                mRecord.release();
                mRecord = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (mEncoder != null ) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initial() {
        try {
            mBufferInfo = new MediaCodec.BufferInfo();
            mEncoder = MediaCodec.createEncoderByType(AudioConfig.MIME_TYPE);

            MediaFormat mediaFormat = MediaFormat.createAudioFormat(AudioConfig.MIME_TYPE, AudioConfig.KEY_SAMPLE_RATE, AudioConfig.KEY_CHANNEL_COUNT);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, AudioConfig.KEY_BIT_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, AudioConfig.KEY_AAC_PROFILE);

            mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();

            mBuffer = new byte[mFrameSize];

            int bufferSize = AudioRecord.getMinBufferSize(AudioConfig.KEY_SAMPLE_RATE, AudioConfig.CHANNEL_IN_MODE, AudioConfig.AUDIO_FORMAT);
            // The recorder's internal buffer is twice the platform minimum for this rate, channel
            // mode and format.
            mRecord = new AudioRecord(AudioConfig.AUDIO_SOURCE, AudioConfig.KEY_SAMPLE_RATE, AudioConfig.CHANNEL_IN_MODE, AudioConfig.AUDIO_FORMAT, bufferSize * 2);
            mRecord.startRecording();

            if (AcousticEchoCanceler.isAvailable()) {
                aec = AcousticEchoCanceler.create(mRecord.getAudioSessionId());
                aec.setEnabled(true);
                Log.i(TAG, "AcousticEchoCanceler isAvailable");
            }

            // Set only after every step above succeeded, so the thread loop starts with codec,
            // recorder and buffer ready.
            isRuning = true;
            runEncodeAudioThread();

        } catch (Exception e) {
            e.printStackTrace();
            // Frees whatever was built before the exception.
            stopRunning();
        }
    }

    private void runEncodeAudioThread() {
        Thread encodeThread = new Thread() {
            @Override
            public void run() {
                while (isRuning) {
                    try {
                        // This read blocks until the recorder has data. Exceptions are caught
                        // inside the loop, so one bad pass does not end the thread while the flag
                        // is still true.
                        mRecord.read(mBuffer, 0, mFrameSize);
                        encode(mBuffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        encodeThread.start();
    }

    private void encode(byte[] src) {
        try {
            // A timeout of -1 waits until the codec frees an input buffer.
            int inputIndex = mEncoder.dequeueInputBuffer(-1);
            if (inputIndex >= 0) {
                ByteBuffer buffer = mEncoder.getInputBuffer(inputIndex);
                buffer.clear();
                buffer.put(src);
                buffer.limit(src.length);
                mEncoder.queueInputBuffer(inputIndex, 0, src.length, System.nanoTime(), 0);
            }

            // A timeout of 0 takes only output that is already ready. The loop drains it until a
            // negative value, which includes the INFO codes, comes back.
            int outputIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            while (outputIndex >= 0) {
                ByteBuffer buffer = mEncoder.getOutputBuffer(outputIndex);

                // Room for the codec output plus 7 bytes in front for the header that
                // addADTStoPacket writes. For example, 300 output bytes give a 307-byte array,
                // with the audio at indexes 7 to 306.
                byte[] targetBuffer = new byte[mBufferInfo.size + 7];
                AudioConfig.addADTStoPacket(targetBuffer, targetBuffer.length);
                buffer.get(targetBuffer, 7, mBufferInfo.size);

                // The codec config buffer is not an audio frame, so it is not sent.
                if (mEncodeDataCallback != null && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    mEncodeDataCallback.encodedAACDataNotify(targetBuffer, targetBuffer.length);
                }

                // The buffer goes back to the codec after its bytes are copied, so the callback's
                // array stays valid.
                mEncoder.releaseOutputBuffer(outputIndex, false);
                outputIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
