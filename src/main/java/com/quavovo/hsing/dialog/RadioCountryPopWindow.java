/*
 * A small popup that shows the current user's country flag and whether the host's location is
 * shown or hidden, and closes itself five seconds after being shown. The constructor fixes its
 * size at 259×153 dp with no dim background. It loads the flag from the country matching the
 * user's zone code, and sets the explanatory tip text. setHidden switches the eye icon and status
 * text between the two states.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

/**
 * 台主位置显示状态pop
 */

public class RadioCountryPopWindow extends BasePopupWindow {
    private ImageView flagIv;
    private ImageView eyeIv;
    private TextView statusTv;
    private TextView tipTv;


    public RadioCountryPopWindow(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_kroom_radio_country, null));
        setWidth(ScreenUtil.dpToPx(259));
        setHeight(ScreenUtil.dpToPx(153));
        setAnimationStyle(R.style.Pop_enter);

        setDimBackground(false);

        initViews();
        initExtra();
    }

    private void initViews() {
        flagIv = (ImageView) getContentView().findViewById(R.id.flag_iv);
        // The flag comes from the user's own country zone code. When CountryManager finds no
        // matching country, the flag image is left empty.
        UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        Country country = CountryManager.getInstance().getCountryByCode(userInfo.countryZoneCode);
        if (country != null) {
            ImageLoader.getInstance().showUrl(flagIv, country.url);
        }

        eyeIv = (ImageView) getContentView().findViewById(R.id.eye_iv);
        statusTv = (TextView) getContentView().findViewById(R.id.status_tv);
        tipTv = (TextView) getContentView().findViewById(R.id.tip_tv);
        tipTv.setText(HSingApplication.getAppString(R.string.radio_owner_country_tip));
    }

    private void initExtra() {
    }

    /**
     * Both the eye drawable and the status string are chosen from the same flag, so they always
     * describe the same state.
     */
    public void setHidden(boolean hidden) {
        eyeIv.setBackgroundResource(hidden ? R.drawable.voice_more_pop_icon_off : R.drawable.voice_more_pop_icon_on);
        statusTv.setText(HSingApplication.getAppString(hidden ? R.string.radio_owner_country_hidden : R.string.radio_owner_country_showed));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The main-thread handler closes the popup 5000 ms after each showAtLocation call. Every
        // call posts its own delayed dismiss.
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RadioCountryPopWindow.this.dismiss();
            }
        }, 5000);
    }
}
