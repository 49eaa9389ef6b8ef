// Stand-in for Mob SMSSDK: no SMS is sent. getVerificationCode issues a code per phone (read it with sentCode); only that code verifies in submitVerificationCode.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final HashMap<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    /**
     * The context, key and secret are ignored here, while SMSSDK uses them to set the app up for
     * its requests.
     */
    public static void initSDK(android.content.Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        synchronized (SMSSDK.class) {
            codes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
        }
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (SMSSDK.class) {
            sent = codes.get(phone);
        }
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"wrong verification code\"}"));
        }
    }

    /** The code last issued to this phone: what the SMS would have carried. */
    public static synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    private static void afterEvent(int event, int result, Object data) {
        ArrayList<EventHandler> current;
        synchronized (SMSSDK.class) {
            current = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : current) {
            handler.afterEvent(event, result, data);
        }
    }
}
