/*
 * Lets the user pick the app language from a grid of radio-button cards, and on confirm applies
 * and stores the choice. Factory.create builds the language list for the current build flavor and
 * constructs the dialog, which inflates one card per language. It then calls selectLang to
 * pre-check the language whose display name matches. Card clicks check a button through the Lang
 * tag shared by card and button. Confirm reads the checked tag and, when it differs from the
 * pre-selected Lang, uploads the code, updates the room property inside a room, saves it, switches
 * the locale and posts an event.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.UpdateBaseInfoTask;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Lang;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.RadioButtonGroup;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 选择语种弹窗
 */
public final class SelectLangDialog extends CountdownDialog implements View.OnClickListener {

    private final Activity activity;
    private final ArrayList<Lang> langs;
    private final View contentView;
    /**
     * Keeps a single radio button checked. Each button carries its Lang as a tag, which checkByTag
     * and getCheckedTag work through.
     */
    private final RadioButtonGroup langSelector;
    /**
     * The Lang pre-checked by selectLang, or null when nothing matched. onClick compares it by
     * reference with the checked tag. This works because both come from the same langs list.
     */
    private Object selectedLang;

    private TextView confirmTv;

    /**
     * Shared Factory instance. Its no-argument constructor is private, so the marker-taking one is
     * the only public way to build a Factory.
     */
    public static final Factory factory=new Factory(null);



    public SelectLangDialog(Activity mActivity, ArrayList<Lang> mLangs) {
        super(mActivity, R.style.dialog);
        this.activity=mActivity;
        this.langs =mLangs;
        View view=getLayoutInflater().inflate(R.layout.dialog_select_lang, null);
        // Each checkExpressionValueIsNotNull throws if its value is null. A layout missing one of
        // these ids therefore fails here, during construction.
        Intrinsics.checkExpressionValueIsNotNull(view,"layoutInflater.inflate(R\u2026dialog_select_lang, null)");
        this.contentView=view;
        View IneeditextView=this.contentView.findViewById(R.id.confirm_tv);
        Intrinsics.checkExpressionValueIsNotNull(IneeditextView,"mView.findViewById(R.id.confirm_tv)");
        this.confirmTv= (TextView) IneeditextView;
        langSelector=new RadioButtonGroup();
        BackgroundBuilder create = BackgroundBuilder.factory.create(this.contentView);
        create.setSolidStroke(HSingApplication.getColorById(R.color.color_fafafa), ScreenUtil.dpToPxFloat(14), 0, 0);
        View findView_tv1=contentView.findViewById(R.id.tip_tv1);
        Intrinsics.checkExpressionValueIsNotNull(findView_tv1,"mView.findViewById<TextView>(R.id.tip_tv1)");
        ((TextView) findView_tv1).setText(HSingApplication.getStringById(R.string.select_lang_tip1));
        View tip_tv2Text=this.contentView.findViewById(R.id.tip_tv2);
        Intrinsics.checkExpressionValueIsNotNull(tip_tv2Text,"mView.findViewById<TextView>(R.id.tip_tv2)");
        ((TextView) tip_tv2Text).setText(HSingApplication.getStringById(R.string.select_lang_tip2));
        // The confirm button starts with the gradient background. selectLang may swap it for a
        // grey one when there is no current language.
        BackgroundBuilder.factory.create(this.confirmTv).setBackground(new int[]{HSingApplication.getColorById(R.color.zhuti_jianbian_start),
                HSingApplication.getColorById(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(19), 0, 0);
        this.confirmTv.setText(HSingApplication.getStringById(R.string.confirm));
        confirmTv.setOnClickListener(this);
        View gridLayout=this.contentView.findViewById(R.id.gridlayout);
        Intrinsics.checkExpressionValueIsNotNull(gridLayout,"gridLayout");
        // Cards are added here, so langs must already be assigned above.
        populateLangs((GridLayout) gridLayout);
        View titleText=this.contentView.findViewById(R.id.title_tv);
        Intrinsics.checkExpressionValueIsNotNull(titleText,"mView.findViewById(R.id.title_tv)");
        ((TextView) titleText).setText(HSingApplication.getStringById(R.string.select_lang));
    }

    /**
     * Inflates one card per Lang in list order and places them in the grid two per row.
     */
    private final void populateLangs(GridLayout layout) {
        int size = this.langs.size();

        for (int index = 0; index < size; index++) {
            Lang lang=this.langs.get(index);
            Intrinsics.checkExpressionValueIsNotNull(lang,"mLangs[index]");
            View langView = getLayoutInflater().inflate(R.layout.include_lang_item, layout, false);
            BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.factory;
            Intrinsics.checkExpressionValueIsNotNull(langView,"langView");
            factory.create(langView).setSolidStroke(HSingApplication.getColorById(R.color.pure_white), ScreenUtil.dpToPxFloat(6), 0, 0);
            // The card and its radio button get the same Lang tag. Clicking anywhere on the card
            // therefore lets onClick check the matching button with checkByTag.
            langView.setTag(lang);
            langView.setOnClickListener(this);
            View langText = langView.findViewById(R.id.lang_tv);
            Intrinsics.checkExpressionValueIsNotNull(langText,"langView.findViewById<TextView>(R.id.lang_tv)");
            ((TextView) langText).setText(lang.getLang());
            View langEnText=langView.findViewById(R.id.lang_en_tv);
            Intrinsics.checkExpressionValueIsNotNull(langEnText,"langView.findViewById<TextView>(R.id.lang_en_tv)");
            ((TextView)langEnText).setText(lang.getLangEn());
            RadioButton radioButton=(RadioButton)langView.findViewById(R.id.lang_rb);
            Intrinsics.checkExpressionValueIsNotNull(radioButton,"rb");
            radioButton.setTag(lang);
            this.langSelector.addButton(radioButton);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Each card is 134dp by 60dp. Two cards plus the 10dp gap take 278dp of the dialog's
            // 313dp width.
            layoutParams.width = ScreenUtil.dpToPx(134);
            layoutParams.height = ScreenUtil.dpToPx(60);
            // Odd indices form the second column and get a 10dp start gap. Indices from 2 on sit
            // below the first row and get a 10dp top gap. With four languages: index 0 has no
            // margin, index 1 a start margin only, index 2 a top margin only, and index 3 both.
            if (index % 2 != 0) {
                layoutParams.setMarginStart(ScreenUtil.dpToPx(10));
            }

            if (index >= 2) {
                layoutParams.topMargin = ScreenUtil.dpToPx(10);
            }

            layout.addView(langView, layoutParams);
        }
    }

    /**
     * Pre-checks the Lang whose display name (getLang, not the code) equals lang, and returns this
     * for chaining. A null or empty name greys the confirm button instead. A name with no match
     * leaves nothing checked and selectedLang null.
     */
    public final SelectLangDialog selectLang(String lang) {
        // Despite its name, empty is true when lang has text, so the first branch runs for a
        // non-empty name.
        boolean empty = lang != null && lang.length() != 0;
        if (!(empty == false)) {
            Iterator iterator = this.langs.iterator();
            Object element;
            // Linear search that stops at the first Lang with an equal display name. Reaching the
            // end returns without checking anything or setting selectedLang.
            do {
                if (!iterator.hasNext()) {
                    return this;
                }
                element = iterator.next();
            } while(!Intrinsics.areEqual(((Lang)element).getLang(), lang));
            this.selectedLang = (element);
            RadioButtonGroup selector = this.langSelector;
            Intrinsics.checkExpressionValueIsNotNull(element, "lang");
            selector.checkByTag(element);
        } else {
            BackgroundBuilder.factory.create(this.confirmTv).setSolidStroke(HSingApplication.getColorById(R.color.d8d8d8), ScreenUtil.dpToPxFloat(19), 0, 0);
        }

        return this;
    }

    /**
     * Handles both card taps and the confirm button. Every path reports the click to analytics
     * exactly once before leaving.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        // Any view other than confirm is a card. Check its button and restore the gradient, in
        // case selectLang greyed the confirm button.
        if (v.getId() != R.id.confirm_tv) {
            this.langSelector.checkByTag(v.getTag());
            BackgroundBuilder.factory.create(this.confirmTv).setBackground(new int[]{HSingApplication.getColorById(R.color.zhuti_jianbian_start),
                    HSingApplication.getColorById(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(19), 0, 0);
        } else {
            LocaleUtils.getCurrentLanguage();
            Object checkedLang = this.langSelector.getCheckedTag();
            // Confirming with nothing checked keeps the dialog open and changes nothing.
            if (checkedLang == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            dismiss();
            // Reference comparison: confirming the pre-selected language again only closes the
            // dialog, with no upload or locale switch.
            if (checkedLang == this.selectedLang) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            //转换成Lang类型并getCode()得到对应的语言Code,并上传
            String code = ((Lang)checkedLang).getCode();
            // Sends the new code to the server under the lang field.
            new UpdateBaseInfoTask(6, "lang", code, null).update();
            // A room id of 0 means the user is not in a room. Otherwise the user's own room
            // property is updated as well.
            if(KRoomHandler.getInstance().getRoomId()!=0){
                KRoomJNI.changeMyProper(RoomRouter.getMyUid(), "lang", code);
            }
            // Saves the code locally, clears the language guide flag, switches the locale, then
            // posts event 3902 so listeners can react.
            SettingsStore.getInstance().putString2("keu_using_lang", code);
            AppPrefs.getInstance3().putBoolean("key_guide_lang", false);
            LocaleUtils.setLanguage(code);

            EventBus.getInstance().post(new EventBus.EventMessage(3902));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWindow may return null, so each step below is guarded. Without a window nothing is
        // attached or sized.
        Window window = this.getWindow();
        if (window != null) {
            window.setContentView(this.contentView);
        }

        WindowManager.LayoutParams attributes;
        if (window != null) {
            attributes = window.getAttributes();
        } else {
            attributes = null;
        }
        if (attributes != null) {
            // Fixed at 313dp wide, as tall as its content, and centred on screen.
            attributes.width = ScreenUtil.dpToPx(313);
        }
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (attributes != null) {
            attributes.gravity = Gravity.CENTER;
        }

        if (window != null) {
            window.setAttributes(attributes);
        }

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the flavor's language list and a dialog over it, then pre-checks selectedLangName
         * by display name. A flavor that is neither India nor Gosing gets an empty list, so the
         * grid stays empty and selectLang finds no match.
         */
        public final SelectLangDialog create(Activity activity, String selectedLangName) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            ArrayList<Lang> langList = new ArrayList<>();
            if (BuildFlavor.isIndia()) {
                //印地语
                String langName = HSingApplication.getStringById(R.string.lang_hi);
                Intrinsics.checkExpressionValueIsNotNull(langName, "HSingApplication.getStringById(R.string.lang_hi)");
                String langEnName = HSingApplication.getStringById(R.string.lang_hi_en);
                Intrinsics.checkExpressionValueIsNotNull(langEnName, "HSingApplication.getStri\u2026ById(R.string.lang_hi_en)");
                // Each Lang holds the native name, the English name and the code. The code is what
                // onClick uploads and applies.
                langList.add(new Lang(langName, langEnName, "hi"));
                //英语
                langName = HSingApplication.getStringById(R.string.lang_en);
                Intrinsics.checkExpressionValueIsNotNull(langName, "HSingApplication.getStringById(R.string.lang_en)");
                // English uses the same string for both names, so its card shows that name twice.
                langEnName = HSingApplication.getStringById(R.string.lang_en);
                Intrinsics.checkExpressionValueIsNotNull(langEnName, "HSingApplication.getStringById(R.string.lang_en)");
                langList.add(new Lang(langName, langEnName, "en"));
                //孟加拉语
                langName = HSingApplication.getStringById(R.string.lang_bn);
                Intrinsics.checkExpressionValueIsNotNull(langName, "HSingApplication.getStringById(R.string.lang_bn)");
                langEnName = HSingApplication.getStringById(R.string.lang_bn_en);
                Intrinsics.checkExpressionValueIsNotNull(langEnName, "HSingApplication.getStri\u2026ById(R.string.lang_bn_en)");
                langList.add(new Lang(langName, langEnName, "bn"));
                //乌尔都语
                langName = HSingApplication.getStringById(R.string.lang_ur);
                Intrinsics.checkExpressionValueIsNotNull(langName, "HSingApplication.getStringById(R.string.lang_ur)");
                langEnName = HSingApplication.getStringById(R.string.lang_ur_en);
                Intrinsics.checkExpressionValueIsNotNull(langEnName, "HSingApplication.getStri\u2026ById(R.string.lang_ur_en)");
                langList.add(new Lang(langName, langEnName, "ur"));
            }else if(BuildFlavor.isGosingFlavor()){
                //阿拉伯语
                String langName = HSingApplication.getStringById(R.string.lang_ar);
                Intrinsics.checkExpressionValueIsNotNull(langName, "HSingApplication.getStringById(R.string.lang_ar)");
                String langEnName = HSingApplication.getStringById(R.string.lang_ar_en);
                Intrinsics.checkExpressionValueIsNotNull(langEnName, "HSingApplication.getStri\u2026ById(R.string.lang_ar_en)");
                langList.add(new Lang(langName, langEnName, "ar"));
                //英语
                langName = HSingApplication.getStringById(R.string.lang_en);
                Intrinsics.checkExpressionValueIsNotNull(langName, "HSingApplication.getStringById(R.string.lang_en)");
                langEnName = HSingApplication.getStringById(R.string.lang_en);
                Intrinsics.checkExpressionValueIsNotNull(langEnName, "HSingApplication.getStringById(R.string.lang_en)");
                langList.add(new Lang(langName, langEnName, "en"));
            }
            SelectLangDialog selectLangDialog=new SelectLangDialog(activity, langList);
            selectLangDialog.selectLang(selectedLangName);
            return selectLangDialog;
        }

    }
}
