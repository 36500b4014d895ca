/*
 * Holds the shared audio settings for capture, playback and AAC decoding, and builds AAC framing
 * bytes from them. addADTStoPacket writes a 7-byte ADTS header at the start of one frame.
 * getCsd0Buffer turns the header bytes stored for a sample rate into the 2-byte decoder config
 * that MediaCodec reads as csd-0.
 */
package com.quanenix.coder;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioConfig {


    public static final int  MEDIA_CODEC_AUDIO_AAC = 1;
    public static final int  MEDIA_CODEC_AUDIO_PCM = 2;


    public static final int  KEY_SAMPLE_RATE = 16000;
    public static final int  KEY_CHANNEL_COUNT = 1;
    public static final int  KEY_BIT_RATE = 48000;
    public static String MIME_TYPE = "audio/mp4a-latm";

    public static final short   CODEC_ID = MEDIA_CODEC_AUDIO_AAC;


    public static final int     AUDIO_VOICE_MODE = CODEC_ID;
    public static final int     AAC_ADTS_VALUE = 1;


    /**通过CSD-0文件: aac aot(profile) | 音频采样率编码值 | 通道数 */
    //AAC-eld = 39, AAC = 2,AAC-LC=2,AAC_ELD=39,AAC-HE=5
    public static int KEY_AAC_PROFILE = 2; //2 AAC

    public static int KEY_FREQ_INDEX = 8; // 16KHz

    public static int            FRAME_BUFFER_SIZE = 320;
        public static int        AUDIO_FORMAT      = AudioFormat.ENCODING_PCM_16BIT;
        public static int        CHANNEL_IN_MODE   = AudioFormat.CHANNEL_IN_MONO;//16
        public static int        CHANNEL_OUT_MODE  = AudioFormat.CHANNEL_OUT_MONO;//4
        public static int        AUDIO_SOURCE      = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

        public static int       AEC_DELAY_TIME       = 10;

    private final static byte[] FOR44100HEADER = new byte[]{(byte) 0xFF, (byte) 0xF9, (byte) 0x50,
            (byte) 0x40};
    private final static byte[] FOR8000HEADER = new byte[]{(byte) 0xFF, (byte) 0xF9, (byte) 0x6C,
            (byte) 0xB0};
    private final static byte[] FOR16000HEADER = new byte[]{(byte) 0xFF, (byte) 0xF9, (byte) 0x60,
            (byte) 0xB0};


    /**
     * packet needs room for at least 7 bytes. packetLen is the frame length the header records,
     * split over 13 bits: the high 2 in byte 3, the next 8 in byte 4, the low 3 at the top of byte
     * 5. With profile 2 and index 8, byte 2 is (1 << 6) + (8 << 2) = 96. For packetLen 300, bytes
     * 3 to 5 are 64, 37 and 159. Lengths of 8192 or more spill into the other bits of byte 3.
     */
    public static void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = KEY_AAC_PROFILE;  // AAC LC
        int freqIdx = KEY_FREQ_INDEX;  // 16KHz

        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + 0);
        packet[3] = (byte) (64 + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;

    }

    public static ByteBuffer getCsd0Buffer(int mSampleRate){

        byte[] tmpHeader;
        // Any rate other than 44100, 8000 and 16000 yields null, so callers must check the result.
        switch (mSampleRate){
            case 44100:
                tmpHeader = FOR44100HEADER;
                break;
            case 8000:
                tmpHeader = FOR8000HEADER;
                break;
            case 16000:
                tmpHeader = FOR16000HEADER;
                break;
            default:
                tmpHeader = null;
                break;
        }

        if(tmpHeader == null){
            return null ;
        }

        byte aotWithSamplerate , sampleWithChannel;
        // Reads header bit fields: profile from bits 7-6 of byte 2, sample-rate index from bits
        // 5-2, channel configuration from bit 0 of byte 2 and bits 7-6 of byte 3.
        int profile = (tmpHeader[2] & 0xc0) >> 6;
        int sampleRateIndex = (tmpHeader[2] & 0x3c) >> 2;
        int channelCount = ((tmpHeader[2] & 0x01) << 2) | ((tmpHeader[3] & 0xc0) >> 6);
        ByteBuffer ret =  ByteBuffer.allocate(2);
        // Repacks the fields: object type profile + 1 in the top 5 bits, the index split across
        // both bytes, and channels in bits 6-3 of the second byte. For example, profile 1, index 3
        // and channels 2 give bytes 17 and 144.
        aotWithSamplerate = (byte)((((profile + 0x01) << 3) | (sampleRateIndex  >> 1)) & 0xff);
        sampleWithChannel = (byte)((((sampleRateIndex << 7)  & 0xff) | (channelCount << 3)) & 0xff);
        // Absolute puts leave the position at 0, so both bytes stay readable to the consumer.
        ret.put(0,aotWithSamplerate);
        ret.put(1,sampleWithChannel);


        Log.i("AudioConfig", "=======profile == " + profile + " srate  " + sampleRateIndex+ " channel " + channelCount+" csd[0] = "  + ret.get(0)+" csd[1] = "  + ret.get(1));
        return ret;
    }


}
