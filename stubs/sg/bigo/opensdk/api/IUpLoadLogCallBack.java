// Stand-in for the RTC open SDK's (sg.bigo.opensdk) result of a log upload (0 is success).
package sg.bigo.opensdk.api;

public interface IUpLoadLogCallBack {
    void onCompletion(int code);
}
