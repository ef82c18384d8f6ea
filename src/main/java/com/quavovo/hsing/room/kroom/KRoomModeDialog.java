/*
 * Shows a bottom dialog for choosing a room mode and opening mode-related settings. Mode items sit
 * on three pages (freedom, PK and amusement) in a ViewPager with tab titles, and a three-column
 * grid of setting entries sits below them. The lifecycle drives setup in order: onAttach stores
 * the context, onCreateView binds the views, and onActivityCreated runs init, which reads the
 * starting mode from the arguments, builds the pages, highlights the current mode and fills the
 * settings. A mode click either opens the melee settings dialog or reports the new mode to the
 * listener and dismisses; a setting click opens a screen or dialog chosen by its type.
 */
package com.quavovo.hsing.room.kroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.KRoomMRCharmSettingActivity;
import com.quavovo.hsing.activity.KRoomMRGroupSettingActivity;
import com.quavovo.hsing.adapter.PagerViewAdapter;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.room.kroom.adapter.SettingAdapter;
import com.quavovo.hsing.room.kroom.bean.MRSettingBean;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import JNI.pack.RoomRouter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Receives clicks from each mode page and from the settings grid. The mode field is the single
 * source for which item is highlighted and which settings are listed.
 */
public class KRoomModeDialog extends BasicFragment implements KRoomModeView.ModeAdapter.ModeClickListener, SettingAdapter.SettingSelectListener {
    private final static String TAG = KRoomModeDialog.class.getSimpleName();

    @BindView(R.id.indicator)
    MagicIndicator mIndicator;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Tab titles in page order, built only once and kept across view recreation. Their order must
     * match the order of pages so that tab i selects page i.
     */
    private List<String> modeTitles;

    /**
     * Order matters: the pages and the settings adapter must exist before refreshModeSelection and
     * buildSettings run, because both call refresh or notifyDataSetChanged on them.
     */
    private void init() {
        readArguments();
        setupIndicator();
        setupModeLists();
        setupRadioSettings();

        // 选择当前模式
        refreshModeSelection(mode);
        buildSettings();
    }

    /**
     * With no arguments, mode keeps its current value, which is 0 on a new instance. A missing key
     * in a present Bundle also reads as 0.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.mode = args.getInt(KEY_KROOM_MODE);
        }
    }

    /**
     * The navigator adapter reads modeTitles lazily, so getCount returns 0 if the titles are ever
     * absent rather than failing.
     */
    private void setupIndicator() {
        if (modeTitles == null) {
            modeTitles = new ArrayList<>();
            modeTitles.add(ResourceHelper.getInstance().getString(R.string.kroom_freedom));
            modeTitles.add(ResourceHelper.getInstance().getString(R.string.kroom_pk_mode));
            modeTitles.add(ResourceHelper.getInstance().getString(R.string.kroom_amusement));
        }

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return modeTitles == null ? 0 : modeTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(modeTitles.get(index));
                simplePagerTitleView.setGravity(Gravity.CENTER);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setNormalColor(Color.parseColor("#3B3B3B"));
                simplePagerTitleView.setSelectedColor(HSingApplication.getAppColor(R.color.color_fc3a3a));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);

                // Tapping a title only moves the pager; the indicator follows through the binding
                // made at the end of this method.
                simplePagerTitleView.setOnClickListener(v -> {
                    mViewPager.setCurrentItem(index);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(ScreenUtil.dpToPx(14.4f));
                indicator.setColors(HSingApplication.getAppColor(R.color.color_fc3a3a));
                indicator.setRoundRadius(ScreenUtil.dpToPx(2));

                return indicator;
            }
        });

        commonNavigator.setAdjustMode(true);
        mIndicator.setNavigator(commonNavigator);
        // Links the indicator and the pager in both directions: swipes update the tab highlight,
        // and tab taps move the pager through the listener above.
        ViewPagerHelper.bind(mIndicator, mViewPager);

    }

    @BindView(R.id.line)
    View mLine;

    @BindView(R.id.rv_radio_setting)
    RecyclerView mRvRadioSetting;
    private SettingAdapter radioAdapter;
    /**
     * Current mode id. It matches ModeItem.mode values such as 0 for the freedom mic item and 7
     * for the melee item, and it picks which settings buildSettings lists.
     */
    private int mode;
    private ModeSelectedListener listener;
    /**
     * Set in onAttach and used to build every view and intent, so it is only valid after the
     * fragment is attached.
     */
    private Context context;

    /**
     * Three columns fit the three entries of the normal settings set on one row; the melee set has
     * two entries and leaves one cell empty.
     */
    private void setupRadioSettings() {
        mLine.setVisibility(View.VISIBLE);
        mRvRadioSetting.setVisibility(View.VISIBLE);
        mRvRadioSetting.setLayoutManager(new GridLayoutManager(context, 3));
        // buildSettings later clears and refills settings and then notifies this adapter, so the
        // grid shows whatever that list holds after the refill.
        radioAdapter = new SettingAdapter(context, settings);
        radioAdapter.setListener(this);
        mRvRadioSetting.setAdapter(radioAdapter);
        mRvRadioSetting.setHasFixedSize(true);
    }

    /**
     * One list per page. KRoomModeView.setDatas copies references to these same ModeItem objects,
     * so flipping selected here shows on screen after refresh.
     */
    private List<KRoomModeView.ModeItem> freedomModes = new ArrayList<>();
    private List<KRoomModeView.ModeItem> pkModes = new ArrayList<>();
    private List<KRoomModeView.ModeItem> amusementModes = new ArrayList<>();
    private KRoomModeView freedomView;
    private KRoomModeView pkView;
    private KRoomModeView amusementView;
    /**
     * Page views are built once and reused across view recreation; pagerAdapter wraps this same
     * list.
     */
    private ArrayList<View> pages;
    private PagerViewAdapter<View> pagerAdapter;

    /**
     * Rebuilds every item on each call so that config and room flags are read fresh, while the
     * three page views and the adapter are only created the first time.
     */
    private void setupModeLists() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        freedomModes.clear();
        freedomModes.add(new KRoomModeView.ModeItem(0,
                HSingApplication.getAppString(R.string.kroom_mode_freedom_mic),
                R.drawable.kroom_mode_freedom_mic_icon, false));
        freedomModes.add(new KRoomModeView.ModeItem(5,
                HSingApplication.getAppString(R.string.gift_challenge),
                R.drawable.kroom_mode_gift_challenge_icon, false));
        if (freedomView == null) {
            freedomView = new KRoomModeView(context);
            freedomView.setLayoutParams(params);
            freedomView.setCallback(this);
        }
        freedomView.setDatas(freedomModes);

        pkModes.clear();
        pkModes.add(new KRoomModeView.ModeItem(1,
                HSingApplication.getAppString(R.string.kroom_mode_1v1_pk),
                R.drawable.kroom_mode_1v1_pk_icon, false));
        pkModes.add(new KRoomModeView.ModeItem(3,
                HSingApplication.getAppString(R.string.kroom_mode_arena_pk),
                R.drawable.kroom_mode_arena_pk_icon, false));
        // The family PK item (id 2) is added only when the app config enables room PK, so the PK
        // page holds two or three items.
        if (ReportUtil.getConfig().roomPk) {
            pkModes.add(new KRoomModeView.ModeItem(2,
                    HSingApplication.getAppString(R.string.kroom_mode_family_pk),
                    R.drawable.kroom_mode_family_pk_icon, false));
        }
        if (pkView == null) {
            pkView = new KRoomModeView(context);
            pkView.setLayoutParams(params);
            pkView.setCallback(this);
        }
        pkView.setDatas(pkModes);

        amusementModes.clear();
        amusementModes.add(new KRoomModeView.ModeItem(4,
                HSingApplication.getAppString(R.string.kroom_mode_talk_world),
                R.drawable.kroom_mode_talk_world_icon, false));
        // Without room info, neither the multi-KTV item (6) nor the melee item (7) is offered, and
        // the amusement page then shows only the talk item.
        KRoomInfo info = RoomRouter.getRoomInfo();
        if (info != null && info.getPropers().getRadio_ktv_opened() == 1) {
            amusementModes.add(new KRoomModeView.ModeItem(6,
                    HSingApplication.getAppString(R.string.kroom_mode_multi_ktv),
                    R.drawable.kroom_mode_multi_ktv_icon, false));
        }
        if (info != null && info.getPropers().getLess_win_more_opened() == 1) {
            amusementModes.add(
                    new KRoomModeView.ModeItem(
                            7,
                            HSingApplication.getAppString(R.string.kroom_mode_melee), //KRoom Mode name
                            R.drawable.kroom_mode_melee,
                            false
                    )
            );
        }
        if (amusementView == null) {
            amusementView = new KRoomModeView(context);
            amusementView.setLayoutParams(params);
            amusementView.setCallback(this);
        }
        amusementView.setDatas(amusementModes);

        if (pages == null) {
            pages = new ArrayList<>();
            pages.add(freedomView);
            pages.add(pkView);
            pages.add(amusementView);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new PagerViewAdapter<>(pages);
        }
        // A view that still has a parent cannot be added to another parent. When the pager is
        // recreated, the reused pages are first detached from the old pager so the new adapter can
        // attach them.
        for (View page : pages) {
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
        mViewPager.setAdapter(pagerAdapter);
    }


    /**
     * Argument key under which newInstance stores the starting mode and saveMode updates it.
     */
    private static final String KEY_KROOM_MODE = "kroom_mode";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment KRoomModeDialog.
     */
    public static KRoomModeDialog newInstance(int kRoomMode) {
        // The mode goes into the arguments rather than a field so that it survives fragment
        // recreation and is read by readArguments during init.
        KRoomModeDialog fragment = new KRoomModeDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_KROOM_MODE, kRoomMode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks exactly the items whose id equals mode; with the ids shown, which are unique across
     * pages, at most one item is selected. An id not in any list clears every mark. It needs the
     * three page views to exist, so it must run after setupModeLists.
     */
    private void refreshModeSelection(int mode) {
        for (int i = 0; i < freedomModes.size(); i++) {
            KRoomModeView.ModeItem mode1 = freedomModes.get(i);
            mode1.selected = (mode1.mode == mode);

        }
        for (int i = 0; i < pkModes.size(); i++) {
            KRoomModeView.ModeItem mode1 = pkModes.get(i);
            mode1.selected = (mode1.mode == mode);
        }
        for (int i = 0; i < amusementModes.size(); i++) {
            KRoomModeView.ModeItem mode1 = amusementModes.get(i);
            mode1.selected = (mode1.mode == mode);
        }

        freedomView.refresh();
        pkView.refresh();
        amusementView.refresh();
    }

    /**
     * Setting entries shown in the grid. The int passed first is the type that onSettingSelected
     * later switches on.
     */
    private List<MRSettingBean> settings = new ArrayList<>();

    /**
     * Example: mode 7 yields types 3 (game settings) and 4 (rules); any other mode, including 0,
     * yields types 0 (charm), 1 (group PK) and 2 (vote). It notifies radioAdapter, so
     * setupRadioSettings must have run first.
     */
    private void buildSettings() {
        settings.clear();
        if (mode == 7) {
            settings.add(new MRSettingBean(3, R.drawable.setting_charm_icon, HSingApplication.getAppString(R.string.game_settings)));
            settings.add(new MRSettingBean(4, R.drawable.melee_rule_icon, HSingApplication.getAppString(R.string.game_settings_rule)));
        } else {
            settings.add(new MRSettingBean(0, R.drawable.setting_charm_icon, HSingApplication.getAppString(R.string.setting_charm)));
            settings.add(new MRSettingBean(1, R.drawable.setting_pk_icon, HSingApplication.getAppString(R.string.setting_group_pk)));
            settings.add(new MRSettingBean(2, R.drawable.setting_vote_icon, HSingApplication.getAppString(R.string.setting_vote)));
        }
        radioAdapter.notifyDataSetChanged();
    }

    /**
     * Reapplies both the highlight and the settings set after mode changes.
     */
    private void updateModes() {
        refreshModeSelection(mode);
        buildSettings();
        radioAdapter.notifyDataSetChanged();
    }

    /**
     * Created on first use and reused, so later opens show the same instance.
     */
    private MeleeSettingsDialog meleeSettingsDialog;

    /**
     * Uses the child fragment manager, so the melee dialog is tied to this fragment.
     */
    private void showMeleeSettings() {
        if (meleeSettingsDialog == null) {
            meleeSettingsDialog = MeleeSettingsDialog.Companion.newInstance();
        }
        meleeSettingsDialog.show(getChildFragmentManager(), "MeleeSettingsDialog");
    }

    /**
     * Updates only the stored arguments and leaves the live mode field unchanged. The new value
     * takes effect the next time init reads the arguments, and nothing happens if no arguments
     * were set.
     */
    public void saveMode(int kRoomMode) {
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(KEY_KROOM_MODE, kRoomMode);
        }
    }

    private Unbinder unbinder;

    /**
     * Changes the highlight and settings while the dialog is showing. It needs the views built by
     * init, because refreshModeSelection calls refresh on them.
     */
    public void selectMode(int mode) {
        this.mode = mode;
        updateModes();
    }

    public void setListener(ModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All setup runs here, after the view is bound in onCreateView and the context is set in
        // onAttach.
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and applies the dialog theme before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_layout_kroom_mode, container, false);
        // Fills the four @BindView fields; onDestroyView clears them again.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view references so the destroyed view hierarchy is not held. The page
        // views and lists stay and are reused by the next init.
        super.onDestroyView();
        mIndicator = null;
        mViewPager = null;
        mLine = null;
        mRvRadioSetting = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Window changes are possible only once the dialog and its window exist; otherwise it
        // returns early and leaves the defaults.
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }
        WindowManager.LayoutParams wnd = window.getAttributes();
        // Dims the content behind to 20 percent.
        wnd.dimAmount = 0.2f;
        wnd.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        // Returns without applying any of the attribute changes above if the activity is gone.
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full width, height fitted to content, anchored to the bottom of the screen.
        wnd.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wnd.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wnd);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onModeClick(KRoomModeView.ModeItem mode) {
        // Re-clicking the current mode does nothing, except for modes 5 and 7, which go on.
        // Example: mode 0 clicked while mode is 0 returns at once; mode 5 clicked while mode is 5
        // notifies the listener again and dismisses.
        if (this.mode == mode.mode
                && this.mode != 5
                && this.mode != 7) {
            return;
        }
        // The melee item only opens its settings dialog. It does not change mode, notify the
        // listener or dismiss, so the choice is left to that dialog.
        if (mode.mode == 7) {
            showMeleeSettings();
        } else {
            this.mode = mode.mode;
            if (listener != null) {
                listener.onModeSelected(this.mode);
            }
            updateModes();
            dismiss();
        }
    }

    // SettingSelectListener
    @Override
    public void onSettingSelected(int settingType) {
        // Types 0, 1, 2 and 4 start an activity and then dismiss. Type 3 opens the melee dialog on
        // top and keeps this dialog open. Any other value does nothing.
        if (settingType == 0) {
            Intent intent = new Intent(context, KRoomMRCharmSettingActivity.class);
            ActivityLauncher.startActivity(context, intent);
            dismiss();
        } else if (settingType == 1) {
            Intent intent = new Intent(context, KRoomMRGroupSettingActivity.class);
            ActivityLauncher.startActivity(context, intent);
            dismiss();
        } else if (settingType == 2) {
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", UrlConfig.voteUrl);
            // This extra is set for the vote page only; the rules page of type 4 omits it.
            intent.putExtra("extra_menu_type", 2);
            ActivityLauncher.startActivity(context, intent);
            dismiss();
        } else if (settingType == 3) {
            showMeleeSettings();
        } else if (settingType == 4) {
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", UrlConfig.lessWinMoreUrl);
            ActivityLauncher.startActivity(context, intent);
            dismiss();
        }
    }

    /**
     * Implemented by the host to receive the chosen mode id. It is not called for the melee item.
     */
    public interface ModeSelectedListener {
        void onModeSelected(int mode);
    }
}
