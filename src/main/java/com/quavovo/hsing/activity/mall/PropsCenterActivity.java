/*
 * Hosts one category of prop list. It reads the prop_type extra from the launching Intent,
 * defaulting to 1, then picks a toolbar title string and adds one PropFragment to
 * R.id.frame_layout for that category. propType is kept as a field because onCreateOptionsMenu
 * later reads it to add a car or clan menu. onOptionsItemSelected opens the matching activity for
 * that menu. The order is onCreate, which sets the layout and runs initPropContent, followed by
 * the menu callbacks.
 */
package com.quavovo.hsing.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.fragment.mall.PropFragment;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ToolbarHelper;

public class PropsCenterActivity extends BasicActivity {

    /**
     * Category chosen in initPropContent. Values 1 to 6 have a fragment and a title, and only 1
     * and 6 get an options menu.
     */
    private int propType;
    /**
     * Toolbar title for the current category. It stays null if propType matches no case.
     */
    private String propTitle;

    /**
     * Only the field for the chosen category is assigned. The other five stay null for the life of
     * the activity.
     */
    private PropFragment carFragment;
    private PropFragment expressionFragment;
    private PropFragment tireFragment;
    private PropFragment cardFragment;
    private PropFragment themeFragment;
    private PropFragment clanFragment;

    /**
     * Builds the arguments the fragment receives, here prop_type 1 and prop_whose 1002, and adds
     * the fragment under a tag. The code uses add rather than replace, so nothing already in the
     * container is removed. commitAllowingStateLoss lets the commit proceed even after state was
     * saved, but then the transaction is not part of the saved state.
     */
    private void showCarFragment() {
        Bundle args = new Bundle();
        args.putInt("prop_type", 1);
        args.putInt("prop_whose", 1002);
        carFragment = new PropFragment();
        carFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, carFragment, "CarFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same as showCarFragment but with prop_type 2 and the tag ExpressionFragment. The remaining
     * show methods differ only in type, 3 to 6, and in tag.
     */
    private void showExpressionFragment() {
        Bundle args = new Bundle();
        args.putInt("prop_type", 2);
        args.putInt("prop_whose", 1002);
        expressionFragment = new PropFragment();
        expressionFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, expressionFragment, "ExpressionFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showTireFragment() {
        Bundle args = new Bundle();
        args.putInt("prop_type", 3);
        args.putInt("prop_whose", 1002);
        tireFragment = new PropFragment();
        tireFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, tireFragment, "TireFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showCardFragment() {
        Bundle args = new Bundle();
        args.putInt("prop_type", 4);
        args.putInt("prop_whose", 1002);
        cardFragment = new PropFragment();
        cardFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, cardFragment, "CardFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showThemeFragment() {
        Bundle args = new Bundle();
        args.putInt("prop_type", 5);
        args.putInt("prop_whose", 1002);
        themeFragment = new PropFragment();
        themeFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, themeFragment, "ThemeFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showClanFragment() {
        Bundle args = new Bundle();
        args.putInt("prop_type", 6);
        args.putInt("prop_whose", 1002);
        clanFragment = new PropFragment();
        clanFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, clanFragment, "ClanFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Example: an Intent with prop_type 4 sets the card title and adds the card fragment. With no
     * extra, the default 1 selects the car category. A value such as 7 matches no case, so no
     * fragment is added and a null title reaches the toolbar.
     */
    private void initPropContent() {
        propType = getIntent().getIntExtra("prop_type", 1);
        switch (propType) {
            case 1:
                propTitle = HSingApplication.getResString(R.string.prop_center_car);
                showCarFragment();
                break;
            case 2:
                propTitle = HSingApplication.getResString(R.string.prop_center_expression);
                showExpressionFragment();
                break;
            case 3:
                propTitle = HSingApplication.getResString(R.string.prop_center_tire);
                showTireFragment();
                break;
            case 4:
                propTitle = HSingApplication.getResString(R.string.prop_center_card);
                showCardFragment();
                break;
            case 5:
                propTitle = HSingApplication.getResString(R.string.prop_center_theme);
                showThemeFragment();
                break;
            case 6:
                propTitle = HSingApplication.getResString(R.string.prop_center_clan);
                showClanFragment();
                break;
        }
        // Runs for every propType, including one that matched no case.
        ToolbarHelper.setBackTitleStyled(getToolbar(), this, propTitle, clickListener, R.style.BlackTitleStyle4);
        hideToolbarLine();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initPropContent so the frame_layout container exists when the
        // fragment transaction executes.
        setContentView(R.layout.activity_props_center);
        initPropContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // propType is already set here because the options menu is created after onCreate has run
        // initPropContent.
        if (propType == 1) {
            getMenuInflater().inflate(R.menu.menu_super_car, menu);
            menu.findItem(R.id.menu_super_car).setTitle(ResourceProvider.getInstance().getString(R.string.more_car));
        } else if (propType == 6) {
            getMenuInflater().inflate(R.menu.menu_prop_clan, menu);
            menu.findItem(R.id.menu_prop_clan).setTitle(ResourceProvider.getInstance().getString(R.string.trading_record));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the two items starts its activity first. super is still called for every item,
        // so the base class handling and the analytics tracking also run for these two. The base
        // class's result is what gets returned.
        switch (item.getItemId()) {
            case R.id.menu_super_car:
                Intent intent = new Intent(this, MoreCarActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_prop_clan:
                Intent tradingIntent = new Intent(this, ClanTradingRecordActivity.class);
                startActivity(tradingIntent);
                break;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

}
