/*
 * Shows the room's users by nick in a dialog, with an online-count title and an empty-state text.
 * The constructor inflates the layout, attaches an adapter of nick strings and fills it through
 * setUserList. users and the adapter rows stay index-aligned, so a tapped row's position picks its
 * KRoomUserInfo, which is handed to KRoomDialogManager after the dialog closes.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Users of the room by nick; a tap opens that user's card.
 */
public class UserListDialog extends BaseDialog {
    /**
     * Entry i is the user whose nick is adapter row i; the click listener depends on this.
     */
    private final List<KRoomUserInfo> users = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final TextView titleView;
    private final TextView emptyView;

    public UserListDialog(Context context, List<KRoomUserInfo> list) {
        super(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_kroom_list, null);
        titleView = (TextView) contentView.findViewById(R.id.kroom_list_title);
        emptyView = (TextView) contentView.findViewById(R.id.kroom_list_empty);
        emptyView.setText(ResourceHelper.getInstance().getString(R.string.rank_no_people));
        ListView listView = (ListView) contentView.findViewById(R.id.kroom_list_view);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // position indexes users directly, which holds because setUserList adds to both lists in
        // the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            KRoomDialogManager.getInstance().openUserProfile(users.get(position));
        });
        setContentView(contentView);
        // Runs last because it uses emptyView, the adapter and titleView, all set above.
        setUserList(list);
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    protected void setUserList(List<KRoomUserInfo> list) {
        // Both lists are cleared together, so a second call replaces the rows rather than
        // appending.
        users.clear();
        adapter.clear();
        // A null list counts as empty: the empty text shows and the title count is 0.
        if (list != null) {
            for (KRoomUserInfo user : list) {
                users.add(user);
                adapter.add(user.getNick());
            }
        }
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        // This replaces any earlier title, so a subclass must set its own title after this call;
        // with 3 users the format's integer placeholder becomes 3.
        setTitleText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.online_num_d), users.size()));
    }
}
