/*
 * Shows comment messages in a RecyclerView built on LoadMoreAdapter. Each row shows the time, the
 * comment with emoji parsed, an optional large animated emoji, a coloured reply line, the song
 * cover, song name and singer, and the commenter's profile. onBindItem reads the messages list by
 * position; the same list is also handed to setItems. Profile data come from UserInfoManager
 * either at once or later through UserInfoCallback, which binds only if the holder still shows the
 * same message. setEmojiProvider has to be called before a row with an emoji id is bound, because
 * binding then calls the provider. Taps go to the IntPairCallback, long presses on the content go
 * to the SizeCallback, and refreshEmoji rebinds the rows that use a given emoji.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ImageSpanTarget;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.callback.SizeCallback;
import com.quavovo.hsing.model.EmojiRes;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.viewmodels.EmojiViewModel;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.ArrayList;

public class SessionCommentAdapter extends LoadMoreAdapter {
    private Context context;
    private ArrayList<MessageItem> messages;
    private IntPairCallback itemListener;
    private SizeCallback commentListener;

    private ForegroundColorSpan grayTextSpan = new ForegroundColorSpan(
            HSingApplication.getAppColor(R.color.color_777777));

    /**
     * These spans are kept apart from grayTextSpan because one span object can hold only one range
     * in a given builder. Setting it a second time would move it and drop the first range's
     * colour.
     */
    private ForegroundColorSpan grayAnswerSpan = new ForegroundColorSpan(
            HSingApplication.getAppColor(R.color.color_777777));

    private ForegroundColorSpan orangeNickSpan = new ForegroundColorSpan(
            HSingApplication.getAppColor(R.color.orange));

    /**
     * A separate instance from orangeNickSpan, so that the own nick and the replied-to nick can
     * both stay orange in the same builder.
     */
    private ForegroundColorSpan orangeAnswerNickSpan = new ForegroundColorSpan(
            HSingApplication.getAppColor(R.color.orange));
    
    /**
     * 24dp converted to pixels once. It is used both as the size of the image request and as the
     * size of the emoji span.
     */
    private final static int EMOJI_SIZE = ScreenUtil.dpToPx(24);
    /**
     * Null until setEmojiProvider is called. onBindItem uses it whenever an emoji id is above
     * zero.
     */
    private EmojiViewModel emojiProvider;

    public SessionCommentAdapter(Context context, ArrayList<MessageItem> messages, IntPairCallback l) {
        this.context = context;
        this.messages = messages;
        this.itemListener = l;
        // The same list is passed to the base class, which holds its own reference to it.
        setItems(messages);
    }

    /**
     * Writes the fetched nick back into item.mName and restyles the nick at 16dip in a fixed
     * colour. A null userInfo leaves the holder as it was.
     */
    private void bindUserInfo(CommentViewHolder viewHolder, MessageItem item, UserInfo userInfo) {
        if (userInfo != null) {
            item.mName = userInfo.nick;
            viewHolder.portrait.setAvatarUrl(userInfo.headImg);
            viewHolder.portrait.setIdentity(userInfo.mTagImg);
            viewHolder.portrait.setVipInfo(userInfo.isVip(), userInfo.mVipLevel, userInfo.mIdentity);
            viewHolder.nickLayout.setNickText(userInfo.nick, userInfo.isVip());
            viewHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            viewHolder.nickLayout.getNickTextView().setTextColor(context.getResources().getColor(R.color.color_373737));
            viewHolder.nickLayout.setIdentity(userInfo.mTagImg);
        }
    }

    @Override
    protected int getItemType(int suggestPosition) {
        // Every data row reports the same type, -101, to the base class.
        return -101;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        MessageItem item = messages.get(position);
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        viewHolder.timeText.setText(TimeFormatUtil.formatChatDate(context, item.mTime));
        viewHolder.commentText.setText(EmojiUtil.parseSmiles(context, item.mComment, 18));
        // The reply tag is reset here. It is set again further down only when a reply emoji image
        // is requested.
        viewHolder.replyText.setTag(null);

        // Emptiness is checked on the text after emoji parsing, not on mComment itself.
        String comment = viewHolder.commentText.getText().toString();
        if (TextUtils.isEmpty(comment)) {
        	viewHolder.commentText.setVisibility(View.GONE);
        } else {
        	viewHolder.commentText.setVisibility(View.VISIBLE);
        }

    	// An emoji id of zero or below means there is no large emoji. Stopping the animation keeps
    	// a recycled row from animating while hidden.
    	if (item.emojiId > 0) {
    		viewHolder.emojiView.setVisibility(View.VISIBLE);
            EmojiRes emojiRes = emojiProvider.getEmojiRes(item.emojiId);
            if (emojiRes != null) {
            	viewHolder.emojiView.loadSvgaWithPlaceholder(emojiRes.getDisplayUrl(), R.drawable.emoji_gray_big);
            } else {
            	// Before the emoji resource is known, the grey placeholder is shown. refreshEmoji
            	// rebinds the row once the resource is known.
            	viewHolder.emojiView.setImageResource(R.drawable.emoji_gray_big);
            }
        } else {
        	viewHolder.emojiView.setVisibility(View.GONE);
        	viewHolder.emojiView.stopAnimation();
        }
        
        // Every reply line starts with the current user's own nick.
        String selfNick = UserInfoManager.getInstance().getSelfUserInfo().nick;
        if (item.mAnswerUid == 0) {
            viewHolder.replyText.setVisibility(View.GONE);
        } else {
            viewHolder.replyText.setVisibility(View.VISIBLE);
            // When there is no replied-to nick, the line is nick, a full-width colon and the
            // reply. For example, with the nick "Ann", the text is orange from 0 to 3 and grey
            // from 3 to the end.
            if (TextUtils.isEmpty(item.mAnswerNick)) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(selfNick); // 橙色昵称
                ssb.setSpan(orangeNickSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = selfNick.length();
                ssb.append("：").append(EmojiUtil.parseSmiles(context, item.mAnswer, 18)); // 灰回复
                ssb.setSpan(grayTextSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.replyText.setText(ssb);
                //添加图片表情回复
                if (item.mAnswerEmojiId > 0) {
                    EmojiRes emojiRes = emojiProvider.getEmojiRes(item.mAnswerEmojiId);
                    if (emojiRes != null) {
                    	// The "#" is a one-character slot at the end of the text, from s to e.
                    	// ImageSpanTarget gets the builder, the view and that slot to place the
                    	// loaded thumbnail. For example, if the length after appending is 12, then
                    	// s is 11 and e is 12.
                    	ssb.append("#");
                        int s = ssb.length() -1;
                        int e = ssb.length();
                		String url = emojiRes.getThumb(); 
		    			// The tag joins the builder's text, now ending in "#", with the thumbnail
		    			// URL.
		    			viewHolder.replyText.setTag(ssb + url);
		                ImageRequest.Builder builder = new ImageRequest.Builder();
		                builder.url(url);
		                builder.size(EMOJI_SIZE, EMOJI_SIZE);
                        ImageRequest request = builder.build();
                        ImageSpanTarget imageSpanTarget = new ImageSpanTarget(viewHolder.replyText, ssb, s, e, EMOJI_SIZE, R.drawable.emoji_gray_big);
                        ImageLoader.getInstance().loadInto(request, imageSpanTarget);
                    }
                }
                
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(selfNick); // 橙色昵称
                ssb.setSpan(orangeNickSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // When there is a replied-to nick, the line is orange own nick, grey answer label,
                // orange replied-to nick, then grey colon and reply. For example, with "Ann", a
                // 2-char label and "Bo", the colours are orange 0 to 3, grey 3 to 5, orange 5 to
                // 7, then grey from 7.
                int start = selfNick.length();
                ssb.append(ResourceProvider.getInstance().getString(R.string.friends_song_comment_layout_answer)); // 灰“回复”
                ssb.setSpan(grayTextSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = ssb.length();
                ssb.append(item.mAnswerNick); // 橙色被回复者
                ssb.setSpan(orangeAnswerNickSpan, start, ssb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = ssb.length();
                ssb.append("：").append(EmojiUtil.parseSmiles(context, item.mAnswer, 18)); // 灰回复
                ssb.setSpan(grayAnswerSpan, start, ssb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.replyText.setText(ssb);
                //添加图片表情回复
                if (item.mAnswerEmojiId > 0) {
                    EmojiRes emojiRes = emojiProvider.getEmojiRes(item.mAnswerEmojiId);
                    if (emojiRes != null) {
                    	// Same image slot as in the branch above, placed after the whole reply
                    	// text.
                    	ssb.append("#");
                        int s = ssb.length() -1;
                        int e = ssb.length();
                		String url = emojiRes.getThumb(); 
		    			viewHolder.replyText.setTag(ssb + url);
		                ImageRequest.Builder builder = new ImageRequest.Builder();
		                builder.url(url);
		                builder.size(EMOJI_SIZE, EMOJI_SIZE);
                        ImageRequest request = builder.build();
                        ImageSpanTarget imageSpanTarget = new ImageSpanTarget(viewHolder.replyText, ssb, s, e, EMOJI_SIZE, R.drawable.emoji_gray_big);
                        ImageLoader.getInstance().loadInto(request, imageSpanTarget);
                    }
                }
            }
        }
        // The song cover is always loaded, with the song disk default options.
        ImageLoader.getInstance().showUrlWith(viewHolder.avatar, item.mCover, ImageDefaults.songDiskOptions);

        if (!TextUtils.isEmpty(item.mSong)) {
            viewHolder.actionText.setVisibility(View.VISIBLE);
            viewHolder.actionText.setText(item.mSong);
        } else {
            viewHolder.actionText.setVisibility(View.GONE);
        }
        
        // boundItem is recorded before the profile request so that UserInfoCallback can tell
        // whether this holder has since been rebound to another message.
        viewHolder.boundItem = item;
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoAsync(item.mUid,
                new UserInfoCallback(viewHolder, item), null);
        // A non-null result is bound at once. Results delivered later go through UserInfoCallback.
        if (userInfo != null) {
            bindUserInfo(viewHolder, item, userInfo);
        }
        if (!TextUtils.isEmpty(item.mAuthor)) {
            viewHolder.singerText.setVisibility(View.VISIBLE);
            viewHolder.singerText.setText(item.mAuthor);
        } else {
            viewHolder.singerText.setVisibility(View.GONE);
        }

        // New listeners are created on each bind so that each one carries this bind's position.
        // The portrait, the content and the answer label share itemListener and are told apart by
        // view id.
        viewHolder.portrait.setOnClickListener(new ItemClickListener(position));
        viewHolder.contentLayout.setOnClickListener(new ItemClickListener(position));
        viewHolder.contentLayout.setOnLongClickListener(new ItemLongClickListener(position));
        viewHolder.answerText.setOnClickListener(new ItemClickListener(position));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context and not with the context given to the constructor.
        View view = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.session_comment_item2,
                parent, false);
        return new CommentViewHolder(view);
    }
    
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public void setEmojiProvider(EmojiViewModel emojiProvider) {
        this.emojiProvider = emojiProvider;
    }

    /**
     * Holds the row's views plus boundItem, the message last bound to this holder.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        GiftSenderView portrait;
        NickLayout nickLayout;
        TextView timeText;
        TextView commentText;
        TextView replyText;
        TextView actionText;
        TextView singerText;
        ImageView avatar;
        TextView answerText;
        WrapSVGAImageView emojiView;
        MessageItem boundItem;

        public CommentViewHolder(View view) {
            super(view);
            contentLayout = view.findViewById(R.id.msg_list_item_content_layout);
            portrait = (GiftSenderView) view.findViewById(R.id.msg_list_item_portrait);
            nickLayout = view.findViewById(R.id.nick_layout);
            timeText = (TextView) view.findViewById(R.id.msg_list_item_time);
            commentText = (TextView) view.findViewById(R.id.msg_list_item_comment);
            replyText = (TextView) view.findViewById(R.id.msg_list_item_reply);
            actionText = (TextView) view.findViewById(R.id.msg_list_item_action);
            singerText = (TextView) view.findViewById(R.id.msg_list_item_singer);
            avatar = (ImageView) view.findViewById(R.id.msg_list_item_avatar);
            answerText = (TextView) view.findViewById(R.id.msg_list_item_answer);
            emojiView = (WrapSVGAImageView) view.findViewById(R.id.ivEmoji);
            // The answer label is the same on every row, so it is set once when the holder is
            // created.
            answerText.setText(ResourceProvider.getInstance().getString(R.string.friends_song_comment_layout_answer));
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        /**
         * The position is fixed when the listener is made in onBindItem, and the listener is
         * replaced on every bind.
         */
        private int position = 0;

        private ItemClickListener(int position) {
            this.position = position;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            if (itemListener != null) {
                itemListener.onValuesChanged(view.getId(), position);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private class ItemLongClickListener implements View.OnLongClickListener {
        private int position = 0;

        private ItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            if (commentListener != null) {
                commentListener.onSizeChanged(view.getId(), position);
            }

            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        }
    }

    private final class UserInfoCallback implements UserInfoManager.UserInfoCallback2 {
        private CommentViewHolder holder;
        private MessageItem message;

        public UserInfoCallback(CommentViewHolder holder, MessageItem message) {
            this.holder = holder;
            this.message = message;
        }

        @Override
        public void onGetUserInfoCallback(boolean succ, UserInfo userInfo, Object extra_data) {
            // The identity check drops late results for a holder that has been rebound to another
            // message. Failed lookups are ignored as well.
            if (succ && holder.boundItem == message) {
                bindUserInfo(holder, message, userInfo);
            }
        }
    }

    /**
     * Without this listener, long presses on the content do nothing and are still consumed.
     */
    public void setCommentListener(SizeCallback commentListener) {
        this.commentListener = commentListener;
    }

	/**
	 * Scans every message and matches the resource id against both the comment emoji and the reply
	 * emoji. Each match is notified so that its row rebinds and looks the resource up again.
	 */
	public void refreshEmoji(EmojiRes res) {
        for (int i = 0; i < messages.size(); i++) {
        	MessageItem item = messages.get(i);
            if (item.emojiId == res.getId() || item.mAnswerEmojiId == res.getId()) {
                notifyItemChanged(i);
			}
		}
	}
}
