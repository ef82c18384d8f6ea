/*
 * Keeps one shared dispatcher that parses login JSON messages and passes the type and reason to
 * registered LoginResultListener objects. Only method 1 is acted on. A type-2, reason-1 result
 * ends the session before listeners run, and a type-0 result sends a login_fail report after they
 * have run.
 */
package com.quavovo.hsing.event;

import JNI.pack.ProtoInterface;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEventDispatcher {

    private ConcurrentLinkedQueue<LoginResultListener> listeners = new ConcurrentLinkedQueue<>();

    private static LoginEventDispatcher INSTANCE = new LoginEventDispatcher();

    private LoginEventDispatcher() {
    }

    public static LoginEventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * The kick-out happens before listeners are called, so they see the session already ended. The
     * failure report is sent only after all listeners return.
     */
    public void dispatchLoginResult(int type,int reason) {
        if (type == 2 &&reason==1) {
            LogUtil.logError("LoginEventDispatcher","kicked !");
            SessionUtils.kickOut();
        }
        for (LoginResultListener listener:listeners) {
            if (listener!=null) {
                listener.onLoginResult(type,reason);
            }
        }
        if (type == 0 ) {
            // The report text is the localized failure string, then the reason, the application's
            // login type and ProtoInterface's login fail count.
            ReportUtil.reportType("login_fail",ResourceHelper.getInstance().getString(R.string.login_fail)+reason+" :loginType="+ HSingApplication.getInstance().loginType+" :count="+ProtoInterface.getInstance().getLoginFailCount());
        }
    }

    public void onLoginMessage(JSONObject json) {
        try {
            // All three keys are read before the method is checked, so a message missing reason or
            // sub_type is dropped with a printed stack trace.
            int method = json.getInt("method");
            int type = json.getInt("sub_type");
            int reason = json.getInt("reason");
            switch (method) {
                case 1:
                    dispatchLoginResult(type,reason);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeListener(LoginResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same rule as the other dispatchers: null is ignored and a duplicate registration is moved to
     * the end.
     */
    public void addListener(LoginResultListener listener) {
        if (listener == null)
            return;
        listeners.remove(listener);
        listeners.add(listener);
    }
}
