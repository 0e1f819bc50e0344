/*
 * Plain stand-in for the unserved MobTech SMS verification SDK (cn.smssdk): hears how each
 * SMSSDK request ended, on the SDK's worker thread.
 */
package cn.smssdk;

public class EventHandler {
    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE, EVENT_GET_VOICE_VERIFICATION_CODE or
     *               EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable as data
     * @param data   on completion, a HashMap with the request's "country" and "phone"
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
