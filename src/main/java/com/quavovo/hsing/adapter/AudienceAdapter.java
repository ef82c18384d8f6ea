/*
 * Shows a room's audience as a row of avatar slots in a RecyclerView, adding empty slots so that
 * at least eight always appear. setUsers copies the given users into the adapter's own list and
 * redraws. onBindViewHolder maps each adapter position to a list index, mirroring it for
 * right-to-left languages, and then fills or clears the slot. In mode 0, slots shrink to 27dp and
 * no popularity count is shown. Tapping a filled avatar looks the user up again by uid and opens
 * their profile through the room dialog manager.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.List;

public class AudienceAdapter extends RecyclerView.Adapter {

    private ArrayList<KRoomUserInfo> users;
    private Context context;
    private KRoomDialogManager roomController;
    private int mode;
    /**
     * Read once at construction; this adapter does not see later changes.
     */
    private boolean rtlLayout = UrlConfig.isRtlLanguage();

    public AudienceAdapter(Context context, int mode) {

        this.context = context;
        users = new ArrayList<KRoomUserInfo>();
        roomController = KRoomDialogManager.getInstance();
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudienceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audience, parent, false));
    }

    public void setUsers(List<KRoomUserInfo> users) {
        this.users.clear();
        // addAll copies the entries, so later changes to the caller's list are not shown until
        // setUsers is called again.
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // always show at least 8 slots
        if (users.size() < 8) {
            return 8;
        }
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudienceViewHolder h = (AudienceViewHolder) holder;
        if (rtlLayout) {
            // Mirrors positions for RTL: with 8 slots and 3 users, slot 7 shows users[0], slot 6
            // users[1] and slot 5 users[2], while slots 0 to 4 map to indices 7 to 3 and stay
            // empty.
            position = getItemCount() - 1 - position;
        }
        boolean hasItem = position < users.size();

        // Filled slots get avatar, click handler and count; empty slots clear all three, so a
        // recycled holder shows nothing of an earlier user.
        if (hasItem) {

            final KRoomUserInfo user = users.get(position);
            ImageLoader.getInstance().showUrlWith(h.avatar, user.getSmallHeadImg(), ImageDefaults.loginOptions);
            h.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (roomController != null && user != null) {
                        // Fetches current info by uid instead of using the bound object, and opens
                        // the profile only if that lookup returns a user.
                        KRoomUserInfo userInfo = RoomRouter.getUserInfo(user.getUid());
                        if (userInfo != null) {
                            roomController.openUserProfile(userInfo);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            int popularity = user.getPropers().getTicket();
            // The count shows only when positive and only outside mode 0.
            if (popularity > 0 && mode != 0) {
                h.popularityText.setVisibility(View.VISIBLE);
                // Counts above 99999 are shown in thousands using integer division, e.g. 123456
                // becomes "123k"; smaller counts are shown in full.
                if (popularity > 99999) {
                    h.popularityText.setText(popularity / 1000 + "k");

                } else {
                    h.popularityText.setText(popularity + "");
                }

            } else {
                h.popularityText.setVisibility(View.GONE);
            }

            // Uses the list index after RTL mapping, so the first three users keep their own badge
            // backgrounds in either direction; all later users share the fourth.
            if (position == 0) {
                h.popularityText.setBackgroundResource(R.drawable.shape_bg_audience1);
            } else if (position == 1) {
                h.popularityText.setBackgroundResource(R.drawable.shape_bg_audience2);
            } else if (position == 2) {
                h.popularityText.setBackgroundResource(R.drawable.shape_bg_audience3);
            } else {
                h.popularityText.setBackgroundResource(R.drawable.shape_bg_audience4);
            }
        } else {
            ((AudienceViewHolder) holder).avatar.setImageBitmap(null);
            ((AudienceViewHolder) holder).avatar.setOnClickListener(null);
            h.popularityText.setVisibility(View.GONE);
        }
    }

    class AudienceViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView1 avatar;
        private TextView popularityText;

        public AudienceViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView1) itemView.findViewById(R.id.item_audience_img);
            popularityText = (TextView) itemView.findViewById(R.id.item_audience_poplarity);
            // Mode 0 makes each slot a 27dp square by editing the inflated layout params.
            if (mode == 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = params.width = ScreenUtil.dpToPx(27);
            }
        }
    }
}
