/*
 * Plays raw PCM by streaming it into an AudioTrack. The track uses the sample rate, channel
 * config, format and session id fixed at construction. init frees any earlier track, then builds
 * and starts a new one; playAudioTrack writes into it, and release stops and frees it. Before
 * init, after release, or when init failed, writes are dropped.
 */
package com.quanenix.coder;

import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private AudioTrack mAudioTrack;
    private final int mFrequency; // 音频采样率
    private final int mChannel; // 音频声道配置
    private final int mSampBit; // 音频格式, 采样精度
    private final int mSessionId;

    public AudioPlayer(int frequency, int channel, int sampbit, int sessionId)
    {
        this.mFrequency = frequency;
        this.mChannel = channel;
        this.mSampBit = sampbit;
        this.mSessionId = sessionId;
    }

    public void init(boolean telebox)
    {
        release();
        // telebox true picks the music stream; false picks the voice-call stream.
        int mStreamType = telebox ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        try {
            // The platform minimum buffer for these three settings.
            int bufsize = getMinBufferSize();
            mAudioTrack = new AudioTrack(mStreamType, mFrequency, mChannel, mSampBit, bufsize, AudioTrack.MODE_STREAM, mSessionId);
            mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playAudioTrack(byte[] pcm, int offset, int length) {
        try {
            // A null or empty array returns at once; offset and length are passed on as given.
            if(pcm == null || pcm.length == 0){
                return;
            }
            if (mAudioTrack != null) {
                mAudioTrack.write(pcm, offset, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
    }
}
