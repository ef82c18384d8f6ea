/*
 * A confirmation screen that shows the bound number from the phone_num extra between a success
 * title and a line about the binding award. Its only action is the confirm button.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * Shown once a phone was bound (Me tab, web bind result): the bound number (phone_num) and what
 * binding brought; the button closes it.
 */
public class BindPhoneResultActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_result);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.bind_phone, clickListener);
        ((TextView) findViewById(R.id.activity_bind_phone_result_title))
                .setText(ResourceHelper.getInstance().getString(R.string.bind_success));
        ((TextView) findViewById(R.id.activity_bind_phone_result_number))
                .setText(getIntent().getStringExtra("phone_num"));
        ((TextView) findViewById(R.id.activity_bind_phone_result_award))
                .setText(ResourceHelper.getInstance().getString(R.string.dialog_bind_phone_success_award));
        TextView done = findViewById(R.id.activity_bind_phone_result_done);
        done.setText(ResourceHelper.getInstance().getString(R.string.confirm));
        // Confirm just closes the screen. No result is set, so a caller waiting on a result gets
        // RESULT_CANCELED.
        done.setOnClickListener(v -> finish());
    }
}
