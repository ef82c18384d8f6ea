/*
 * Shows a live ranking screen: a CharmTopFragment placed in the frame layout under a gradient
 * background and a step image whose look follows an Integer from NumberViewModel. onCreate styles
 * the toolbar, draws the look for value 0 up front, starts observing the view model, and then adds
 * the fragment. Values 0, 1, 2 and 3 each select their own three-colour gradient plus the red,
 * purple, pink or yellow step drawable, while null or any other value leaves the current look. A
 * question item in the options menu opens a web page.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.CharmTopFragment;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.ToolbarHelper;

import java.util.ArrayList;

public final class LiveCharmActivity extends BasicActivity {

    private View bgView;

    private ImageView bgStepView;

    /**
     * Taken from a ViewModelProvider scoped to this activity, so it survives configuration changes
     * and any fragment asking the activity's provider for NumberViewModel gets this same instance.
     */
    private NumberViewModel viewModel;

    public LiveCharmActivity() {
        new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_live_charm);
        StatusBarUtils.setStatusBarTextDark(this, false);
        ToolbarHelper.setTitleResWithIcon(
                this.getToolbar(),
                this,
                R.string.live_rank,
                this.getResources().getDrawable(R.drawable.left_arrow_white2),
                clickListener);
        ToolbarHelper.setStatusBarColor(this, this.getResources().getColor(R.color.transparent));
        ToolbarHelper.setTitleColor(this.getToolbar(), this.getResources().getColor(R.color.pure_white));
        this.bgView = this.findViewById(R.id.bg);
        BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.factory;

        // Matches what the observer applies for value 0, so the screen looks the same before the
        // first value is delivered.
        factory.create(bgView)
                .setBackground(new int[]{0xFFED353D, 0xFFE6757A, 0xFFFAFAFA},
                GradientDrawable.Orientation.TOP_BOTTOM,
                0,
                0.0F,
                0,
                0);
        this.bgStepView = (ImageView) this.findViewById(R.id.bg_step);

        bgStepView.setImageResource(R.drawable.bg_step_red);
        this.viewModel = new ViewModelProvider(this).get(NumberViewModel.class);

        // The observer is tied to this activity's lifecycle, so it gets values only while the
        // activity is started and is removed when it is destroyed.
        viewModel.getNumber().observe(this, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer it) {
                // The null check comes first because comparing an Integer with an int unboxes it
                // and would throw on null.
                if (it != null && it == 0) {
                    BackgroundBuilder.factory.create(LiveCharmActivity.getBgView(LiveCharmActivity.this))
                            .setBackground(new int[]{0xFFED353D, 0xFFE6757A, 0xFFFAFAFA},
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            0,
                            0.0F,
                            0,
                            0);
                    LiveCharmActivity.getBgStepView(LiveCharmActivity.this).setImageResource(R.drawable.bg_step_red);
                } else {
                    // Reached for null or any value other than 0; a value of 1 goes to the final
                    // else branch.
                    if (it == null || it != 1) {
                        if (it != null && it == 2) {
                            BackgroundBuilder.factory.create(LiveCharmActivity.getBgView(LiveCharmActivity.this))
                                    .setBackground(
                                    new int[]{0xFFCC11AF, 0xFFEF54D7, 0xFFFAFAFA},
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    0,
                                    0.0F,
                                    0,
                                    0);
                            LiveCharmActivity.getBgStepView(LiveCharmActivity.this).setImageResource(R.drawable.bg_step_pink);
                        } else {
                            if (it != null && it == 3) {
                                BackgroundBuilder.factory.create(LiveCharmActivity.getBgView(LiveCharmActivity.this))
                                        .setBackground(
                                        new int[]{0xFFE0B710, 0xFFD8C42B, 0xFFFAFAFA},
                                        GradientDrawable.Orientation.TOP_BOTTOM,
                                        0,
                                        0.0F,
                                        0,
                                        0);
                                LiveCharmActivity.getBgStepView(LiveCharmActivity.this).setImageResource(R.drawable.bg_step_yellow);
                            }

                        }
                    } else {
                        // Value 1: the fourth gradient with the purple step image.
                        BackgroundBuilder.factory.create(LiveCharmActivity.getBgView(LiveCharmActivity.this))
                                .setBackground(
                                new int[]{0xFF8C08FF, 0xFFA12CF7, 0xFFFAFAFA},
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                0,
                                0.0F,
                                0,
                                0);
                        LiveCharmActivity.getBgStepView(LiveCharmActivity.this).setImageResource(R.drawable.bg_step_purple);
                    }
                }
            }
        });
        // Added after the observer is registered, so the fragment starts under a screen that
        // already reacts to the number.
        this.addCharmFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_question, menu);
        MenuItem questionItem = menu.findItem(R.id.menu_question);
        // The title is replaced at runtime with the string from ResourceHelper.
        questionItem.setTitle(ResourceHelper.getInstance().getString(R.string.question));
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The question item opens the explanation page, yet the call still falls through to super
        // and to menu tracking, returning super's result.
        if (item.getItemId() == R.id.menu_question) {
            Intent intent = new Intent(this, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", UrlConfig.ktvDescListUrl);
            startActivity(intent);
        }

        boolean res = super.onOptionsItemSelected(item);

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);

        return res;
    }

    /**
     * The arguments pass charm_from 1 and -1 for both extra_rid and extra_singer; commit schedules
     * the transaction instead of running it at once.
     */
    private final void addCharmFragment() {
        Fragment fragment = (Fragment) (new CharmTopFragment());
        Bundle arguments = new Bundle();
        arguments.putInt("charm_from", 1);
        arguments.putInt("extra_rid", -1);
        arguments.putInt("extra_singer", -1);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mFrameLayout, fragment);
        transaction.commit();
    }

    /**
     * Used by the anonymous observer to reach the step image of the activity passed in.
     */
    public static final ImageView getBgStepView(LiveCharmActivity activity) {
        return activity.bgStepView;
    }

    public static final View getBgView(LiveCharmActivity activity) {
        return activity.bgView;
    }
}
