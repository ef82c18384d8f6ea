/*
 * Renders a room's song-order queue as a RecyclerView list with a fixed order of rows: a
 * singing-ranking header at position 0, a tip and auto-play header at position 1, then one row per
 * queued song. While a PK is started, the first two queued songs are merged into one PK row at
 * position 2. Binding reads the caller's micItems list together with adapter state set through the
 * public setters: viewer info, PK mode and started flags, order permission and cached chorus
 * applicants. Delete, top, play and mode actions go through confirm dialogs to KMicJNI, or to
 * KRoomJNI when multi-radio KTV is on. setMyInfo must run before queue rows are bound, and dialogs
 * use the context captured in onCreateViewHolder.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.MicItemCallback;
import com.quavovo.hsing.dialog.ChorusApplyDialog;
import com.quavovo.hsing.dialog.ChorusLyricDialog;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.OrderSongRank;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OrderSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Resolved once, when the class is loaded, so ResourceProvider must already be usable at that
     * point. getOrderPermissionText picks entries by index 0 to 4 and joins them.
     */
    private static final String[] orderLabels = {
            ResourceProvider.getInstance().getString(R.string.kroom_owner), ResourceProvider.getInstance().getString(R.string.kroom_admin), ResourceProvider.getInstance().getString(R.string.kroom_vip), ResourceProvider.getInstance().getString(R.string.audience), ResourceProvider.getInstance().getString(R.string.anyone)};
    private Context context;
    private boolean pkMode;
    private boolean pkStarted;
    /**
     * Stays -1 until a delete is confirmed. It is set just before the JNI remove call and keeps
     * that id even if the call fails, and getRemovingMicId exposes it to callers.
     */
    private int removingMicId = -1;
    private int orderPermission;
    /**
     * Compared only against 1 in the cancel click of normal rows, where 1 together with a started
     * radio PK blocks deletion.
     */
    private int pkStatus;
    private List<KMicItem> micItems;
    /**
     * Holds whichever sing animation was started most recently, because every bind path that shows
     * a singing row overwrites it.
     */
    private AnimationDrawable animDrawable;
    private KRoomUserInfo myInfo;
    private HashMap<Integer, ArrayList<KRoomUserInfo>> chorusApplicants; //申请合唱面板上，抱的人;
    /**
     * Created lazily on first use and then reused; only its positive button is replaced on each
     * show.
     */
    private ConfirmDialog playConfirmDialog;
    private ConfirmDialog tipDialog;
    /**
     * Created lazily on the first apply click and reused for later items through showSong.
     */
    private ChorusLyricDialog chorusApplyDialog;
    /**
     * Created lazily; addChorusApplicant and setChorusApplicants push fresh lists into it while it
     * shows the matching mic id.
     */
    private ChorusApplyDialog chorusListDialog;
    private ArrayList<OrderSongRank> rankList;
    /**
     * Shown as the remaining-time text on singing rows. Its setter does not refresh the list, so a
     * new label appears only on the next bind.
     */
    private String singingLabel;
    /**
     * True only when setPkMode received 2; it selects the family PK tip in the header.
     */
    private boolean familyPkMode;

    /**
     * Keeps the caller's list itself rather than a copy, so the caller changes the queue and then
     * triggers a refresh through a setter or notify call.
     */
    public OrderSongAdapter(List<KMicItem> items) {
        this.micItems = items;
        chorusApplicants = new HashMap<>();
        rankList = new ArrayList<>();
    }

    /**
     * Hides both cancel areas, then re-enables each one separately, and finally decides which side
     * shows the sing animation from item1's finish flag.
     */
    private void bindPkStatus(PkItemHolder holder, KMicItem item1, KMicItem item2) {
        holder.cancelLayout1.setVisibility(View.GONE);
        holder.cancelLayout2.setVisibility(View.GONE);
        // A side can be cancelled from here only when its rid is 0 or equals the current room id,
        // so an entry belonging to another room never gets a cancel button.
        if (item1.getPropers().getRid() == 0 || item1.getPropers().getRid() == RoomRouter.getRoomInfo().getRoomId()) {
            // The viewer must be the singer of that side, have role 400 or 500, or have manage
            // permission.
            if (item1.getUid() == HSingApplication.getInstance().getUid() || myInfo.getRole() == 400 || myInfo.getRole() == 500
                    || RoomModuleHub.getGiftModule().hasManagePermission()) {
                holder.cancelLayout1.setVisibility(View.VISIBLE);
                holder.cancelButton1.setVisibility(View.VISIBLE);
                holder.cancelButton1.setImageResource(R.drawable.kroom_cancel);
                holder.cancelPkText1.setVisibility(View.GONE);
            }
        }

        if (item2.getPropers().getRid() == 0 || item2.getPropers().getRid() == RoomRouter.getRoomInfo().getRoomId()) {
            if (item2.getUid() == HSingApplication.getInstance().getUid() || myInfo.getRole() == 400 || myInfo.getRole() == 500
                    || RoomModuleHub.getGiftModule().hasManagePermission()) {
                holder.cancelLayout2.setVisibility(View.VISIBLE);
                holder.cancelButton2.setVisibility(View.VISIBLE);
                holder.cancelPkText2.setVisibility(View.GONE);
                holder.cancelButton2.setImageResource(R.drawable.kroom_cancel);
            }
        }

        // While item1 is unfinished, only side 1 animates and side 2's status area stays hidden.
        if (item1.getPropers().getFinish() == 0) { //item1 正在演唱
            holder.singStatus2.setVisibility(View.GONE);
            holder.singStatus1.setVisibility(View.VISIBLE);
            holder.singAnim1.setBackgroundResource(R.drawable.kroom_sing_animation);
            animDrawable = (AnimationDrawable) holder.singAnim1.getBackground();
            if (!animDrawable.isRunning())
                animDrawable.start();
            holder.remainTime1.setText(singingLabel);

            // If item2 is already marked deleted while item1 sings, the cancel area on side 2
            // shows the cancelled-PK text in place of the cancel button.
            if (item2.getPropers().getDelete() == 1) {
                holder.singStatus2.setVisibility(View.GONE);
                holder.cancelLayout2.setVisibility(View.VISIBLE);
                holder.cancelPkText2.setVisibility(View.VISIBLE);
                holder.cancelButton2.setVisibility(View.GONE);
            }
        } else {
            // Once item1 has finished, side 1 loses both its status and its cancel area, and side
            // 2 becomes the animated singing side.
            holder.singStatus1.setVisibility(View.GONE);
            holder.cancelLayout1.setVisibility(View.GONE);
            holder.singStatus2.setVisibility(View.VISIBLE);
            holder.singAnim2.setBackgroundResource(R.drawable.kroom_sing_animation);
            animDrawable = (AnimationDrawable) holder.singAnim2.getBackground();
            if (!animDrawable.isRunning())
                animDrawable.start();
            holder.remainTime2.setText(singingLabel);
        }
    }

    /**
     * The uid parameter is not read here. type is passed unchanged to the remove call; bindItem's
     * cancel click supplies 1 or 2 depending on the mode, the owner and the row rank.
     */
    private void showDeleteDialog(int uid, int Id, int type) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(ResourceProvider.getInstance().getString(R.string.delete_my_sing_order));
        dialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());

        dialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.ok), (dialog2, which) -> {
            // Recorded before the remove request, so a caller reading getRemovingMicId sees the id
            // even while the request is pending or after it failed.
            removingMicId = Id;
            // Multi-radio KTV rooms remove through the KRoomJNI queue call; other rooms remove
            // through KMicJNI.
            if (RoomModuleHub.getGiftModule().isMultiRadioKtv()) {
                if (!KRoomJNI.removeMicQueueItem(removingMicId, type)) {
                    Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (!KMicJNI.removeItem(removingMicId, type)) {
                    Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The dialog stays open on failure, so the user can retry or cancel; the list is
            // refreshed only after a successful request.
            dialog2.dismiss();
            notifyDataSetChanged();
        });
        dialog.show();
    }

    /**
     * Used by both sides of the PK row. The finish and delete flags are checked when OK is
     * pressed, not when the dialog opens, so they reflect the item's state at that moment.
     */
    private void showDeletePkDialog(int Id, int type, KMicItem item) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(ResourceProvider.getInstance().getString(R.string.delete_pk_sing_order));

        dialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());

        dialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.ok), (dialog2, which) -> {
            // A finished PK entry cannot be removed, and the user is told so with a toast.
            if (item.getPropers().getFinish() == 1) {
                Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.not_delete_pk_sing_isover), Toast.LENGTH_SHORT).show();
                return;
            }

            // An entry already flagged deleted gets the network-failure toast, and no second
            // remove request is sent.
            if (item.getPropers().getDelete() == 1) {
                Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            // Unlike showDeleteDialog, this path always uses KMicJNI and shows a success toast
            // before dismissing.
            removingMicId = Id;
            if (!KMicJNI.removeItem(removingMicId, type)) {
                Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }
            dialog2.dismiss();
            notifyDataSetChanged();
        });
        dialog.show();
    }

    /**
     * Shown before KRoomJNI.playMicQueueItem when the mic module says confirmation is needed.
     */
    private void showPlayConfirm(KMicItem item) {
        if (playConfirmDialog == null) {
            playConfirmDialog = new ConfirmDialog(context);
            playConfirmDialog.setMessage(HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_play_mic_tip));
            playConfirmDialog.setContentGravity(Gravity.CENTER);
            playConfirmDialog.setCancelable(false);
            playConfirmDialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        }
        // Replaced on every call because the reused dialog must capture the current item; keeping
        // the first listener would play the first item ever shown.
        playConfirmDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.confirm), (dialog, which) -> {
            dialog.cancel();
            KRoomJNI.playMicQueueItem(item.getId());
        });
        playConfirmDialog.show();
    }

    /**
     * Confirms moving an item to the top. The order code sent depends on the room mode and the PK
     * state, as traced below.
     */
    private void showTopDialog(int Id) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(ResourceProvider.getInstance().getString(R.string.top_sing_order));

        dialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.cancel), (dialog1, which) -> {
            dialog1.dismiss();
        });

        dialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.ok), (dialog2, which) -> {
            // Traced codes: multi-radio KTV sends changeMicQueueOrder(Id, 1); a normal queue sends
            // changeOrder(Id, 2); a PK mode that has not started sends 1; a started PK sends 2
            // when the first queue item is finished or deleted, otherwise 3.
            boolean rt = false;
            if (RoomModuleHub.getGiftModule().isMultiRadioKtv()) {
                rt = KRoomJNI.changeMicQueueOrder(Id, 1);
            } else {
                if (!pkMode) {
                    rt = KMicJNI.changeOrder(Id, 2);
                } else {
                    if (pkStarted) {
                        // micItems.get(0) is the first entry of the PK pair, so this checks
                        // whether that side is already done.
                        if (micItems.get(0).getPropers().getFinish() == 1 || micItems.get(0).getPropers().getDelete() == 1)
                            rt = KMicJNI.changeOrder(Id, 2);
                        else
                            rt = KMicJNI.changeOrder(Id, 3);
                    } else {
                        rt = KMicJNI.changeOrder(Id, 1);
                    }
                }
            }
            // A false result leaves the dialog open after the toast. Success only dismisses it;
            // any list refresh has to come from elsewhere.
            if (!rt) {
                Toast.makeText(context, ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            dialog2.dismiss();
        });
        dialog.show();
    }

    /**
     * Binds the status column of a row in multi-radio KTV rooms. Here the playing state comes from
     * the mic module by item id, not from the row's rank.
     */
    private void bindMicQueueItem(int position, KMicItem item, OrderItemHolder holder) {
        // The item the mic module reports as playing shows the running sing animation and the
        // singing label, whatever its rank.
        if (RoomModuleHub.getMicModule().isPlaying(item.getId())) {
            holder.singStatus.setVisibility(View.VISIBLE);
            holder.singAnim.setVisibility(View.VISIBLE);
            holder.remainTime.setVisibility(View.VISIBLE);
            holder.remainTime.setText(singingLabel);
            holder.singAnim.setBackgroundResource(R.drawable.kroom_sing_animation);
            animDrawable = (AnimationDrawable) holder.singAnim.getBackground();
            if (!animDrawable.isRunning())
                animDrawable.start();
        } else {
            // Non-playing rows get an action icon only for role 400 or 500 or for manage
            // permission; other viewers see no status column.
            if (myInfo.getRole() == 400 || myInfo.getRole() == 500 || RoomModuleHub.getGiftModule().hasManagePermission()) {
                holder.singStatus.setVisibility(View.VISIBLE);
                holder.remainTime.setVisibility(View.GONE);
                holder.singAnim.setVisibility(View.VISIBLE);
                // In auto-play mode the icon is the top-song icon but is hidden on ranks 1 and 2.
                // In host-play mode every non-playing row shows the play icon.
                if (RoomModuleHub.getMicModule().isAutoPlay()) {
                    if (position == 1 || position == 2) {
                        holder.singAnim.setVisibility(View.GONE);
                    }
                    holder.singAnim.setBackgroundResource(R.drawable.kroom_top_song);
                } else {
                    holder.singAnim.setBackgroundResource(R.drawable.kroom_sing_play_mic);
                }
                // The click checks the mode again at click time, so a mode switch after binding
                // still routes correctly: top dialog in auto-play, otherwise a confirm dialog or a
                // direct play request.
                holder.singAnim.setOnClickListener(v2 -> {
                    if (RoomModuleHub.getMicModule().isAutoPlay()) {
                        showTopDialog(item.getId());
                    } else if (RoomModuleHub.getMicModule().needPlayConfirm()) {
                        showPlayConfirm(item);
                    } else {
                        KRoomJNI.playMicQueueItem(item.getId());
                    }
                });
            } else {
                holder.singStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the status column for normal and PK rooms, where rank 1 is treated as the singing
     * song.
     */
    private void bindOrderItem(int position, KMicItem item, OrderItemHolder holder) {
        // Rank 1 always animates; in PK mode the remaining-time text is hidden.
        if (position == 1) {
            holder.singStatus.setVisibility(View.VISIBLE);
            holder.singAnim.setVisibility(View.VISIBLE);
            holder.remainTime.setVisibility(View.VISIBLE);
            holder.singAnim.setBackgroundResource(R.drawable.kroom_sing_animation);
            animDrawable = (AnimationDrawable) holder.singAnim.getBackground();
            if (!animDrawable.isRunning())
                animDrawable.start();
            holder.remainTime.setText(singingLabel);
            if (pkMode) {
                //pk模式隐藏
                holder.remainTime.setVisibility(View.GONE);
            }
        } else {
            if (myInfo.getRole() == 400 || myInfo.getRole() == 500 || RoomModuleHub.getGiftModule().hasManagePermission()) {
                holder.singStatus.setVisibility(View.VISIBLE);
                holder.remainTime.setVisibility(View.GONE);
                // The top icon is hidden on rank 2 unless PK mode is on and not yet started. For
                // example, a normal queue shows it from rank 3 onward.
                if ((pkMode && !pkStarted) || position != 2)
                    holder.singAnim.setVisibility(View.VISIBLE);
                else
                    holder.singAnim.setVisibility(View.GONE);

                holder.singAnim.setBackgroundResource(R.drawable.kroom_top_song);
                holder.singAnim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pkMode && position >= micItems.size() + 1) //位于点歌末尾位置，无法置顶
                            return;
                        // Outside PK mode, ranks 1 and 2 ignore the click: rank 1 is shown as
                        // singing and rank 2 directly follows it.
                        if (!pkMode && position <= 2)
                            return;
                        showTopDialog(item.getId());
                    }
                });
            } else {
                holder.singStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new single-button dialog that cannot be cancelled by back or outside touch, and
     * stores it in tipDialog.
     */
    private ConfirmDialog buildTipDialog(String message) {
        tipDialog = new ConfirmDialog(context);
        tipDialog.setContentGravity(Gravity.CENTER);
        tipDialog.setSingleButtonMode();
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.confirm), (dialog, which) -> dialog.cancel());
        tipDialog.setMessage(message);
        return tipDialog;
    }

    /**
     * Joins the parts with a full-width comma and no trailing separator: ("A", "B", "C") gives
     * "A，B，C", and a single part comes back unchanged.
     */
    private String joinNames(String... params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; ++i) {
            sb.append(params[i]);
            if (i != params.length - 1)
                sb.append("，");
        }
        return sb.toString();
    }

    /**
     * Binds one normal queue row. position is the 1-based rank shown to the user, not the adapter
     * position: onBindViewHolder has already shifted it.
     */
    private void bindItem(OrderItemHolder holder, int position, KMicItem item) {
        KRoomUserInfo info = item.userInfo;
        holder.positionText.setText(String.valueOf(position));
        // Avatar and nickname are set only when the user info and its propers exist; the avatar
        // tag is what onClick later opens as a profile.
        if (info != null && info.getPropers() != null) {
            ImageLoader.getInstance().showUrlWith(holder.avatar1, info.getSmallHeadImg(), ImageDefaults.loginOptions);
            holder.avatar1.setTag(info);
            String nick = info.getNick();
            if (!TextUtils.isEmpty(nick))
                holder.nick1.setNickText(nick, info.isVip());
        }

        // Video flag 1 shows the video icon and 2 shows the live icon, with a fixed live title in
        // place of the song name. Any other value, including 0, falls to the audio icon.
        switch (item.getPropers().getVideo()) {
            default:
                holder.orderType.setImageResource(R.drawable.order_audio);
                holder.songName.setText(item.getSongName());
                break;
            case 1:
                holder.orderType.setImageResource(R.drawable.order_video);
                holder.songName.setText(item.getSongName());
                break;
            case 2:
                holder.orderType.setImageResource(R.drawable.order_live);
                holder.songName.setText(ResourceProvider.getInstance().getString(R.string.live));
                break;
        }

        // Recycled holders keep the previous row's images and click listener, so they are cleared
        // before the mode-specific bind sets them again.
        holder.cancelButton.setImageBitmap(null);
        holder.singAnim.setImageBitmap(null);
        holder.singAnim.setOnClickListener(null);
        if (RoomModuleHub.getGiftModule().isMultiRadioKtv()) {
            bindMicQueueItem(position, item, holder);
        } else {
            bindOrderItem(position, item, holder);
        }
        // The cancel area is shown to the singer of the item, to roles 400 and 500, and to viewers
        // with manage permission.
        if (item.getUid() == HSingApplication.getInstance().getUid() || myInfo.getRole() == 400
                || myInfo.getRole() == 500 || RoomModuleHub.getGiftModule().hasManagePermission()) {
            holder.cancelLayout.setVisibility(View.VISIBLE);
            holder.cancelButton.setBackgroundResource(R.drawable.kroom_cancel);
        } else {
            holder.cancelLayout.setVisibility(View.GONE);
        }
        holder.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a radio PK is enabled and started and pkStatus is 1, deletion is refused
                // with a toast before any dialog opens.
                if (RoomModuleHub.getGiftModule().isRadioPk() && KRoomHandler.getInstance().isPkEnabled() && KRoomHandler.getInstance().isPkStarted() && pkStatus == 1) {
                    CustomToast.showPlainText(context, HSingApplication.getResString(R.string.pk_can_not_del));
                    return;
                }
                // In multi-radio KTV the remove type depends only on ownership: 1 for the viewer's
                // own item, 2 for anyone else's.
                if (RoomModuleHub.getGiftModule().isMultiRadioKtv()) {
                    if (item.getUid() == HSingApplication.getInstance().getUid())
                        showDeleteDialog(item.getUid(), item.getId(), 1);
                    else
                        showDeleteDialog(item.getUid(), item.getId(), 2);
                } else {
                    // Elsewhere the type depends on rank: 2 for rank 1 and 1 for later ranks.
                    // Owners of the item and role 500 skip the role checks below.
                    if (item.getUid() == HSingApplication.getInstance().getUid() || myInfo.getRole() == 500) {
                        showDeleteDialog(item.getUid(), item.getId(), position == 1 ? 2 : 1);
                    } else {
                        // Other viewers cannot delete items queued by role 500 or 400 users and
                        // get a tip instead; a row without user info does nothing.
                        KRoomUserInfo info = item.userInfo;
                        if (info == null) return;
                        if (info.getRole() == 500) {
                            showTip(ResourceProvider.getInstance().getString(R.string.can_not_del_owner));
                        } else if (info.getRole() == 400) {
                            showTip(ResourceProvider.getInstance().getString(R.string.can_not_del_admin));
                        } else {
                            showDeleteDialog(item.getUid(), item.getId(), position == 1 ? 2 : 1);
                        }
                    }
                }
            }
        });

        // Chorus rows apply only while the gift module has chorus enabled; otherwise a chorus item
        // is drawn as a solo row.
        if (item.getPropers().getChorus() == 1 && RoomModuleHub.getGiftModule().isChorusEnabled()) {
            //合唱
            holder.orderType.setImageResource(R.drawable.order_chorus);
            holder.applyNum.setVisibility(View.GONE);
            if (item.getPropers().getPartner() > 0) {
                //已经有了合唱者
                holder.applyText.setVisibility(View.GONE);
                holder.nick2.setVisibility(View.VISIBLE);
            } else {
                // Without a partner, the apply button shows only while the item's start flag is 0.
                holder.applyText.setVisibility(item.getPropers().getStart() == 0 ? View.VISIBLE : View.GONE);
                holder.nick2.setVisibility(View.GONE);
            }
            // Other viewers get an apply button; the item's owner gets a look button that opens
            // the applicant list.
            if (item.getUid() != HSingApplication.getInstance().getUid()) {
                if (item.getPropers().getChorus_applied() == 1) {
                    holder.applyText.setText(HSingApplication.getResString(R.string.applied_chorus));
                    holder.applyText.setBackgroundResource(R.drawable.bg_chorus_applied_shape);
                    holder.applyText.setTextColor(HSingApplication.getResColor(R.color.color_aaaaaa));
                    holder.applyText.setOnClickListener(null);
                } else {
                    holder.applyText.setText(HSingApplication.getResString(R.string.apply));
                    holder.applyText.setBackgroundResource(R.drawable.bg_chorus_apply_shape);
                    holder.applyText.setTextColor(Color.parseColor("#FF6F3E"));
                    holder.applyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's callback marks the selected item as applied and
                            // refreshes the list, so the applied style is drawn on the next bind.
                            if (chorusApplyDialog == null) {
                                chorusApplyDialog = new ChorusLyricDialog(context, new MicItemCallback() {
                                    @Override
                                    public void onMicSelected(KMicItem micItem) {
                                        holder.applyText.setText(HSingApplication.getResString(R.string.applied_chorus));
                                        holder.applyText.setOnClickListener(null);
                                        micItem.getPropers().setChorus_applied(1);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                            chorusApplyDialog.showSong(item);
                        }
                    });
                }
            } else {
                // 我点了合唱的歌，看申请列表
                if (!chorusApplicants.containsKey(item.getId())) {
                    // Requested only while no applicant list is cached for this id, so the request
                    // is repeated on every bind until one of the applicant setters stores an
                    // entry.
                    KMicJNI.chorusList(0, item.getId());
                }
                // A missing cache entry counts as 0. The badge shows only when the count is above
                // 0, there is no partner yet and singing has not started.
                int nums = chorusApplicants.containsKey(item.getId()) ? chorusApplicants.get(item.getId()).size() : 0;
                holder.applyNum.setVisibility(nums > 0 && item.getPropers().getPartner() == 0 && item.getPropers().getStart() == 0 ? View.VISIBLE : View.GONE);
                holder.applyNum.setText("" + nums);
                holder.applyText.setText(HSingApplication.getResString(R.string.look));
                holder.applyText.setBackgroundResource(R.drawable.bg_chorus_apply_shape);
                holder.applyText.setTextColor(Color.parseColor("#FF6F3E"));
                holder.applyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chorusListDialog == null) {
                            chorusListDialog = new ChorusApplyDialog(context);
                        }
                        // May pass null when no applicants are cached for this mic yet.
                        chorusListDialog.setApplicants(chorusApplicants.get(item.getId()));
                        chorusListDialog.showForMic(item);
                    }
                });

            }
            // A chorus row narrows the song name to 90dp and anchors it after the second portrait;
            // the solo branch restores 190dp and the first portrait.
            holder.songName.setMaxWidth(ScreenUtil.dpToPx(90));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.songName.getLayoutParams();
            layoutParams.startToEnd = R.id.order_portrait_iv2;
            holder.songName.setLayoutParams(layoutParams);
            holder.avatar2.setVisibility(View.VISIBLE);
            // The partner id is looked up among the room's known users. An unknown partner, or id
            // 0, gets an empty nickname and the default chorus icon.
            KRoomUserInfo partner = RoomRouter.getUserInfo(item.getPropers().getPartner());
            if (partner != null) {
                holder.nick2.setText(partner.getName());
                ImageLoader.getInstance().showUrlWith(holder.avatar2, partner.getSmallHeadImg(), ImageDefaults.loginOptions);
                holder.avatar2.setTag(partner);
            } else {
                holder.nick2.setText("");
                holder.avatar2.setImageResource(R.drawable.icn_order_chorus);
            }
        } else {
            //独唱
            holder.songName.setMaxWidth(ScreenUtil.dpToPx(190));
            // Constraints are set again in both branches because a recycled holder may come from
            // the other kind of row.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.songName.getLayoutParams();
            layoutParams.startToEnd = R.id.order_portrait_iv;
            holder.songName.setLayoutParams(layoutParams);
            holder.avatar2.setVisibility(View.GONE);
            holder.applyText.setVisibility(View.GONE);
            holder.applyNum.setVisibility(View.GONE);
            holder.nick2.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both halves of the PK row; it fills avatar, type icon, song title and nickname the
     * same way bindItem does for normal rows.
     */
    private void bindUserInfo(ImageView portrait, ImageView orderType, TextView songName, UserNickTextView userName, KMicItem item) {
        KRoomUserInfo userInfo = item.userInfo;
        if (userInfo != null && userInfo.getPropers() != null) {
            ImageLoader.getInstance().showUrlWith(portrait, userInfo.getSmallHeadImg(), ImageDefaults.loginOptions);
            portrait.setTag(userInfo);
        }

        // Same video mapping as in bindItem: 1 is video, 2 is live with a fixed title, anything
        // else is audio.
        switch (item.getPropers().getVideo()) {
            default:
                orderType.setImageResource(R.drawable.order_audio);
                songName.setText(item.getSongName());
                break;
            case 1:
                orderType.setImageResource(R.drawable.order_video);
                songName.setText(item.getSongName());
                break;
            case 2:
                orderType.setImageResource(R.drawable.order_live);
                songName.setText(ResourceProvider.getInstance().getString(R.string.live));
                break;
        }

        if (userInfo != null) {
            String nick = userInfo.getNick();
            if (!TextUtils.isEmpty(nick))
                userName.setNickText(nick, userInfo.isVip());
        }
    }

    /**
     * Binds the merged PK row. Side 1 always carries the red label and item1; side 2 the blue
     * label and item2.
     */
    private void bindPkRow(int position, PkItemHolder holder, KMicItem item1, KMicItem item2) {
        holder.pkIcon1.setImageResource(R.drawable.label_red);
        holder.pkIcon2.setImageResource(R.drawable.label_blue);
        bindUserInfo(holder.avatar1, holder.orderType1, holder.songName1, holder.nick1, item1);
        bindUserInfo(holder.avatar2, holder.orderType2, holder.songName2, holder.nick2, item2);

        // Clears images and listeners left by a recycled holder before bindPkStatus decides what
        // each side shows.
        holder.cancelButton1.setImageBitmap(null);
        holder.singAnim1.setImageBitmap(null);
        holder.singAnim1.setOnClickListener(null);

        holder.cancelButton2.setImageBitmap(null);
        holder.singAnim2.setImageBitmap(null);
        holder.singAnim2.setOnClickListener(null);

        holder.cancelButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KRoomUserInfo info = item1.userInfo;
                // Same permission rule as normal rows, but deletion goes through
                // showDeletePkDialog. The PK row reaches here with position 1, so the type sent is
                // 2.
                if (item1.getUid() == HSingApplication.getInstance().getUid() || myInfo.getRole() == 500) {
                    showDeletePkDialog(item1.getId(), position == 1 ? 2 : 1, item1);
                } else {
                    if (info == null) return;
                    if (info.getRole() == 500) {
                        showTip(ResourceProvider.getInstance().getString(R.string.can_not_del_owner));
                    } else if (info.getRole() == 400) {
                        showTip(ResourceProvider.getInstance().getString(R.string.can_not_del_admin));
                    } else {
                        showDeletePkDialog(item1.getId(), position == 1 ? 2 : 1, item1);
                    }
                }
            }
        });

        holder.cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KRoomUserInfo info = item2.userInfo;
                // Mirrors the side-1 handler for item2, with the same role checks and the same
                // type rule.
                if (item2.getUid() == HSingApplication.getInstance().getUid() || myInfo.getRole() == 500) {
                    showDeletePkDialog(item2.getId(), position == 1 ? 2 : 1, item2);
                } else {
                    if (info == null) return;
                    if (info.getRole() == 500) {
                        showTip(ResourceProvider.getInstance().getString(R.string.can_not_del_owner));
                    } else if (info.getRole() == 400) {
                        showTip(ResourceProvider.getInstance().getString(R.string.can_not_del_admin));
                    } else {
                        showDeletePkDialog(item2.getId(), position == 1 ? 2 : 1, item2);
                    }
                }
            }
        });

        //判断状态
        bindPkStatus(holder, item1, item2);
    }

    /**
     * Stores the parent's context for the dialogs created later, so no dialog can open before the
     * first holder is created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The view types come from getItemViewType: 4 is the rank header, 1 the tip header, 3 the
        // PK row, 2 a normal queue row.
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.include_order_song_head, parent, false);
                return new AutoPlayHeadHolder(view);
            }
            case 3:
                View view = LayoutInflater.from(context).inflate(R.layout.kroom_orded_pk_items, parent, false);
                return new PkItemHolder(view);
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.kroom_orderd_item, parent, false);
                return new OrderItemHolder(view);
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.item_order_song_rank, parent, false);
                return new KingRankHolder(view);
        }
        // Reached only for a view type outside 1 to 4, which getItemViewType does not produce.
        return null;
    }

    /**
     * Replaces tipDialog with a newly built dialog each time and then shows it.
     */
    public void showTip(String text) {
        tipDialog = buildTipDialog(text);
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    /**
     * Clears pkStarted first, so a refused start also leaves the list in its non-PK layout. At
     * least two queued items are required, and the start flag is set only when PK mode is already
     * on.
     */
    public void startPk() {
        pkStarted = false;
        if (micItems.size() < 2) {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.pk_mode_not_enough));
            return;
        } else if (pkMode) { //已经切换成pk模式
            pkStarted = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the cached applicants for this mic, because a chosen partner ends the applying phase,
     * then sets the partner on the first item with that id.
     */
    public void updatePartner(int Id, int partner) {
        chorusApplicants.remove(Id);
        for (KMicItem item : micItems) {
            if (item.getId() == Id) {
                item.getPropers().setPartner(partner);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The bind methods read myInfo.getRole() without a null check, so this must be called before
     * any queue or PK row is bound.
     */
    public void setMyInfo(KRoomUserInfo info) {
        myInfo = info;
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list; null clears the ranking. Only the first
     * three entries are shown.
     */
    public void setRankList(List<OrderSongRank> rankList) {
        this.rankList.clear();
        if (rankList != null) {
            this.rankList.addAll(rankList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the list for this mic id, creating it on first use; duplicates are not filtered.
     */
    public void addChorusApplicant(int Id, KRoomUserInfo info) {
        if (chorusApplicants.containsKey(Id)) {
            chorusApplicants.get(Id).add(info);
        } else {
            ArrayList<KRoomUserInfo> list = new ArrayList<>();
            list.add(info);
            chorusApplicants.put(Id, list);
        }

        // If the applicant dialog is showing this same mic, it is refreshed immediately with the
        // updated list.
        if (chorusListDialog != null && chorusListDialog.isShowing() && Id == chorusListDialog.getCurrentMicId()) {
            chorusListDialog.setApplicants(chorusApplicants.get(Id));
        }
        notifyDataSetChanged();
    }

    /**
     * Outside PK mode this does nothing, not even a refresh.
     */
    public void stopPk() {
        if (pkMode) {//pk模式才加载行
            pkStarted = false;
            notifyDataSetChanged();
        }
    }

    public int getRemovingMicId() {
        return removingMicId;
    }

    /**
     * Two header rows plus one row per item. A started PK merges two items into one row, so one
     * row less. Example: 5 items give 7 rows, or 6 while the PK is started.
     */
    @Override
    public int getItemCount() {
        int itemCount = micItems.size() + 1 + 1;
        return pkStarted ? itemCount - 1 : itemCount;
    }

    /**
     * Maps a permission code to a list of role labels by index. Example: 3 joins labels 0 and 2,
     * and 0 gives label 4 alone. Unknown codes fall back to label 0 only.
     */
    public String getOrderPermissionText(int orderPermission) {
        switch (orderPermission) {
            case 3:
                return joinNames(orderLabels[0], orderLabels[2]);
            case 2:
                return joinNames(orderLabels[0], orderLabels[2], orderLabels[3]);
            case 1:
                return joinNames(orderLabels[0], orderLabels[1], orderLabels[2]);
            case 4:
                return joinNames(orderLabels[0], orderLabels[1], orderLabels[3]);
            case 7:
                return joinNames(orderLabels[0]);
            case 5:
                return joinNames(orderLabels[0], orderLabels[1]);
            case 6:
                return joinNames(orderLabels[0], orderLabels[3]);
            case 0:
                return joinNames(orderLabels[4]);
            default:
                return joinNames(orderLabels[0]);
        }
    }

    /**
     * Positions 0 and 1 are always the two headers. Position 2 is the PK row only while pkStarted
     * is set, and every other position is a normal queue row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        } else if (position == 1) {
            return 1;
        }
        if (pkStarted && position == 2) {
            return 3;
        }
        return 2;
    }

    public boolean isPkMode() {
        return pkMode;
    }

    /**
     * The adapter position is decremented before reaching the row binders, so they receive a
     * 1-based rank.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // With an empty queue only the two headers are bound, which keeps the micItems lookups
        // below from running on an empty list.
        if ((!micItems.isEmpty()) || (type == 4 || type == 1)) { //排麦列表
            switch (type) {
                case 1:
                    AutoPlayHeadHolder head = (AutoPlayHeadHolder) holder;
                    // In PK mode the header shows a PK tip; otherwise it shows who may order songs
                    // according to orderPermission.
                    if (pkMode) {
                        if (familyPkMode) {
                            head.tipText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.family_pk_mode_tip)));
                        } else {
                            head.tipText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.pk_mode_tip)));
                        }
                    } else {
                        String permission = getOrderPermissionText(orderPermission);
                        head.tipText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.who_can_order_mic), permission));
                    }
                    // Multi-radio KTV overrides the tip set above. The auto-play text reads auto
                    // play for managers whatever the current mode; for others it reflects the
                    // mode.
                    if (RoomModuleHub.getGiftModule().isMultiRadioKtv()) {
                        head.tipText.setText(HSingApplication.getResString(R.string.kroom_multi_radio_ktv_order_song_tip));
                        KRoomUserInfo info = RoomRouter.getUserInfo(RoomRouter.getMyUid());
                        // Counts as manager with role 500 or 400, or with manage permission; a
                        // viewer missing from the room's user list counts as not a manager.
                        boolean isOwnerOrAdmin = info != null && (info.getRole() == 500 || info.getRole() == 400 || RoomModuleHub.getGiftModule().hasManagePermission());
                        if (isOwnerOrAdmin) {
                            head.autoPlayText.setText(HSingApplication.getResString(R.string.auto_play));
                        } else if (RoomModuleHub.getMicModule().isAutoPlay()) {
                            head.autoPlayText.setText(HSingApplication.getResString(R.string.auto_play));
                        } else {
                            head.autoPlayText.setText(HSingApplication.getResString(R.string.host_play));
                        }
                        head.autoPlayText.setVisibility(View.VISIBLE);
                        head.autoPlaySwitch.setVisibility(isOwnerOrAdmin ? View.VISIBLE : View.GONE);
                        // Checked sends play mode 0 and unchecked sends 1. The listener is
                        // attached after setChecked below.
                        head.autoPlaySwitch.setOnCheckedChangeListener(null);
                        // Detaching the listener first means that restoring the switch state
                        // during a bind does not send a play-mode change back to KRoomJNI.
                        boolean autoPlayMode = RoomModuleHub.getMicModule().isAutoPlay();
                        head.autoPlaySwitch.setChecked(autoPlayMode);
                        head.autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (isChecked) {
                                KRoomJNI.changeMicQueuePlayMode(0);
                            } else {
                                KRoomJNI.changeMicQueuePlayMode(1);
                            }
                        });
                    } else {
                        head.autoPlayText.setText("");
                        head.autoPlayText.setVisibility(View.GONE);
                        head.autoPlaySwitch.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // Example: adapter position 2 becomes 1, so the PK row pairs micItems 0 and 1.
                    position--;
                    bindPkRow(position, (PkItemHolder) holder, micItems.get(position - 1), micItems.get(position));
                    break;
                case 2:
                    // Example without PK: position 2 becomes rank 1 and reads micItems 0. With PK
                    // started, position 3 becomes rank 2 and reads micItems 2, since items 0 and 1
                    // sit in the PK row.
                    position--;
                    KMicItem item = pkStarted ? micItems.get(position) : micItems.get(position - 1);
                    if (item != null)
                        bindItem(((OrderItemHolder) holder), position, item);
                    break;
                case 4:
                    KingRankHolder rankHolder = (KingRankHolder) holder;
                    // Fills up to three avatar slots with ranks 1 to 3. Example: two ranking
                    // entries show slots 0 and 1 and hide slot 2.
                    for (int i = 0; i < rankHolder.rankAvatars.length; i++) {
                        if (i < rankList.size()) {
                            rankHolder.rankAvatars[i].setVisibility(View.VISIBLE);
                            rankHolder.rankAvatars[i].setAvatarUrl(rankList.get(i).getUinfo().getSmallHeadImg());
                            rankHolder.rankAvatars[i].setRank(i + 1);
                        } else rankHolder.rankAvatars[i].setVisibility(View.GONE);
                    }
                    // A click on the rank header records a report for the view and opens the
                    // singing-ranking dialog.
                    rankHolder.itemView.setOnClickListener((v2) -> {
                        ReportUtil.setViewClickContent(v2, "K房页面-排麦页-点击K歌之王");
                        KRoomDialogManager.getInstance().showKingOfSingDialog();
                    });
                    break;
            }
        }
    }

    /**
     * Portrait clicks from both holder types land here. The profile opened is the view's tag,
     * which is set only when the row had user info.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_portrait_iv:
            case R.id.order_portrait_iv2:
                KRoomUserInfo userInfo = (KRoomUserInfo) v.getTag();
                KRoomDialogManager.getInstance().openUserProfile(userInfo);
                break;
        }
    }

    /**
     * Replaces the cached list for this mic wholesale, unlike addChorusApplicant which appends,
     * and refreshes a matching open dialog.
     */
    public void setChorusApplicants(int micId, ArrayList<KRoomUserInfo> infos) {
        chorusApplicants.put(micId, infos);
        if (chorusListDialog != null && chorusListDialog.isShowing() && micId == chorusListDialog.getCurrentMicId()) {
            chorusListDialog.setApplicants(infos);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the header text changes on its next bind.
     */
    public void setOrderPermission(int orderPermission) {
        this.orderPermission = orderPermission;
    }

    /**
     * Stored without a refresh, because it is read only when a cancel area is clicked.
     */
    public void setPkStatus(int status) {
        this.pkStatus = status;
    }

    /**
     * Modes 1 and 2 both enable PK mode, and 2 also marks it as family PK. Any other value turns
     * both off. pkStarted is not touched here.
     */
    public void setPkMode(int mode) {
        pkMode = mode == 1 || mode == 2;
        familyPkMode = mode == 2;
        notifyDataSetChanged();
    }

    /**
     * Stored without a refresh; rows pick it up the next time they bind.
     */
    public void setSingingLabel(String label) {
        singingLabel = label;
    }

    /**
     * Holds the views of both sides of a PK row, which are looked up inside two sub-layouts
     * sharing the same child ids.
     */
    public class PkItemHolder extends RecyclerView.ViewHolder {
        private View pkItemView1, pkItemView2;
        private ImageView pkIcon1, orderType1, singAnim1, pkIcon2, orderType2, singAnim2, cancelButton1, cancelButton2;
        private RoundImageView1 avatar1, avatar2;
        private TextView songName1, familyTag1, remainTime1, songName2, familyTag2, remainTime2, cancelPkText1, cancelPkText2;
        private UserNickTextView nick1, nick2;
        private View cancelLayout1, cancelLayout2, singStatus1, singStatus2;

        public PkItemHolder(View view) {
            super(view);
            // Both sides share child ids, so side-specific views are found through these two
            // containers rather than through the whole row.
            pkItemView1 = view.findViewById(R.id.kroom_orded_pk_rl_item1);
            pkItemView2 = view.findViewById(R.id.kroom_orded_pk_rl_item2);
            pkIcon1 = pkItemView1.findViewById(R.id.order_pk_icon);
            avatar1 = view.findViewById(R.id.order_portrait_iv);
            songName1 = pkItemView1.findViewById(R.id.order_song_name_tv);
            familyTag1 = pkItemView1.findViewById(R.id.family_pk_tag_tv);
            nick1 = pkItemView1.findViewById(R.id.order_user_name_tv);
            cancelLayout1 = pkItemView1.findViewById(R.id.cancel_layout);
            cancelButton1 = pkItemView1.findViewById(R.id.cancel_order);
            singAnim1 = pkItemView1.findViewById(R.id.sing_anim_iv);
            remainTime1 = pkItemView1.findViewById(R.id.remain_time);
            orderType1 = pkItemView1.findViewById(R.id.order_type);

            cancelPkText1 = pkItemView1.findViewById(R.id.tv_pk_cancel);
            cancelPkText1.setText(ResourceProvider.getInstance().getString(R.string.kroom_pk_cancel));
            singStatus1 = pkItemView1.findViewById(R.id.rl_sing_status);

            singStatus2 = pkItemView2.findViewById(R.id.rl_sing_status);
            pkIcon2 = pkItemView2.findViewById(R.id.order_pk_icon);
            avatar2 = pkItemView2.findViewById(R.id.order_portrait_iv);
            songName2 = pkItemView2.findViewById(R.id.order_song_name_tv);
            familyTag2 = pkItemView2.findViewById(R.id.family_pk_tag_tv);
            nick2 = pkItemView2.findViewById(R.id.order_user_name_tv);
            cancelLayout2 = pkItemView2.findViewById(R.id.cancel_layout);
            cancelButton2 = pkItemView2.findViewById(R.id.cancel_order);
            singAnim2 = pkItemView2.findViewById(R.id.sing_anim_iv);
            remainTime2 = pkItemView2.findViewById(R.id.remain_time);
            orderType2 = pkItemView2.findViewById(R.id.order_type);
            cancelPkText2 = pkItemView2.findViewById(R.id.tv_pk_cancel);
            cancelPkText2.setText(ResourceProvider.getInstance().getString(R.string.kroom_pk_cancel));

            // Portrait clicks go to the adapter's onClick, which opens the tagged user's profile.
            avatar1.setOnClickListener(OrderSongAdapter.this);
            avatar2.setOnClickListener(OrderSongAdapter.this);
        }
    }

    /**
     * Views for one normal queue row, including the second portrait and apply controls used only
     * by chorus rows.
     */
    public class OrderItemHolder extends RecyclerView.ViewHolder {
        private TextView songName, familyTag, remainTime;
        private ImageView orderType, singAnim, cancelButton;
        private RoundImageView1 avatar1, avatar2;
        private UserNickTextView nick1, nick2;
        private View cancelLayout, singStatus;
        private TextView positionText, applyText;
        private HSingTextXView applyNum;

        public OrderItemHolder(View view) {
            super(view);
            positionText = view.findViewById(R.id.position_tv);
            avatar1 = view.findViewById(R.id.order_portrait_iv);
            avatar2 = view.findViewById(R.id.order_portrait_iv2);
            // Gives the partner portrait a 1px white border.
            avatar2.setBorder(1, HSingApplication.getResColor(R.color.pure_white));
            songName = view.findViewById(R.id.order_song_name_tv);
            familyTag = view.findViewById(R.id.family_pk_tag_tv);
            nick1 = view.findViewById(R.id.order_user_name_tv);
            nick2 = view.findViewById(R.id.order_user_name_tv2);
            cancelLayout = view.findViewById(R.id.cancel_layout);
            cancelButton = view.findViewById(R.id.cancel_order);
            singAnim = view.findViewById(R.id.sing_anim_iv);
            remainTime = view.findViewById(R.id.remain_time);
            orderType = view.findViewById(R.id.order_type);
            singStatus = view.findViewById(R.id.rl_sing_status);
            applyText = view.findViewById(R.id.order_item_apply);
            applyNum = view.findViewById(R.id.order_item_applynum);

            avatar1.setOnClickListener(OrderSongAdapter.this);
            avatar2.setOnClickListener(OrderSongAdapter.this);
        }
    }

    /**
     * Views of the tip header; the auto-play text and switch appear only in multi-radio KTV rooms.
     */
    public class AutoPlayHeadHolder extends RecyclerView.ViewHolder {
        private TextView tipText;
        private TextView autoPlayText;
        private SwitchButton autoPlaySwitch;

        public AutoPlayHeadHolder(View view) {
            super(view);
            tipText = view.findViewById(R.id.tip_tv);
            autoPlayText = view.findViewById(R.id.auto_mic_text);
            autoPlaySwitch = view.findViewById(R.id.auto_mic_toggle);
        }
    }

    /**
     * Ranking header with a fixed title and exactly three avatar slots, filled by onBindViewHolder
     * from rankList.
     */
    public class KingRankHolder extends RecyclerView.ViewHolder {
        private TextView rankTitle;
        /**
         * Its length of 3 caps how many ranking entries are shown, whatever the size of rankList.
         */
        private GiftSenderView[] rankAvatars = new GiftSenderView[3];

        public KingRankHolder(View view) {
            super(view);
            rankTitle = view.findViewById(R.id.rank_title);
            rankAvatars[0] = view.findViewById(R.id.rank_1);
            rankAvatars[1] = view.findViewById(R.id.rank_2);
            rankAvatars[2] = view.findViewById(R.id.rank_3);
            rankTitle.setText(HSingApplication.getResString(R.string.king_of_sing));
        }
    }
}
