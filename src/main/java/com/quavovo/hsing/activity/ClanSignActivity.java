/*
 * Lets the user check in to one clan and shows that clan's ranking below the button. onCreate
 * reads the clan id, labels the views, registers for event 6814 and, on a first start only, adds a
 * ClanBillboardFragment built from a Clan carrying that id. A click disables the button and asks
 * FamilyRequests to sign; onEvent then either re-enables the button with an error toast or
 * switches the button text and fills the result line. The bus listener stays registered from
 * onCreate until onDestroy.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.ClanBillboardFragment;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ToastUtil;

import java.util.Locale;

/**
 * The clan check-in page (clan space menu "sign", extra_clan_id): a sign button and, below it, the
 * clan's sign-in ranking. Signing answers with event 6814: param the result (1 signed now),
 * data the user's rank and extraData the days signed in a row.
 */
public class ClanSignActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener {
    /**
     * Read from extra_clan_id, 0 when the extra is absent; that 0 still goes to both the fragment
     * and the sign request.
     */
    private int clanId;
    private TextView signButton;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_sign);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.sign_in, clickListener);
        clanId = getIntent().getIntExtra("extra_clan_id", 0);
        signButton = findViewById(R.id.activity_clan_sign_button);
        signButton.setText(ResourceHelper.getInstance().getString(R.string.go_to_sign));
        signButton.setOnClickListener(this);
        resultText = findViewById(R.id.activity_clan_sign_result);
        resultText.setText(ResourceHelper.getInstance().getString(R.string.sign_in_per_day));
        EventBus.getInstance().register(this, 6814);
        // On recreation the fragment manager restores the ranking fragment itself, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            Clan clan = new Clan();
            clan.fid = clanId;
            Bundle args = new Bundle();
            args.putSerializable("extra_clan", clan);
            args.putInt("extra_tab_type", 0);
            ClanBillboardFragment rank = new ClanBillboardFragment();
            rank.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_clan_sign_rank_container, rank).commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_clan_sign_button) {
            // Disabled until the 6814 answer arrives so repeated taps send no extra requests; only
            // a failure enables it again, and a success leaves it off.
            signButton.setEnabled(false);
            FamilyRequests.getInstance().sign(clanId);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Answers that arrive after finish() has been called are dropped, as are any other event
        // ids.
        if (isFinishing() || msg.id != 6814) {
            return;
        }
        if (!msg.success) {
            signButton.setEnabled(true);
            ToastUtil.showPlainText(this, msg.errorMessage != null ? msg.errorMessage
                    : ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }
        signButton.setText(ResourceHelper.getInstance().getString(R.string.go_to_sign_finished));
        // With Locale.US the numbers are formatted with plain digits; for example, data 3 and
        // extraData 5 fill the template's two slots as rank 3 and 5 days in a row.
        resultText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_sign_result),
                (Integer) msg.data, (Integer) msg.extraData));
    }
}
