package com.quanenix.coder;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioConfigTest {
    /** Packs {bits, value} fields, most significant first, into bytes. */
    private static byte[] pack(int n, long[][] fields) {
        long v = 0;
        for (long[] f : fields) v = v << f[0] | f[1];
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> 8 * (n - 1 - i));
        return b;
    }

    /** sync, MPEG-4, layer 0, no CRC, LC-1, 16 kHz, private, mono, 4 flags, length, fullness 0x7FF, 1 block */
    private static byte[] adts(int len) {
        return pack(7, new long[][]{{12, 0xFFF}, {1, 0}, {2, 0}, {1, 1}, {2, 1}, {4, 8}, {1, 0}, {3, 1},
                {4, 0}, {13, len}, {11, 0x7FF}, {2, 0}});
    }

    @Test public void adtsHeader() {
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x60, 64, 37, (byte) 159, (byte) 0xFC}, adts(300));
        for (int len : new int[]{300, 2048, 5000, 8191}) {
            byte[] p = new byte[len];
            AudioConfig.addADTStoPacket(p, len);
            assertArrayEquals("len " + len, adts(len), Arrays.copyOf(p, 7));
        }
    }

    @Test public void csd0FromTables() {
        // {rate, index, channels of the table}; csd-0: 5-bit type (LC 2), index, 4-bit channels, 000
        int[][] tables = {{44100, 4, 1}, {16000, 8, 2}, {8000, 11, 2}};
        for (int[] t : tables) {
            byte[] want = pack(2, new long[][]{{5, 2}, {4, t[1]}, {4, t[2]}, {3, 0}});
            assertEquals("rate " + t[0], ByteBuffer.wrap(want), AudioConfig.getCsd0Buffer(t[0]));
        }
        assertNull(AudioConfig.getCsd0Buffer(22050));
    }
}
