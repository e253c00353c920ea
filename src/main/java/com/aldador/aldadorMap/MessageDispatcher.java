/*
 * Runs VoidCallback instances on the main thread by posting them as type 1 messages to a shared
 * static Handler. initHandler must be called from the main thread first. Until then postResult
 * returns false and the callback never runs.
 */
package com.aldador.aldadorMap;

import android.os.Handler;
import android.os.Message;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.VoidCallback;

public abstract class MessageDispatcher {
    public static Handler handler = null;

    public static boolean postResult(VoidCallback callback)
    {
        if (handler == null) return false;

        Message msg = Message.obtain();
        msg.obj = callback;
        msg.what = 1;

        return handler.sendMessage(msg);
    }

    public static void initHandler()
    {
        if (!AppUtil.isOnMainThread()) return;
        // The no-argument Handler binds to the Looper of the calling thread, and the thread check
        // above makes that the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                Object obj = msg.obj;
                if (null == obj) return;

                if (msg.what == 1)
                {
                    VoidCallback callback = DataUtils.castObject(obj, VoidCallback.class);
                    if (null == callback) return;
                    callback.invoke();
                }
            }
        };
    }
}
