/*
 * Static helpers that install a Toolbar as the activity's support action bar and fill it with
 * custom views: centered title views, a subtitle layout, a search bar, a tab strip, a menu view
 * and an info-collect button. Most setters first call prepareToolbar, then remove the view tagged
 * KEY_VIEW_TITLE before adding a new one, so repeated calls replace the title instead of stacking
 * it. Title views built here also get the id R.id.toolbar_title, which is how setTitleText,
 * setTitleColor, updateTitle and setTitleWithIcon find them later. A style of 0 means the default
 * TitleTextStyle on the centered title paths.
 */
package com.quavovo.hsing.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.views.CustomMenuView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.SpaceTabLayout2;

public class ToolbarHelper {

    /**
     * The caller's view replaces any tagged title and is centered at wrap-content size. It gets no
     * toolbar_title id, so id-based setters such as setTitleText do not reach it. A null backIcon
     * leaves the current navigation icon and listener as they were.
     */
    public static void setCustomTitleView(Toolbar toolbar, AppCompatActivity activity, View titleView,
                                          Drawable backIcon, View.OnClickListener backClickListener) {
        prepareToolbar(toolbar, activity);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);
        toolbar.removeView(toolbar.findViewWithTag(KEY_VIEW_TITLE));
        titleView.setTag(KEY_VIEW_TITLE);
        toolbar.addView(titleView);

        if (backIcon != null) {
            toolbar.setNavigationIcon(backIcon);
            toolbar.setNavigationOnClickListener(backClickListener);
        }
    }

    public static EditText addSearchBar(Toolbar toolbar, AppCompatActivity activity,
                                        View.OnClickListener backClick) {
        prepareToolbar(toolbar, activity);

        // The layout is inflated without a parent, so the layout params passed to addView at the
        // end decide its size; nothing is removed first, so an earlier search bar stays in the
        // toolbar.
        RelativeLayout searchLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.search_layout, null);
        final EditText editText = (EditText) searchLayout.findViewById(R.id.editText);
        editText.setHint(ResourceHelper.getInstance().getString(R.string.input_search));
        final Button deleteButton = (Button) searchLayout.findViewById(R.id.delete_btn);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                editText.setText("");
                // Reports the click to the Sensors Data analytics SDK after the text is cleared.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows the trimmed text, so input of only spaces, such as "   ",
                // hides it just as empty text does.
                String content = s.toString().trim();

                if (content.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // MATCH_PARENT in both directions lets the search layout fill the space beside the
        // navigation icon.
        toolbar.addView(searchLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        toolbar.setNavigationIcon(R.drawable.selector_ab_back_btn);
        toolbar.setNavigationOnClickListener(backClick);
        return editText;
    }

    /**
     * Adds the tab strip next to the standard back button; it carries no title tag, so later title
     * setters leave it in place.
     */
    public static SpaceTabLayout2 addTabLayout(Toolbar toolbar, AppCompatActivity activity,
                                               View.OnClickListener backClick,
                                               SpaceTabLayout2.OnTabSelectedListener listener,
                                               String[] titles) {
        prepareToolbar(toolbar, activity);

        SpaceTabLayout2 tabLayout = new SpaceTabLayout2(activity);
        TabTitleAdapter titleAdapter = new TabTitleAdapter(titles, R.dimen.line_15dp);
        tabLayout.setStyle(7);
        tabLayout.setTabTextStyle(R.style.TabTextStyle7);
        tabLayout.setTabLayoutBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
        tabLayout.setAdapter(titleAdapter);
        tabLayout.setOnTabClickListener(listener);
        tabLayout.setTabTextSize(15);
        tabLayout.setSelectedBold(true);
        if (UrlConfig.isRtlLanguage()) {
            tabLayout.setPaddingRelative(ScreenUtil.dpToPx(40.0F), 0, 0, 0);
        } else {
            tabLayout.setPaddingRelative(0, 0, ScreenUtil.dpToPx(40.0F), 0);
        }
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        toolbar.addView(tabLayout, params);
        toolbar.setNavigationIcon(R.drawable.selector_ab_back_btn);
        toolbar.setNavigationOnClickListener(backClick);
        return tabLayout;
    }

    public static void setBackTitle(Toolbar toolbar, AppCompatActivity activity, String title,
                                    View.OnClickListener backClick) {
        // Uses the default back icon and style 0, which means TitleTextStyle, the same as
        // setBackTitleRes.
        setBackTitleStyled(toolbar, activity, title, backClick, 0);
    }

    public static void setBackIconRes(Toolbar toolbar, int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    public static void setTitleText(Toolbar toolbar, String title) {
        // Assumes a TextView with id toolbar_title is present, as the title setters here create;
        // updateTitle is the variant that tolerates its absence.
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(title);
    }

    public static void setTitleColor(Toolbar toolbar, int color) {
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(color);
    }

    public static void hideToolbarLine(View decorView) {
        // The decor view must contain the tool_bar_line view.
        View tool_bar_line = decorView.findViewById(R.id.tool_bar_line);
        tool_bar_line.setVisibility(View.GONE);
    }

    public static CustomMenuView addMenuView(Toolbar toolbar, Menu menu, CustomMenuView.MenuActionListener listener) {
        CustomMenuView menuView = new CustomMenuView(toolbar.getContext());
        menuView.setTag(KEY_VIEW_MENU);
        // bindMenu receives the Menu while it still holds its items; the clear afterwards empties
        // the Menu, so the toolbar's standard action items no longer show.
        menuView.bindMenu(menu, listener);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.CENTER;
        menuView.setLayoutParams(params);
        toolbar.addView(menuView);
        menu.clear();
        return menuView;
    }

    /**
     * Returns the layout unattached and without toolbar layout params; setCustomTitleView can
     * supply both.
     */
    public static LinearLayout createTitleWithSubtitle(Toolbar toolbar, CharSequence title, CharSequence subtitle) {
        LayoutInflater inflater = LayoutInflater.from(toolbar.getContext());
        final LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.actionbar_title_kmusic, null);
        TextView mTitleView = (TextView) titleLayout.findViewById(R.id.actionbar_title);
        TextView mSubtitleView = (TextView) titleLayout.findViewById(R.id.actionbar_title_sub);
        mTitleView.setText(title);
        mSubtitleView.setText(subtitle);
        return titleLayout;
    }

    /**
     * Marks the current title view; the title setters remove the view carrying this tag before
     * adding another.
     */
    static final String KEY_VIEW_TITLE = "tag_title_view";

    /**
     * Set on views made by addMenuView; since none is removed, each repeated call adds another
     * menu view.
     */
    static final String KEY_VIEW_MENU = "tag_menu_view";

    public static void setTranslucentStatus(Window window) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static View setStyledTitleNoBack(Toolbar toolbar, AppCompatActivity activity,
                                            String title, int textStyle) {
        prepareToolbar(toolbar, activity);
        // Unlike setStyledTitle, this uses createTitleView, which does not center the text inside
        // the view and starts at 17sp in font_black.
        toolbar.removeView(toolbar.findViewWithTag(KEY_VIEW_TITLE));
        View view = createTitleView(toolbar, title, textStyle);
        view.setTag(KEY_VIEW_TITLE);
        toolbar.addView(view);
        toolbar.setNavigationIcon(null);
        return view;
    }

    public static void setTitleWithBack(Toolbar toolbar, AppCompatActivity activity, String title,
                                        View.OnClickListener backIconListener) {
        prepareToolbar(toolbar, activity);
        toolbar.removeView(toolbar.findViewWithTag(KEY_VIEW_TITLE));
        TextView titleView = createCenteredTitleView(toolbar, title, 0);
        // Caps the width at 14 ems; with single line and end ellipsis, a longer title ends in an
        // ellipsis.
        titleView.setMaxEms(14);
        titleView.setTag(KEY_VIEW_TITLE);
        toolbar.addView(titleView);
        toolbar.setNavigationIcon(R.drawable.selector_ab_back_btn);
        toolbar.setNavigationOnClickListener(backIconListener);
    }

    public static void updateTitle(Toolbar toolbar, String title) {
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public static void setBackTitleRes(Toolbar toolbar, AppCompatActivity activity, @StringRes int title,
                                    View.OnClickListener backIconListener) {
        // Resolves the string resource and uses the default back icon and TitleTextStyle.
        setBackTitleStyled(toolbar, activity, ResourceHelper.getInstance().getString(title), backIconListener, 0);
    }

    public static void setBackTitleStyled(Toolbar toolbar, AppCompatActivity activity, String title,
                                          View.OnClickListener backIconListener, int style) {
        setTitleWithIcon(toolbar, activity, title, toolbar.getContext().getResources().getDrawable(R.drawable.selector_ab_back_btn), backIconListener, style);
    }

    public static void setTitleResWithIcon(Toolbar toolbar, AppCompatActivity activity, @StringRes int title,
                                Drawable backIcon, View.OnClickListener backIconListener) {
        setTitleWithIcon(toolbar, activity, ResourceHelper.getInstance().getString(title), backIcon, backIconListener, 0);
    }

    public static void setTitleWithIcon(Toolbar toolbar, AppCompatActivity activity, String title,
                                        Drawable backIcon, View.OnClickListener backIconListener){
        setTitleWithIcon(toolbar, activity, title, backIcon, backIconListener, 0);
    }

    public static void setTitleWithIcon(Toolbar toolbar, AppCompatActivity activity, String title,
                                        Drawable backIcon, View.OnClickListener backIconListener, int style) {
        prepareToolbar(toolbar, activity);
        // The tagged view is removed before the id lookup, so any view found by id here has no
        // tag, such as a toolbar_title declared in the layout. That view is reused and only its
        // text changes.
        toolbar.removeView(toolbar.findViewWithTag(KEY_VIEW_TITLE));

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        if (titleView == null) {
            titleView = createCenteredTitleView(toolbar, title, style);
            titleView.setTag(KEY_VIEW_TITLE);
            toolbar.addView(titleView);
        } else {
            titleView.setText(title);
        }
        // The style is applied in both branches, so a reused view also takes on the text
        // appearance.
        if (style != 0) {
            titleView.setTextAppearance(toolbar.getContext(), style);
        } else {
            titleView.setTextAppearance(toolbar.getContext(), R.style.TitleTextStyle);
        }
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Unlike setCustomTitleView, a null backIcon here removes the navigation icon.
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(backIconListener);
    }

    public static TextView setWhiteTitle(Toolbar toolbar, AppCompatActivity activity, @StringRes int title,
                                Drawable backIcon, View.OnClickListener backIconListener) {
        setTitleWithIcon(toolbar, activity, ResourceHelper.getInstance().getString(title), backIcon, backIconListener,
                R.style.WhiteTitleStyle);
        // Adds a new info-collect button on every call and returns it for the caller to wire up.
        return addInfoCollectButton(toolbar, activity);
    }

    public static void alignTitleStart(Toolbar toolbar) {
        View titleView = toolbar.findViewWithTag(KEY_VIEW_TITLE);
        // Needs a tagged title view already added with Toolbar layout params, as the title setters
        // here create.
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
        layoutParams.gravity = GravityCompat.START;
        // Moves the title from the center to the start edge, 14.67dp in, and enlarges a text title
        // to 19sp.
        layoutParams.setMarginStart(ScreenUtil.dpToPx(14.67f));
        titleView.setLayoutParams(layoutParams);

        if (titleView instanceof TextView) {
            ((TextView) titleView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
    }

    public static View setStyledTitle(Toolbar toolbar, AppCompatActivity activity, String title,
                                    int textStyle) {
        prepareToolbar(toolbar, activity);
        toolbar.removeView(toolbar.findViewWithTag(KEY_VIEW_TITLE));
        // A textStyle of 0 gives TitleTextStyle; the navigation icon is cleared, so the page shows
        // no back button.
        TextView titleView = createCenteredTitleView(toolbar, title, textStyle);
        titleView.setTag(KEY_VIEW_TITLE);
        toolbar.addView(titleView);
        toolbar.setNavigationIcon(null);
        return titleView;
    }

    public static void setPlainTitle(Toolbar toolbar, AppCompatActivity activity, String title) {
        setStyledTitle(toolbar, activity, title, 0);
    }

    /**
     * Builds a title view with the toolbar_title id but does not add or tag it; the caller does
     * both.
     */
    public static TextView createTitleView(Toolbar toolbar, String title, int textStyle){
        HSingTextXView titleView = new HSingTextXView(toolbar.getContext());
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);
        titleView.setText(title);
        titleView.setId(R.id.toolbar_title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(17);
        titleView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.font_black));
        // The appearance is applied after size and colour, so a style that sets them overrides the
        // 17sp and font_black defaults.
        if (textStyle != 0) {
            titleView.setTextAppearance(toolbar.getContext(), textStyle);
        }
        return titleView;
    }

    public static View createSubtitleLayout(Toolbar toolbar, CharSequence title, CharSequence subtitle) {
        LayoutInflater inflater = LayoutInflater.from(toolbar.getContext());
        final LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.actionbar_title_sub, null);
        TextView mTitleView = (TextView) titleLayout.findViewById(R.id.actionbar_title);
        TextView mSubtitleView = (TextView) titleLayout.findViewById(R.id.actionbar_title_sub);
        mTitleView.setText(title);
        // Both lines are set to color_0c0c0c after inflation, replacing whatever colour the layout
        // gives them.
        mTitleView.setTextColor(toolbar.getContext().getResources().getColor(R.color.color_0c0c0c));
        mSubtitleView.setText(subtitle);
        mSubtitleView.setTextColor(toolbar.getContext().getResources().getColor(R.color.color_0c0c0c));
        return titleLayout;
    }

    public static TextView createCenteredTitleView(Toolbar toolbar, String title, int textStyle) {
        HSingTextXView titleView = new HSingTextXView(toolbar.getContext());
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Centers the text inside the view as well as placing the view at the toolbar's center.
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(params);
        titleView.setText(title);
        titleView.setId(R.id.toolbar_title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (textStyle != 0) {
            titleView.setTextAppearance(toolbar.getContext(), textStyle);
        } else {
            titleView.setTextAppearance(toolbar.getContext(), R.style.TitleTextStyle);
        }
        return titleView;
    }

    /**
     * The id tv_kroom_info_collect lets callers find the button later; each call adds another one.
     */
    public static TextView addInfoCollectButton(Toolbar toolbar, AppCompatActivity activity) {
        TextView infoCollectView = (TextView) activity.getLayoutInflater().inflate(R.layout.textview_kroom_info_collect, null);
        infoCollectView.setHeight(ScreenUtil.dpToPx(28.0F));
        infoCollectView.setId(R.id.tv_kroom_info_collect);
        infoCollectView.setBackgroundResource(R.drawable.selector_kroom_info_collect);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.setMarginEnd(ScreenUtil.dpToPx(15.0F));
        toolbar.addView(infoCollectView, params);
        return infoCollectView;
    }

    public static void prepareToolbar(Toolbar toolbar, AppCompatActivity activity) {
        // An empty title set before setSupportActionBar keeps the activity label from appearing as
        // the toolbar's text, leaving the custom title views as the only title.
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
    }

    public static void setActionBarColor(AppCompatActivity activity, int color) {
        // getSupportActionBar returns the toolbar only after prepareToolbar or another
        // setSupportActionBar call.
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Colours the status bar (a transparent colour lets the content show under it); the
     * translucent flag is cleared, since it would overrule the colour.
     */
    public static void setStatusBarColor(android.app.Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the status bar background, so
        // setStatusBarColor would have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

}
