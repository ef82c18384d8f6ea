package com.quavovo.hsing.views.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.Locale;

/**
 * Popup that congratulates the user on a new singer title: the points earned and the title's
 * step from one number to the next. Tapping it closes it.
 */
public class SingerTitleUpgradePopup extends BasePopupWindow {
    private final TextView titleView;
    private final TextView stepView;
    private final TextView numView;

    public SingerTitleUpgradePopup(Context context) {
        super(context);
        setHeight(-1);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_singer_upgrade, null);
        titleView = (TextView) contentView.findViewById(R.id.singer_upgrade_title);
        stepView = (TextView) contentView.findViewById(R.id.singer_upgrade_step);
        numView = (TextView) contentView.findViewById(R.id.singer_upgrade_num);
        contentView.setOnClickListener(v -> dismiss());
        setContentView(contentView);
    }

    /** The heading of the popup. */
    protected int getTitleRes() {
        return R.string.singer_title_upgrade;
    }

    public void setUpgradeData(int num, int from, int to) {
        titleView.setText(ResourceHelper.getInstance().getString(getTitleRes()));
        stepView.setText(String.format(Locale.US, "%d \u2192 %d", from, to));
        numView.setText(String.format(Locale.US, "+%d", num));
    }
}
