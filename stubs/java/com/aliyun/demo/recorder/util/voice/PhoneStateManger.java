/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls. Tells its listener when a phone call
 * rings, is taken or ends, from the platform's telephony service.
 */
package com.aliyun.demo.recorder.util.voice;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateManger {
    public interface OnPhoneStateChangeListener {
        void stateIdel();

        void stateOff();

        void stateRinging();
    }

    private final TelephonyManager telephonyManager;
    private OnPhoneStateChangeListener listener;
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (listener == null) {
                return;
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                listener.stateIdel();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                listener.stateOff();
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                listener.stateRinging();
            }
        }
    };

    public PhoneStateManger(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void setOnPhoneStateChangeListener(OnPhoneStateChangeListener listener) {
        this.listener = listener;
    }

    public void registPhoneStateListener() {
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException ignored) {
            // Without the phone state permission no calls are heard of.
        }
    }

    public void unRegistPhoneStateListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
