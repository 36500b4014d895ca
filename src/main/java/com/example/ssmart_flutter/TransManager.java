/*
 * Holds one process-wide listener that supplies the MainActivity. getMain returns null until
 * setListener is called, and each setListener call replaces the earlier listener.
 */
package com.example.ssmart_flutter;

public class TransManager {
    private final static TransManager singleton = new TransManager();

    private TransManager() {
    }

    public interface TransListener {
        MainActivity trans_getMain();
    }

    public static TransManager share() {
        return singleton;
    }

    public void setListener(TransListener listener) {
        mListener = listener;
    }

    public MainActivity getMain() {
        if (mListener != null)
            return mListener.trans_getMain();
        return null;
    }

    private TransListener mListener;

}
