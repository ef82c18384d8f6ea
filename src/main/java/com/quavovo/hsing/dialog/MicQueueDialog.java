/*
 * Shows the mic queue as plain strings in an ArrayAdapter inside an inflated list layout. showList
 * rebuilds the rows from the given items and then shows the dialog, and release empties them. Each
 * singer's nick is looked up by uid through KRoomData at build time.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.BaseDialog;

import JNI.pack.KRoomData;

import java.util.List;

/**
 * The queue of songs ordered on the mic: each row the song and who sings it.
 */
public class MicQueueDialog extends BaseDialog {
    private final ArrayAdapter<String> adapter;
    private final TextView emptyView;

    public MicQueueDialog(Context context) {
        super(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_kroom_list, null);
        ((TextView) contentView.findViewById(R.id.kroom_list_title))
                .setText(ResourceHelper.getInstance().getString(R.string.order_microphone));
        emptyView = (TextView) contentView.findViewById(R.id.kroom_list_empty);
        emptyView.setText(ResourceHelper.getInstance().getString(R.string.no_order_song));
        // The adapter holds strings rather than items, so rows keep no link back to their
        // KMicItem.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ((ListView) contentView.findViewById(R.id.kroom_list_view)).setAdapter(adapter);
        setContentView(contentView);
    }

    /** type is the queue's kind (the room's mode); list the ordered items. */
    public void showList(int type, List<KMicItem> list) {
        // Clearing first makes repeated calls replace the rows instead of appending. A null list
        // leaves the queue empty.
        adapter.clear();
        if (list != null) {
            for (KMicItem item : list) {
                KRoomUserInfo user = KRoomData.getUserInfo(item.getUid());
                // If the singer is unknown the row is just the song name, e.g. "SongA"; otherwise
                // it reads "SongA - Nick".
                adapter.add(user == null ? item.getSongName() : item.getSongName() + " - " + user.getNick());
            }
        }
        // The count is checked after filling, so a null list and an empty list both show the empty
        // text.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        show();
    }

    /** Empties the list and drops the listeners. */
    @Override
    public void release() {
        adapter.clear();
        super.release();
    }
}
