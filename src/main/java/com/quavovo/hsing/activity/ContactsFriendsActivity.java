package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.ContactsFriendsFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * The user's friends (main menu "friends"): the friends list with its search, as
 * ContactsFriendsFragment shows it.
 */
public class ContactsFriendsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_friends);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.hsing_friends, clickListener);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_contacts_friends_container, new ContactsFriendsFragment()).commit();
        }
    }
}
