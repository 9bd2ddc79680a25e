/*
 * Turns telephony call-state callbacks into BGService state. Ringing and off-hook both call
 * BGService.resetState() before setting callInProgress to true, and idle sets it back to false.
 * Other state codes change nothing, and the stored context is not read.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {
    private Context context;
    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                BGService.resetState();
                BGService.callInProgress = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                BGService.resetState();
                BGService.callInProgress = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                BGService.callInProgress = false;
                break;
            default:
                break;
        }
    }
}
