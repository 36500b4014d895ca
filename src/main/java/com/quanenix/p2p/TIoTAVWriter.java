/*
 * Writes raw video and audio frames of a stream into two cache files under RecordTemp, and counts
 * frames and time to give an average frame rate. start picks file names from the current
 * milliseconds and opens both files. appendVideo drops frames until one has key equal to 1; there
 * it starts the clock and begins writing. Audio is written only after that point, so both files
 * start together. stop closes the files and records the end time. The mp4 path is only computed;
 * this class writes nothing to it.
 */
package com.quanenix.p2p;

import android.content.Context;

import com.fenlevex.p2p.FrameData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TIoTAVWriter {
    private Context _context;
    private String _videoPath;
    private String _audioPath;
    private String _exportPath;
    private FileOutputStream _vfp;
    private FileOutputStream _afp;
    private boolean _isAllow;
    private long _sTime;
    private long _eTime;
    private Integer _totalFrame;

    public TIoTAVWriter(Context context) {
        this._context = context;
    }

    /**
     * Frames divided by whole elapsed seconds. For example, 250 frames over 12500 ms give 12 s and
     * 250 / 12 = 20.8, returned as "20". Under one second, with no frames, or before stop sets the
     * end time, it returns "10".
     */
    public String fps() {
        long duration = (_eTime - _sTime) / 1000;
        if (duration > 0 && _totalFrame != null && _totalFrame > 0) {
            // 平均帧率
            return String.valueOf((int) ((double) _totalFrame / (double) duration));
        } else {
            return "10";
        }
    }

    public String dstPath() {
        return _exportPath;
    }

    public String vPath() {
        return _videoPath;
    }

    public String aPath() {
        return _audioPath;
    }

    public void start() {
        String tt = String.valueOf(System.currentTimeMillis());
        String path = _context.getCacheDir().getPath() + "/RecordTemp/";

        _videoPath = path + tt + "-video.h264";
        _audioPath = path + tt + "-audio.aac";
        _exportPath = path + tt + ".mp4";
        try {
            File videoCacheFile = new File(_videoPath);
            File audioCacheFile = new File(_audioPath);
            // A stream opens only when the file is newly created; if the file already exists, that
            // track stays null and is not written.
            if (!videoCacheFile.exists()) {
                videoCacheFile.getParentFile().mkdirs();
                if (videoCacheFile.createNewFile()) {
                    _vfp = new FileOutputStream(videoCacheFile, true);
                }
            }
            if (!audioCacheFile.exists()) {
                audioCacheFile.getParentFile().mkdirs();
                if (audioCacheFile.createNewFile()) {
                    _afp = new FileOutputStream(audioCacheFile, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reset so each new recording waits again for a key frame.
        _isAllow = false;
    }

    public void stop() {
        if (_vfp != null) {
            try {
                _vfp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _vfp = null;
        }
        if (_afp != null) {
            try {
                _afp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _afp = null;
        }
        _isAllow = false;
        _eTime = System.currentTimeMillis();
    }

    public void appendVideo(FrameData f) {

        if (_vfp != null) {
            if (!_isAllow && f.key == 1) { //等待I帧
                _isAllow = true;
                _sTime = System.currentTimeMillis();
                // The count restarts here; the key frame itself is counted below.
                _totalFrame = 0;
            }
        }

        if (_isAllow) {
            if (_vfp != null) {
                _totalFrame += 1;

                try {
                    _vfp.write(f.data);
                    _vfp.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void appendAudio(FrameData f) {
        if (_isAllow) {
            if (_afp != null) {
                try {
                    _afp.write(f.data);
                    _afp.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
