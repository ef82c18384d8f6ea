/*
 * RecyclerView adapter, built on LoadMoreAdapter, that draws rows of friends' song comments from
 * FriendsSongCommentItem data. For each row, onBindItem fills in the sender's avatar and nick, a
 * relative time whose "·" is tinted with the accent color, and the comment text. A comment with a
 * receiver is shown as a reply prefix, a clickable "@nick" and the content, with emoji codes
 * parsed. An optional animated emoji is shown below. Avatar clicks go through CommentClickListener
 * to the IntPairCallback as the view id and the row position.
 */
package com.quavovo.hsing.ui.songfriends;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.FriendsSongCommentItem;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LinkSpan;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.ArrayList;
import java.util.Locale;

public class CommentListAdapter extends LoadMoreAdapter<FriendsSongCommentItem> {
	
	/**
	 * Shared span that tints the reply prefix; its color is read again to tint the reply content.
	 */
	private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xFF343339);
	private IntPairCallback actionListener;

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the application context; the parent supplies layout params, and
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.friends_song_comment_item, parent, false);
		return new CommentViewHolder(view);
	}

	@Override
	protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
		CommentViewHolder viewHolder = (CommentViewHolder) holder;
		FriendsSongCommentItem item = getItem(position);

		viewHolder.headView.setStepToFirst(true);
		viewHolder.headView.setUserInfo(item.mSender);
		String nickName = item.mSender.nick;
		viewHolder.nickLayout.getNickTextView().setNickText(nickName, item.mSender.isVip());
		viewHolder.nickLayout.getNickTextView().setTextSize(14);
		// Only non-VIP nicks are forced gray here; VIP nicks keep the styling applied by
		// setNickText.
		if (!item.mSender.isVip()) {
			viewHolder.nickLayout.getNickTextView().setTextColor(HSingApplication.getResColor(R.color.color_777777));
		}

		// The resource string is a format pattern that receives the formatted recent date; the "·"
		// found in the result is the only character given the accent color.
		String fullDate = String.format(Locale.US, HSingApplication.getResString(R.string.dot), TimeFormatUtil.formatRecentDate(HSingApplication.getInstance(), item.mCreateAt));
		int dotOffset = fullDate.indexOf("·");
		Spannable spannable = new SpannableString(fullDate);
		spannable.setSpan(new ForegroundColorSpan(CommonExtKt.getColorRes(R.color.accent_color)), dotOffset, dotOffset + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.nickTimeView.setText(spannable);

		// A new listener is made on every bind so that the stored position matches the row
		// currently shown by this recycled holder.
		clickListener = new CommentClickListener(position);
		viewHolder.headView.setOnClickListener(clickListener);
		if (item.mReceiver != null) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			spannableStringBuilder.append(HSingApplication.getResString(R.string.friends_song_comment_layout_answer));
			// startIndex marks where the prefix ends. For a 5-character prefix and receiver "Ann",
			// the prefix covers 0–5, " @ Ann" covers 5–11 as a LinkSpan, and ": " plus the content
			// starts at 11.
			int startIndex = spannableStringBuilder.length();
			spannableStringBuilder.setSpan(highlightSpan, 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			spannableStringBuilder.append(" @ " + item.mReceiver.nick);
			int nickLength = spannableStringBuilder.length();
			spannableStringBuilder.setSpan(new LinkSpan(item.mReceiver.uid, HSingApplication.getInstance()), startIndex, nickLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int contentIndex = spannableStringBuilder.length();
			spannableStringBuilder.append(": ").append(EmojiUtil.parseSmiles(HSingApplication.getInstance(), item.mContent.trim(), 18));
			// A fresh span with the same color is needed because setting an already attached span
			// object again on the same Spannable only moves its range, which would strip the tint
			// from the prefix.
			spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightSpan.getForegroundColor()), contentIndex, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			

			viewHolder.contentView.setText(spannableStringBuilder);
			// Without this movement method, taps on the LinkSpan around the receiver's nick would
			// not be delivered.
			viewHolder.contentView.setMovementMethod(ClickableSpanMovementMethod.getInstance());
		}
		else {
			viewHolder.contentView.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), item.mContent.trim(), 18));
		}

		// Only the plain branch can end up empty, for example when the comment is only whitespace.
		// The reply branch always contains the prefix and "@".
		if (TextUtils.isEmpty(viewHolder.contentView.getText().toString())) {
			viewHolder.contentView.setVisibility(View.GONE);
		} else {
			viewHolder.contentView.setVisibility(View.VISIBLE);
		}

		if (item.mEmoji == null) {
			viewHolder.emojiView.setVisibility(View.GONE);
			// Stopping the animation keeps a recycled row from playing the previous item's emoji
			// while it is hidden.
			viewHolder.emojiView.stopAnimation();
		} else {
			viewHolder.emojiView.setVisibility(View.VISIBLE);
			viewHolder.emojiView.loadSvgaWithPlaceholder(item.mEmoji.getDisplayUrl(), R.drawable.emoji_gray_big);
		}
	}

	@Override
	protected int getItemType(int position) {
		// Every row uses the single comment layout, so the type is always 0.
		return 0;
	}

	/**
	 * Looks up the row's child views once, when the row is inflated, so that binding only sets
	 * their contents.
	 */
	private static final class CommentViewHolder extends RecyclerView.ViewHolder {

		HeadPortraitView headView;
		TextView nickTimeView;
		TextView contentView;
		NickLayout nickLayout;
		WrapSVGAImageView emojiView;

		public CommentViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View view) {
			headView = (HeadPortraitView) view.findViewById(R.id.friends_song_comment_head);
			nickTimeView = (TextView) view.findViewById(R.id.friends_song_comment_nick_time);
			contentView = (TextView) view.findViewById(R.id.friends_song_comment_content);
			nickLayout = view.findViewById(R.id.nick_layout);
			emojiView = view.findViewById(R.id.ivEmoji);
		}
	}

	/**
	 * Keeps the callback that receives avatar clicks, then hands the initial list to the
	 * LoadMoreAdapter base through setItems.
	 */
	public CommentListAdapter(ArrayList<FriendsSongCommentItem> data, IntPairCallback callback) {
		new ForegroundColorSpan(0xFFE8842B);
		this.actionListener = callback;
		setItems(data);
	}
	
	private CommentClickListener clickListener;
	/**
	 * Click handler fixed to one adapter position. It reports the clicked view's id together with
	 * that position.
	 */
	private class CommentClickListener implements View.OnClickListener {
		private int position = 0;
		
		@SensorsDataInstrumented
        @Override
        public void onClick(View view) {
			if (actionListener != null) {
				actionListener.onValuesChanged(view.getId(), position);
			}

			// The analytics tracking call runs after the callback, whether or not a callback is
			// set.
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

		private CommentClickListener(int position) {
			this.position = position;
		}
	}
}
