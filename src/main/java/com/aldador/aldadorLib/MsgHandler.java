package com.aldador.aldadorLib;

import android.os.Message;

/**
 * MessageHandler that also takes a MessageListener, and sends two ints (arg1, arg2) from any
 * thread to be handled on the main thread.
 */
public class MsgHandler extends MessageHandler {
    public interface MessageListener {
        void onMessage(Message msg);
    }

    public MsgHandler(Callback callback) {
        super(callback);
    }

    public MsgHandler(MessageListener listener) {
        super(listener == null ? null : listener::onMessage);
    }

    public void sendMsg(int arg1, int arg2) {
        sendMessage(obtainMessage(0, arg1, arg2));
    }

    public void sendMessage(int arg1, int arg2) {
        sendMsg(arg1, arg2);
    }

    public void post(int arg1, int arg2) {
        sendMsg(arg1, arg2);
    }
}
