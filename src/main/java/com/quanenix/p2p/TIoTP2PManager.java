/*
 * Keeps one TIoTP2PClient per udid behind a lazily created singleton. gatWith returns the client
 * whose udid equals the argument, or else creates, registers and returns a new one. delWith
 * removes the first match. Removal only drops the client from the list and does not stop its
 * connection or threads.
 */
package com.quanenix.p2p;

import android.util.Log;

import java.util.ArrayList;

public class TIoTP2PManager {
    private static final String TAG = "TIoTP2PManager";
    private ArrayList<TIoTP2PClient> clientList = new ArrayList<>();
    private static TIoTP2PManager mInstance = null;

    /**
     * 单例管理者
     */
    public static TIoTP2PManager share() {
        if (mInstance == null) {
            mInstance = new TIoTP2PManager();
        }
        return mInstance;
    }

    public TIoTP2PClient gatWith(String udid) {
        //遍历存在
        for (int i = 0; i < clientList.size(); i++) {
            TIoTP2PClient client = clientList.get(i);
            if (client.udid.equals(udid))
                return client;
        }
        //创建新对象
        TIoTP2PClient client = new TIoTP2PClient();
        client.udid = udid;
        //加入队列
        boolean isAdd = clientList.add(client);
        if(!isAdd)
            Log.e(TAG, "clientList.add error");
        return client;
    }

    public void delWith(String udid) {
        //遍历存在
        for (int i = 0; i < clientList.size(); i++) {
            TIoTP2PClient client = clientList.get(i);
            if (client.udid.equals(udid)) {
                boolean isRemove = clientList.remove(client);
                if(!isRemove)
                    Log.e(TAG, "clientList.remove error");
                break;
            }
        }
    }
}
