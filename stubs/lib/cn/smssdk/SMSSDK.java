/*
 * Stand-in for Mob's SMSSDK. No SMS is sent: getVerificationCode reports the request as complete
 * (EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, data Boolean.FALSE, i.e. "code sent by SMS") to every
 * registered handler, on a background thread as the real SDK does. The code itself is checked by the
 * replacement server at registration.
 */
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();

    private SMSSDK() {
    }

    /**
     * Does nothing in this stub. The real SDK records the app key and secret here.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            if (!sHandlers.contains(handler)) {
                sHandlers.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.remove(handler);
        }
    }

    /** Test hook: forgets every handler. */
    public static void unregisterAllEventHandler() {
        synchronized (sHandlers) {
            sHandlers.clear();
        }
    }

    public static void getVerificationCode(String country, String phone) {
        final List<EventHandler> handlers;
        synchronized (sHandlers) {
            handlers = new ArrayList<EventHandler>(sHandlers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : handlers) {
                    h.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
                }
            }
        }, "SMSSDK").start();
    }
}
