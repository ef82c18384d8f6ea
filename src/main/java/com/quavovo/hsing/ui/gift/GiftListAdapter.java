/*
 * Feeds a list view of gift cells from a list of gift items, picking one of three holder kinds per
 * item (pack, clan, or otherwise normal) that all share one inflated layout. getView binds each
 * cell in two passes: the holder's bind fills in name, price, discount and type-specific badges,
 * then updateItemView applies the selected or unselected look by sizing the icon, toggling badges,
 * animating and loading the image. Selection is one shared index, which select changes before a
 * full notifyDataSetChanged. Free-ticket cells whose countdown is still running register in
 * pendingHolders, which a once-a-second task started by startRefreshing updates until the
 * countdown ends; cancelRefresh and release stop that work.
 */
package com.quavovo.hsing.ui.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PreviewResManager;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanGiftItem;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.ScaledImageCallback;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.CustomToast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GiftListAdapter extends BaseAdapter {
    private static final int INVALID_POSITION = -1;
    /**
     * Unselected icon edge in pixels, and the decode size of every network icon request in
     * bindIcon; updateItemView compares the icon's layout params against it to tell whether a
     * resize is pending.
     */
    private static final int ITEM_SIZE = ScreenUtil.dpToPx(48.0f);
    /**
     * Edge of the selected cell's icon in pixels, set in updateItemView; the image request itself
     * still asks for ITEM_SIZE.
     */
    private static final int SELECTED_SIZE = ScreenUtil.dpToPx(54.24f);
    /**
     * Adapter-owned copy of the caller's list; setItems clears and refills it rather than keeping
     * the caller's reference, so it is never null after construction.
     */
    private List<FriendsSongMenuGiftItem> items = new ArrayList<>();
    /**
     * Index of the highlighted row, or INVALID_POSITION when nothing is selected; bind,
     * updateItemView and bindIcon each compare row positions against it.
     */
    private int selectedPosition = INVALID_POSITION;

    /**
     * Bound to the looper of the thread that constructs the adapter, so countdown updates posted
     * through it change views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holders of free-ticket cells whose countdown has not ended, keyed by the item's mId; bind
     * adds and removes entries, and the refresh task drains them once the countdown is over.
     */
    private SparseArray<GiftViewHolder> pendingHolders = new SparseArray<>();

    /**
     * Handle of the repeating countdown task, kept so a second start or a cancel can stop the
     * earlier one.
     */
    private ScheduledFuture<?> refreshTask;

    private Context context;

    /**
     * One set and three animators are shared by all cells and retargeted in playEnterAnimation, so
     * at most one cell animates at a time.
     */
    private AnimatorSet animatorSet;
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    public GiftListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end of the list give null instead of throwing.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * Returns 1 for pack items, 2 for clan items and 0 otherwise; these values must match the
     * switch in getView and stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            FriendsSongMenuGiftItem item = items.get(position);
            if (item instanceof PackGiftItem) {
                return 1;
            } else if (item instanceof ClanGiftItem) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Returns convertView unchanged, without rebinding, only when asked for row 0 with a recycled
     * view while the parent already holds one child per item. Every other call inflates or reuses
     * a view, builds the holder class for the view type on inflation, and binds. The list view
     * recycles views per type, so a reused view's tagged holder matches the item's kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != 0 || convertView == null || parent == null || parent.getChildCount() != getCount()) {
            int type = getItemViewType(position);
            GiftViewHolder viewHolder;
            View view;

            if (convertView == null) {
                // All three types inflate the same layout; each holder subclass decides which of
                // its views it looks up and uses.
                view = LayoutInflater.from(context).inflate(R.layout.input_gift_item, parent, false);
                switch (type) {
                    case 0:
                        viewHolder = new NormalGiftViewHolder(view);
                        break;
                    case 1:
                        viewHolder = new PackGiftViewHolder(view);
                        break;
                    case 2:
                        viewHolder = new ClanGiftViewHolder(view);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown type");
                }
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (GiftViewHolder) view.getTag();
            }

            FriendsSongMenuGiftItem item = items.get(position);
            // bind must run before updateItemView, which relies on the discount text bind leaves
            // behind and overrides the badge visibility bind and bindExtra chose.
            viewHolder.bind(item, position);
            updateItemView(viewHolder, item, position);

            return view;
        }

        return convertView;
    }

    /**
     * Lists count as equal when sizes match and every element of next is in the current list, so
     * order is ignored; [a, b] replacing [b, a] causes no refresh.
     */
    private boolean isSameItems(List<FriendsSongMenuGiftItem> next) {
        return this.items != null && next != null && this.items.size() == next.size() && this.items.containsAll(next);
    }

    /**
     * Returns early when isSameItems matches; otherwise copies the elements in, with null treated
     * as an empty list, and redraws every cell.
     */
    public void setItems(List<FriendsSongMenuGiftItem> items) {
        if (isSameItems(items)) {
            return;
        }

        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    /**
     * Choosing the selected index again clears the selection unless isForce, which always leaves
     * index selected. With row 3 selected, select(3, false) gives INVALID_POSITION, select(3,
     * true) keeps 3, and select(5, false) gives 5.
     */
    public void select(int index, boolean isForce) {
        if (selectedPosition == index) {
            selectedPosition = INVALID_POSITION;
        } else {
            selectedPosition = index;
        }

        if (isForce) {
            selectedPosition = index;
        }

        notifyDataSetChanged();
    }

    /**
     * Any earlier task is cancelled first, so at most one stays scheduled. The task fires at once
     * and then every second on the pool thread, but only posts its work to the handler, so the
     * view changes run on the handler's thread.
     */
    public void startRefreshing() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        refreshTask = ThreadPoolManager.getInstance().scheduleWithFixedDelay(() -> handler.post(() -> {
            // Walks backwards so removing an entry does not shift the entries still to be visited.
            // Once the countdown is over, each holder is restored to show its name and is removed;
            // before that, each is dimmed to 0.4 alpha with the countdown text in the price slot.
            for (int i = pendingHolders.size() - 1; i >= 0; i--) {
                int key = pendingHolders.keyAt(i);
                GiftViewHolder gift = pendingHolders.valueAt(i);
                if (gift != null) {
                    if (RoomManager.getInstance().isCountdownOver()) {
                        pendingHolders.remove(key);
                        gift.icon.setAlpha(1.0f);
                        gift.nameText.setVisibility(View.VISIBLE);
                        gift.priceText.setText("");
                        gift.priceText.setVisibility(View.GONE);
                    } else {
                        gift.icon.setAlpha(0.4f);
                        gift.nameText.setVisibility(View.GONE);
                        gift.priceText.setVisibility(View.VISIBLE);
                        gift.priceText.setText(RoomManager.getInstance().getCountdownText());
                    }
                }
            }
        }), 0, 1, TimeUnit.SECONDS);
    }

    public void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /**
     * Cancels the shared animators and drops them so playEnterAnimation builds fresh ones, clears
     * all queued handler work and pending holders, and cancels the refresh task; unlike
     * cancelRefresh, it leaves refreshTask set.
     */
    public void release() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }

        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (pendingHolders != null) {
            pendingHolders.clear();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    /**
     * The selected branch hides corner tags, discount and type badges, enlarges the icon, plays
     * the enter animation and shows a preview. The unselected branch releases any preview, undoes
     * animation transforms and restores the badges according to the item and the discount text.
     */
    private void updateItemView(GiftViewHolder holder, FriendsSongMenuGiftItem item, int position) {
        if (position == selectedPosition) {
            holder.background.setVisibility(View.VISIBLE);

            holder.nameText.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
            // The icon grows from ITEM_SIZE to SELECTED_SIZE; the unselected branch sets it back.
            lp.width = lp.height = SELECTED_SIZE;
            holder.icon.setLayoutParams(lp);
            if (holder instanceof NormalGiftViewHolder) {
                NormalGiftViewHolder normalGiftViewHolder = (NormalGiftViewHolder) holder;
                if (normalGiftViewHolder.leftTag != null) {
                    normalGiftViewHolder.leftTag.setVisibility(View.GONE);
                }

                if (normalGiftViewHolder.rightTag != null) {
                    normalGiftViewHolder.rightTag.setVisibility(View.GONE);
                }

                if (normalGiftViewHolder.attackTag != null) {
                    normalGiftViewHolder.attackTag.setVisibility(View.GONE);
                }
            } else if (holder instanceof PackGiftViewHolder) {
                PackGiftViewHolder packGiftViewHolder = (PackGiftViewHolder) holder;
                if (packGiftViewHolder.dayText != null) {
                    packGiftViewHolder.dayText.setVisibility(View.GONE);
                }

                if (packGiftViewHolder.numText != null) {
                    packGiftViewHolder.numText.setVisibility(View.GONE);
                }

                if (packGiftViewHolder.tagView != null) {
                    packGiftViewHolder.tagView.setVisibility(View.GONE);
                }
            } else if (holder instanceof ClanGiftViewHolder) {
                ClanGiftViewHolder clanGiftViewHolder = (ClanGiftViewHolder) holder;
                if (clanGiftViewHolder.levelText != null) {
                    clanGiftViewHolder.levelText.setVisibility(View.GONE);
                }
            }
            if (holder.discountText != null) {
                holder.discountText.setVisibility(View.GONE);
            }

            // playEnterAnimation tags largeContainer with the gift id, so a repeated getView for
            // the same selected gift does not restart a running animation.
            playEnterAnimation(holder.largeContainer, item.mId);

            PreviewResManager.getInstance().showPreview(item, holder.icon);

            // For a clan gift, a toast names the required level when the current family's level is
            // below it or the family has no clan; nothing is shown when there is no current
            // family.
            if (item instanceof ClanGiftItem) {
                Clan family = FamilyRequests.getInstance().getCurrentFamily();
                if (family != null) {
                    ClanGiftItem clanGiftItem = (ClanGiftItem) item;
                    if (clanGiftItem.mFamilyLevel > family.levelInfo.level || !family.hasClan()) {
                        CustomToast.showPlainText(context, String.format(Locale.US, HSingApplication.getResString(R.string.clan_level_send_gift_tip), clanGiftItem.mFamilyLevel));
                    }
                }
            }

            // Posted so the image load runs after the enlarged layout size has been applied.
            holder.icon.post(() -> bindIcon(holder, item));
        } else {
            PreviewResManager.getInstance().releasePreviewView(holder.icon);

            resetView(holder);

            if (holder instanceof NormalGiftViewHolder) {
                NormalGiftViewHolder normalGiftViewHolder = (NormalGiftViewHolder) holder;
                if (normalGiftViewHolder.leftTag != null) {
                    // The left tag shows only when there is no discount text and the item has
                    // mLTag, matching bindTags, where the discount badge takes precedence.
                    if (!holder.hasDiscountText() && !TextUtils.isEmpty(item.mLTag)) {
                        normalGiftViewHolder.leftTag.setVisibility(View.VISIBLE);
                    }
                }

                if (normalGiftViewHolder.rightTag != null) {
                    normalGiftViewHolder.rightTag.setVisibility(TextUtils.isEmpty(item.mRTag) ? View.GONE : View.VISIBLE);
                }

                if (normalGiftViewHolder.attackTag != null) {
                    normalGiftViewHolder.updateAttackTag(item);
                }
            } else if (holder instanceof PackGiftViewHolder) {
                PackGiftViewHolder packGiftViewHolder = (PackGiftViewHolder) holder;
                if (packGiftViewHolder.dayText != null) {
                    packGiftViewHolder.dayText.setVisibility(View.VISIBLE);
                }

                if (packGiftViewHolder.numText != null) {
                    packGiftViewHolder.numText.setVisibility(View.VISIBLE);
                }

                if (packGiftViewHolder.tagView != null) {
                    packGiftViewHolder.tagView.setVisibility(TextUtils.isEmpty(item.mRTag) ? View.GONE : View.VISIBLE);
                }
            } else if (holder instanceof ClanGiftViewHolder) {
                ClanGiftViewHolder clanGiftViewHolder = (ClanGiftViewHolder) holder;
                if (clanGiftViewHolder.levelText != null) {
                    clanGiftViewHolder.levelText.setVisibility(View.VISIBLE);
                }
            }
            // hasDiscountText reads the text bind left, which is empty when the item has no
            // discount, so only discounted items get the badge back.
            if (holder.discountText != null) {
                if (holder.hasDiscountText()) {
                    holder.discountText.setVisibility(View.VISIBLE);
                }
            }

            // Post the icon load when the size was just reset, so it runs after the new layout
            boolean needSet = true;
            ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
            // The direct path needs a selection and an icon already at ITEM_SIZE. In that case any
            // loader still queued from an earlier call, kept in the icon's tag, is removed so it
            // cannot run later, and the image is bound at once. With no selection the size is
            // always reset and the load is posted.
            if (lp.width == ITEM_SIZE && lp.height == ITEM_SIZE && selectedPosition != INVALID_POSITION) {
                needSet = false;
            } else {
                lp.width = lp.height = ITEM_SIZE;
                holder.icon.setLayoutParams(lp);
            }
            if (needSet) {
                Runnable loader = () -> bindIcon(holder, item);
                holder.icon.post(loader);
                holder.icon.setTag(loader);
            } else {
                if (holder.icon.getTag() != null) {
                    holder.icon.removeCallbacks((Runnable) holder.icon.getTag());
                }
                bindIcon(holder, item);
            }
        }
    }

    /**
     * Returns early when the running set already targets a view tagged with the same gift id.
     * Otherwise it cancels the running set, whose cancel listener restores its own target's alpha
     * to 1, and retargets the shared animators to this view. Over 400 ms the view fades from 0 to
     * 1 while scaling from 0.3 up to 1.05 and back to 1.0.
     */
    private void playEnterAnimation(View view, int giftId) {
        view.setTag(giftId);
        if (animatorSet != null && animatorSet.isStarted()) {
            if (alphaAnimator != null) {
                View target = (View) alphaAnimator.getTarget();
                // Unboxes the target's tag, which is set on each view this method animates.
                if (target != null && (Integer) target.getTag() == giftId) {
                    return;
                }
            }
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        } else {
            alphaAnimator.setTarget(view);
        }
        if (scaleXAnimator == null) {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.05f, 1.0f);
        } else {
            scaleXAnimator.setTarget(view);
        }
        if (scaleYAnimator == null) {
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.05f, 1.0f);
        } else {
            scaleYAnimator.setTarget(view);
        }

        // Each call makes a new set whose listener is bound to this view, so a cancel fixes alpha
        // on the view that set was animating.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setAlpha(1.0f);
            }
        });

        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    /**
     * Undoes any scale or alpha left on a recycled view by an enter animation that was cancelled
     * or is still running, on both the cell root and largeContainer.
     */
    private void resetView(GiftViewHolder holder) {
        holder.root.setAlpha(1.0f);
        holder.root.setScaleX(1.0f);
        holder.root.setScaleY(1.0f);
        holder.largeContainer.setAlpha(1.0f);
        holder.largeContainer.setScaleX(1.0f);
        holder.largeContainer.setScaleY(1.0f);
    }

    /**
     * An inner, non-static class, so holders can read the adapter's selectedPosition and register
     * in its pendingHolders. Views are looked up once per inflated layout and kept with the view
     * for recycling.
     */
    public abstract class GiftViewHolder {
        View root;
        View largeContainer;
        View background;
        ImageView icon;
        TextView nameText;
        TextView priceText;
        TextView discountText;

        GiftViewHolder(View root) {
            this.root = root;
            largeContainer = root.findViewById(R.id.large_container);
            background = root.findViewById(R.id.bg);
            icon = (ImageView) root.findViewById(R.id.friends_song_menu_gift_item_iv);
            nameText = (TextView) root.findViewById(R.id.friends_song_menu_gift_item_gift);
            priceText = (TextView) root.findViewById(R.id.friends_song_menu_gift_item_coins_layout_cost);
            discountText = (TextView) root.findViewById(R.id.friends_song_menu_gift_item_left_clan_discount);
        }

        void bind(FriendsSongMenuGiftItem item, int position) {
            // A recycled holder may still be registered for another gift, and this gift may still
            // be registered under an older holder, so both entries are dropped before the
            // countdown check can add a fresh one.
            pendingHolders.remove(item.mId);
            int registered = pendingHolders.indexOfValue(this);
            if (registered >= 0) {
                pendingHolders.removeAt(registered);
            }

            // Every field bind touches is reset first, since the view may still show state from
            // the item it held before.
            icon.setAlpha(1.0f);
            nameText.setText(item.mName);
            nameText.setTextColor(Color.parseColor(position == selectedPosition ? "#FFFFE14A" : "#FFFFFF"));
            nameText.setVisibility(View.GONE);
            priceText.setText("");
            priceText.setTextColor(Color.parseColor(position == selectedPosition ? "#FFFFE14A" : "#CCFFFFFF"));
            priceText.setVisibility(View.VISIBLE);
            background.setVisibility(View.GONE);
            // Only the first matching branch applies, in this order: a free ticket with a
            // countdown; mId 0, which shows the user's remaining flower count; mId -1, which shows
            // the name and no price; support items with the accompany count; free items with the
            // bean icon; and all others with the coin icon and mPrice.
            if (item.isFreeTicket()) {
                priceText.setCompoundDrawablesRelative(null, null, null, null);
                if (RoomManager.getInstance().isCountdownOver()) {
                    nameText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.GONE);
                } else {
                    icon.setAlpha(0.4f);
                    nameText.setVisibility(View.GONE);
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText(RoomManager.getInstance().getCountdownText());

                    // Keyed by mId, so two cells with the same gift id share one entry and only
                    // the latest holder gets countdown updates.
                    pendingHolders.put(item.mId, this);
                }
            } else if (item.mId == 0) {
                priceText.setCompoundDrawablesRelative(null, null, null, null);
                priceText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.flower_left), UserInfoManager.getInstance().getSelfUserInfo().flowerLeftCount));
            } else if (item.mId == -1) {
                nameText.setVisibility(View.VISIBLE);
                priceText.setText("");
                priceText.setCompoundDrawablesRelative(null, null, null, null);
                priceText.setVisibility(View.GONE);
            } else if (item.isSupport()) {
                Drawable d = HSingApplication.getInstance().getResources().getDrawable(position == selectedPosition ? R.drawable.ic_gift_support_tag_selected : R.drawable.ic_gift_support_tag);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                priceText.setCompoundDrawablesRelative(d, null, null, null);
                priceText.setText(String.valueOf(item.accompany));
            } else if (item.isFree()) {
                Drawable d = HSingApplication.getInstance().getResources().getDrawable(position == selectedPosition ? R.drawable.gift_bean_s3_selected : R.drawable.gift_bean_s3);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                priceText.setCompoundDrawablesRelative(d, null, null, null);
                priceText.setText(String.valueOf(item.mPrice));
            } else {
                Drawable d = HSingApplication.getInstance().getResources().getDrawable(position == selectedPosition ? R.drawable.gift_coin_s3_selected : R.drawable.gift_coin_s3);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                priceText.setCompoundDrawablesRelative(d, null, null, null);
                priceText.setText(String.valueOf(item.mPrice));
            }
            // The badge shows only for mDiscount from 1 to 99, and the number depends on the
            // build. With mDiscount 80, BuildFlavor.isIndia() shows 100 - 80 = 20,
            // ApiConfig.isNotHsing() shows 80, and otherwise 80 / 10.0 = 8 formatted by "#.#" as
            // "8"; an mDiscount of 85 would give "8.5".
            if (item.mDiscount > 0 && item.mDiscount < 100) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setBackground(HSingApplication.getInstance().getResources().getDrawable(R.drawable.gift_item_left_clan_discount_bg));
                DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                if (BuildFlavor.isIndia()) {
                    discountText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.d_discount), format.format(100 - item.mDiscount)));
                } else if (ApiConfig.isNotHsing()) {
                    discountText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.d_discount), format.format(item.mDiscount)));
                } else {
                    discountText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.d_discount), format.format(item.mDiscount / 10.0f)));
                }
            } else {
                // Emptying the text matters, because hasDiscountText tests its length to decide
                // whether left tags may show.
                discountText.setVisibility(View.GONE);
                discountText.setBackground(null);
                discountText.setText("");
            }
            // A discount price below the list price makes the price read the discount price, then
            // the original dimmed and struck through. With mDiscountPrice 80 and mPrice 100 the
            // text is "80 100", with spans from index 3 to 6. The compound drawable set above is
            // kept, and support items keep their accompany count.
            if (item.mDiscountPrice > 0 && item.mDiscountPrice < item.mPrice && !item.isSupport()) {
                SpannableStringBuilder s = new SpannableStringBuilder();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0x99FFFFFF);
                StrikethroughSpan strikethrough = new StrikethroughSpan();
                s.append(String.valueOf(item.mDiscountPrice)).append(" ");
                int start = s.length();
                s.append(String.valueOf(item.mPrice));
                s.setSpan(colorSpan, start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(strikethrough, start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                priceText.setText(s);
            }

            // bindExtra runs last so subclasses can override the alpha and price text set above.
            bindExtra(item);
        }

        /**
         * Meaningful only after bind's discount step, which leaves the text empty when no discount
         * applies.
         */
        protected boolean hasDiscountText() {
            return discountText.getText().length() > 0;
        }

        protected abstract void bindExtra(FriendsSongMenuGiftItem item);
    }

    /**
     * Holder for clan gifts; bindExtra casts to ClanGiftItem, so getItemViewType must route only
     * those items here.
     */
    private class ClanGiftViewHolder extends GiftViewHolder {
        TextView levelText;
        ImageView levelIcon;

        ClanGiftViewHolder(View root) {
            super(root);

            levelText = (TextView) root.findViewById(R.id.friends_song_menu_gift_item_right_clan_level);
            levelIcon = (ImageView) root.findViewById(R.id.friends_song_menu_gift_item_clan_level_icon);
        }

        /**
         * The icon keeps full alpha with levelIcon hidden only when a current family exists, has a
         * clan, and its level reaches mFamilyLevel; otherwise the icon is dimmed to 0.4 and
         * levelIcon is shown. The level badge always shows the required level.
         */
        @Override
        protected void bindExtra(FriendsSongMenuGiftItem item) {
            ClanGiftItem clanGiftItem = (ClanGiftItem) item;
            Clan family = FamilyRequests.getInstance().getCurrentFamily();
            if (family != null && family.hasClan() && family.levelInfo.level >= clanGiftItem.mFamilyLevel) {
                icon.setAlpha(1.0f);
                levelIcon.setVisibility(View.GONE);
            } else {
                icon.setAlpha(0.4f);
                levelIcon.setVisibility(View.VISIBLE);
            }
            levelText.setVisibility(View.VISIBLE);
            levelText.setBackground(HSingApplication.getInstance().getResources().getDrawable(R.drawable.clan_level_bg_small));
            levelText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.clan_lv_d), clanGiftItem.mFamilyLevel));
        }
    }

    /**
     * Holder for pack gifts, adding a remaining-time text, a count and a right tag; bindExtra
     * casts to PackGiftItem.
     */
    private class PackGiftViewHolder extends GiftViewHolder {
        TextView dayText;
        TextView numText;
        ImageView tagView;

        PackGiftViewHolder(View root) {
            super(root);

            dayText = (TextView) root.findViewById(R.id.day_tv);
            dayText.setVisibility(View.VISIBLE);
            numText = (TextView) root.findViewById(R.id.num_tv);
            numText.setVisibility(View.VISIBLE);
            tagView = (ImageView) root.findViewById(R.id.friends_song_menu_gift_item_right_tag);
        }

        /**
         * Called with the item's discount price as charm and the pack's charm as originalPrice.
         * When charm is positive and below originalPrice, the text becomes both numbers separated
         * by a space, with the space and the second number struck through, shrunk to 0.8 and
         * dimmed; for 30 and 50 the text is "30 50" and the spans run from index 2 to 5. Otherwise
         * the text is left as set.
         */
        private void showOriginalPrice(int charm, int originalPrice) {
            if (charm != 0 && originalPrice != charm && charm > 0 && charm < originalPrice) {
                String formatString = charm + " " + originalPrice;
                SpannableString spannableString = new SpannableString(formatString);
                spannableString.setSpan(new StrikethroughSpan(), formatString.indexOf(" "), formatString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.8f), formatString.indexOf(" "), formatString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4dffffff")), formatString.indexOf(" "), formatString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(spannableString);
            }
        }

        /**
         * For pack items that are neither coin nor support, the price slot shows mCharm with the
         * charm icon in place of the price bind chose, then showOriginalPrice may append a
         * struck-through value. The right tag loads from the mRTag URL when it is set and is
         * hidden otherwise.
         */
        @Override
        protected void bindExtra(FriendsSongMenuGiftItem item) {
            PackGiftItem packGiftItem = (PackGiftItem) item;
            dayText.setText(packGiftItem.leftTime());
            // Formatted in Locale.US so the count keeps ASCII digits in every locale.
            numText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.x_d), packGiftItem.mNum));
            if (!item.isCoin() && !item.isSupport()) {
                int charm = packGiftItem.mCharm;
                priceText.setText(String.valueOf(charm));
                Drawable d = HSingApplication.getInstance().getResources().getDrawable(R.drawable.gift_pop_charm_icon);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                priceText.setCompoundDrawablesRelative(d, null, null, null);

                showOriginalPrice(item.mDiscountPrice, charm);
            }

            String tag = item.mRTag;
            if (!(tag == null || tag.isEmpty())) {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(item.mRTag);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().loadInto(request, new ScaledImageCallback(tagView));
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for items that are neither pack nor clan gifts, adding left and right corner tags
     * loaded from URLs and an attack tag.
     */
    private class NormalGiftViewHolder extends GiftViewHolder {
        ImageView leftTag;
        ImageView rightTag;
        ImageView attackTag;

        NormalGiftViewHolder(View root) {
            super(root);
            leftTag = (ImageView) root.findViewById(R.id.friends_song_menu_gift_item_left_tag);
            rightTag = (ImageView) root.findViewById(R.id.friends_song_menu_gift_item_right_tag);
            attackTag = (ImageView) root.findViewById(R.id.attack_tag);
        }

        /**
         * attackTag shows, and the right tag hides, only when mChallenge is 2 and the mic user's
         * extras hold op equal to 1; otherwise the right tag follows whether mRTag is set. Runs
         * from bindExtra and again from updateItemView for unselected cells.
         */
        private void updateAttackTag(FriendsSongMenuGiftItem item) {
            Bundle extra = KRoomHandler.micUserInfo().getExtras();
            if (item.mChallenge == 2 && extra != null && extra.getInt("op") == 1) {
                attackTag.setVisibility(View.VISIBLE);
                if (rightTag != null) {
                    rightTag.setVisibility(View.GONE);
                }
            } else {
                attackTag.setVisibility(View.GONE);
                if (rightTag != null) {
                    rightTag.setVisibility(TextUtils.isEmpty(item.mRTag) ? View.GONE : View.VISIBLE);
                }
            }
        }

        /**
         * bindTags runs first so that updateAttackTag can then hide the right tag it may have
         * shown.
         */
        @Override
        protected void bindExtra(FriendsSongMenuGiftItem item) {
            bindTags(item);
            updateAttackTag(item);
        }

        void bindTags(FriendsSongMenuGiftItem item) {
            // 左上角标
            String top = item.mLTag;
            // The discount badge takes precedence, so this relies on bind having set the discount
            // text before bindExtra runs.
            if (!(top == null || top.isEmpty() || hasDiscountText())) {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(item.mLTag);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().loadInto(request, new ScaledImageCallback(leftTag));
                leftTag.setVisibility(View.VISIBLE);
            } else {
                leftTag.setVisibility(View.GONE);
            }

            // 右上角标
            String right = item.mRTag;
            if (!(right == null || right.isEmpty())) {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(item.mRTag);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().loadInto(request, new ScaledImageCallback(rightTag));
                rightTag.setVisibility(View.VISIBLE);
            } else {
                rightTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ids 0 and -1 use bundled drawables. Every other id loads mImage at ITEM_SIZE, with
     * placeholder, fallback and error images chosen by whether the currently selected item has
     * this gift's id.
     */
    private void bindIcon(GiftViewHolder holder, FriendsSongMenuGiftItem item) {
        if (item.mId == 0) {
            holder.icon.setImageResource(R.drawable.gift_0);
        } else if (item.mId == -1) {
            holder.icon.setImageResource(R.drawable.send_red_envelope2);
        } else {
            ImageRequest request;
            // Matching is by id, not position, so every cell with the selected item's id gets the
            // selected variant. The size check keeps a selection left past the end of a shrunk
            // list from throwing.
            if (selectedPosition == INVALID_POSITION || items.size() <= selectedPosition || items.get(selectedPosition).mId != item.mId) {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.fallbackRes(R.drawable.ic_default_gift_black);
                builder.errorRes(R.drawable.ic_default_gift_black);
                builder.placeholder(R.drawable.ic_default_gift_black);
                builder.size(ITEM_SIZE, ITEM_SIZE);
                request = builder.build();
            } else {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.fallbackRes(R.drawable.ic_default_gift_black_selected);
                builder.errorRes(R.drawable.ic_default_gift_black_selected);
                builder.placeholder(R.drawable.ic_default_gift_black_selected);
                builder.size(ITEM_SIZE, ITEM_SIZE);
                request = builder.build();
            }
            ImageLoader.getInstance().showUrlWith(holder.icon, item.mImage, request);
        }
    }
}
