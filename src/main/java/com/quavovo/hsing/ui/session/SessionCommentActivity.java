/*
 * Screen listing the one-to-one comment messages of a session, where the user can reply with text
 * or an emoji, open the song page, open the commenter's profile, or remove a message. onCreate
 * reads the session id, sets its unread count to zero, builds the views, starts observing
 * emoticons, then registers with SessionManager and requests the first page; pages arrive through
 * onOneToOneLoaded, and onAction asks for the next page. Row taps reach onValuesChanged or
 * onSizeChanged, which store selectedPosition, the shared index that later reply, menu and emoji
 * actions read. Replies are posted over HTTP, and on success a direct message also goes to the
 * recipient unless that is the current user.
 */
package com.quavovo.hsing.ui.session;

import JNI.pack.ProtoInterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.callback.SizeCallback;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.mvvm.viewmodels.EmojiViewModel;
import com.quavovo.hsing.model.EmojiCallback;
import com.quavovo.hsing.model.EmojiRes;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.EmojiLayout;
import com.quavovo.hsing.views.InterceptRelativeLayout;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCommentActivity extends BasicActivity implements SessionManager.SessionListener,
        IntPairCallback, SizeCallback, InterceptRelativeLayout.InterceptWatcher, ChatInputLayout.ChatCallback, ActionCallback {

    /**
     * Shared SessionManager obtained through getInstance; this activity registers as a listener in
     * initPresenter and unregisters in onDestroy.
     */
    private SessionManager presenter;
    private LoadingDialog loadingDialog24;
    private ChatInputLayout chatInputLayout;
    /**
     * The same list instance is given to SessionCommentAdapter, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<MessageItem> messages;
    private SessionCommentAdapter adapter;
    private NoDataView2 emptyView;
    /**
     * Four entries in the order reply, song page, delete, cancel; CommentMenuListener maps click
     * positions 0 to 3 to this order.
     */
    private ArrayList<ListDialogs.ListItem> menuItems;
    private CommentMenuListener menuListener;
    private CountdownDialog menuDialog;
    private com.quavovo.hsing.views.ConfirmDialog deleteDialog;

    private InterceptRelativeLayout interceptLayout;
    private int sessionId;
    private EmojiViewModel viewModel;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_comment);
        KeyboardResizer.enableResize(this);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.comment, clickListener);
        hideToolbarLine();
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent carries no session id.
        sessionId = intent.getIntExtra("extra_session_id", 0);
        SessionDatabase.getInstance(this.getApplicationContext()).updateUnreadCount(sessionId, 0);
        // Created before initViews because the adapter receives this view model as its emoji
        // provider, and observeEmoticons, called after initViews, needs both it and the adapter.
        viewModel = new ViewModelProvider(this).get(EmojiViewModel.class);

        initViews();
        observeEmoticons();
        // Runs last because its first page load calls back into onOneToOneLoaded, which uses
        // messages, adapter and emptyView set up by initViews.
        initPresenter();
    }

    private void observeEmoticons() {
        // Only the first EmojiRes of a non-empty list is given to the adapter; null data or an
        // empty list leaves the adapter untouched.
        viewModel.getEmojiResultLiveData().observe(this, result -> {
            Object data = result.data;
            if (data != null) {
                List<EmojiRes> emoticonList = ((EmojiCallback) data).getEmoticonList();
                if (emoticonList != null && !emoticonList.isEmpty()) {
                    adapter.refreshEmoji(emoticonList.get(0));
                }
            }
        });
    }



    private void initViews() {
        chatInputLayout = findViewById(R.id.chat_bottombar);
        chatInputLayout.setChatCallback(this);
        chatInputLayout.setMaxWords(300);
        chatInputLayout.emojiLayout.setSendMode(3,
                new EmojiLayout.EmojiSelectListener() {
                    @Override
                    public void onEmojiSent(EmojiUtil.Emoticon emoticon) {
                        // An emoji reply targets the currently selected message, with an empty
                        // text comment and the emoticon's id.
                        postComment(messages.get(selectedPosition), "", emoticon.id);
                    }
                });
        chatInputLayout.emojiLayout.loadBagEmojis();
        loadingDialog24 = new LoadingDialog(this);
        messages = new ArrayList<>();
        // This activity serves as both callbacks the constructor takes; row taps come back through
        // onValuesChanged and onSizeChanged.
        adapter = new SessionCommentAdapter(this, messages, this);
        adapter.setEmojiProvider( viewModel);
        adapter.setCommentListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(ll);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);
        emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_comment));
        interceptLayout = findViewById(R.id.intercept_main_layout);
        // Touches outside the watched chat input reach onOutsideTouch, which resets the input.
        interceptLayout.setWatcher(this);
        interceptLayout.setWatchView(chatInputLayout);
    }

    private void initPresenter() {
        presenter = SessionManager.getInstance(getApplicationContext());
        presenter.addListener(this);
        // Start id 0 requests the first page; onAction later passes the last loaded message's mId.
        presenter.postLoadOneToOne(0);

        menuItems = new ArrayList<>();
        menuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.friends_song_comment_layout_answer),
                false, 0));
        menuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.to_song_page), false,
                0));
        menuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.delete), false,
                1));
        menuItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false,
                0));
        menuListener = new CommentMenuListener();
    }

    private int selectedPosition;

    /**
     * Posts a reply to msg as a GET request with action PostComment, carrying the caller's uid and
     * token, the song id, the text, the answered comment and the emoji id. The same values are
     * copied into extras1 for the success handler. An empty comment with a non-zero emo is an
     * emoji-only reply.
     */
    private void postComment(MessageItem msg, String comment, final int emo) {
        final String cmt = StringFormatter.collapseBlankLines(comment);
        // The network check comes before the loading dialog is shown, so when offline the method
        // returns with no dialog left open.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (loadingDialog24 != null) {
            loadingDialog24.show();
        }

        // extras1 is handed to HttpUtils.request as its last argument and is also captured by the
        // callback, which reads the posted values back from it.
        final Bundle extras1 = new Bundle();
        extras1.putInt("extra_emoji_id",emo);
        extras1.putInt("extra_song_id",msg.mSongId);
        extras1.putString("extra_song_name", msg.mSong);
        extras1.putInt("extra_answer_uid", msg.mUid);
        extras1.putLong("extra_answer_id",msg.mAnswerId);
        extras1.putString("extra_answer", msg.mComment);
        extras1.putInt("extra_uid", msg.mUid);
        extras1.putString("extra_comment",cmt);

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "PostComment");
        map.put("uid", HSingApplication.getInstance().getUid());
        map.put("token", HSingApplication.getInstance().getToken());
        map.put("songId", msg.mSongId);
        map.put("comment", cmt);

        map.put("answer_id", msg.mAnswerId);
        map.put("answer", msg.mComment);
        map.put("answer_nick", msg.mAnswerNick);

        map.put("emojiId",emo);
        // toUid is sent only when the message has a non-zero uid.
        if(msg.mUid != 0){
            map.put("toUid",msg.mUid);
        }
        HttpUtils.request(UrlConfig.webIndexUrl, "PostComment", HttpUtils.HttpMethod.GET, map,
                new HttpUtils.ResultCallback() {

                    @Override
                    public void onResult(int result, String data, int flag, Object obj) {
                        if (loadingDialog24 != null) {
                            loadingDialog24.hide();
                        }
                        // Only result 200 is acted on; any other result just hides the loading
                        // dialog.
                        if (result == 200) {

                            int postEmojiId = extras1.getInt("extra_emoji_id",0);

                            int song_id = extras1.getInt("extra_song_id", 0);
                            String song_name = extras1.getString("extra_song_name");
                            int answer_uid = extras1.getInt("extra_answer_uid", 0);
                            long answer_id = extras1.getLong("extra_answer_id", 0);
                            String answer = extras1.getString("extra_answer");
                            int uid = extras1.getInt("extra_uid", 0);
                            String comment = extras1.getString("extra_comment");

                            // Both extras were filled from msg.mUid, so res_uid is that uid; the
                            // fallback picks uid when answer_uid is 0.
                            int res_uid = answer_uid == 0 ? uid : answer_uid;
                            // No direct message is sent when the recipient is the current user.
                            if (res_uid != UserInfoManager.getInstance().getSelfUserInfo().uid) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("song", song_name);
                                    json.put("song_id", song_id);
                                    json.put("comment", comment);
                                    json.put("answer", answer);
                                    json.put("answer_uid", answer_uid);
                                    json.put("answer_id", answer_id);
                                    json.put("name", UserInfoManager.getInstance().getSelfUserInfo().nick);
                                    json.put("body", comment);
                                    // Emoji ids go into the payload only when positive; 0 means no
                                    // emoji.
                                    if (postEmojiId > 0) {
                                        json.put("emoji_id", postEmojiId);
                                    }
                                    if (msg.emojiId > 0) {
                                        json.put("answer_emoji_id", msg.emojiId);
                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                                // The message type is 101 for a text reply and 106 when an emoji
                                // was posted, and the text is the sender's nick and the comment
                                // separated by a space.
                                ProtoInterface.getInstance().getDataManager().sendMessage(res_uid,
                                        postEmojiId == 0 ? 101 : 106,
                                        UserInfoManager.getInstance().getSelfUserInfo().nick + " " + comment,
                                        json.toString());
                            }

                            CustomToast.showFull(getApplicationContext(),
                                    getResources().getDrawable(R.drawable.ic_), null
                                    , ResourceHelper.getInstance().getString(R.string.friends_song_operator_comment_success));
                            // Records a click-tracking event for a successful reply.
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("click_content", "评论-回复成功");
                            ReportUtil.trackAppClick(properties);
                        }
                    }
                }, 0, extras1);
    }

    private void setReplyHint(MessageItem msg) {
        if (msg.mName != null)
            chatInputLayout.editItem.getEditText().setHint(ResourceHelper.getInstance().getString(R.string.friends_song_comment_layout_answer) + " @" + msg.mName + ":");
        else
            chatInputLayout.editItem.getEditText().setHint(ResourceHelper.getInstance().getString(R.string.comment_hint));
        chatInputLayout.showInputBar(true, true);
    }

    /**
     * Session list events are not used on this screen; only onMessageSaved and onOneToOneLoaded
     * change the list.
     */
    @Override
    public void onSessionDeleted(SessionItem item) {

    }

    @Override
    public void onSessionsRemoved() {

    }

    @Override
    public void onSessionCleared(SessionItem item) {

    }

    @Override
    public void onSessionsRefreshed(ArrayList<SessionItem> items) {

    }

    @Override
    public void onSessionListLoaded(ArrayList<SessionItem> items) {

    }

    @Override
    public void onMessageChanged(MessageItem item) {

    }

    @Override
    public void onMessageUpdated(MessageItem item) {

    }

    @Override
    public void onMessageRemoved(MessageItem item) {

    }

    @Override
    public void onMessageMarked(MessageItem item) {

    }

    /**
     * Removes the message from the list (List.remove matches with equals) and shows the empty view
     * once the last one is gone. Messages leave this screen through presenter.postMessageSave,
     * from the menu or the confirm dialog.
     */
    @Override
    public void onMessageSaved(MessageItem item) {
        messages.remove(item);
        adapter.notifyDataSetChanged();
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a loaded page and hides the empty view when the page has items. Load-more is enabled
     * only when the page holds at least 20 items: a page of 20 enables it, a page of 7 disables
     * it.
     */
    @Override
    public void onOneToOneLoaded(ArrayList<MessageItem> items) {
        if (!items.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
            messages.addAll(items);
            adapter.notifyDataSetChanged();
        }

        if (messages.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        if (items.size() >= 20) {
            adapter.setLoadMoreEnabled(true);
        } else {
            adapter.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onGroupLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onFansLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onSystemLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onChorusNoticesLoaded(ArrayList<MessageItem> items) {

    }

    @Override
    public void onInputShown() {

    }

    /**
     * Returning true consumes the outside touch after clearing and hiding the input.
     */
    @Override
    public boolean onOutsideTouch() {
        chatInputLayout.resetInput();
        return true;
    }

    /**
     * Requests the next page, starting from the mId of the last loaded message. With no messages,
     * or after onDestroy sets the list to null, startId stays 0 and the first page is requested
     * again.
     */
    @Override
    public void onAction() {
        int startId = 0;
        if (messages != null) {
            int size = messages.size();
            if (size >= 1) {
                MessageItem msg = messages.get(size - 1);
                startId = msg.mId;
            }
        }
        if (presenter != null) {
            presenter.postLoadOneToOne(startId);
        }
    }

    /**
     * The selUser and value arguments are ignored; the text is read straight from the edit field
     * and sent as a reply to the selected message, then the input is reset.
     */
    @Override
    public void onSend(KRoomUserInfo selUser, String value) {
        postComment(messages.get(selectedPosition), chatInputLayout.editItem.getEditText().getText().toString(), 0);
        onOutsideTouch();
    }

    /**
     * Back first closes the emoji panel, then the visible input bar, and only then leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (chatInputLayout.emojiLayout.getVisibility() == View.VISIBLE) {
            chatInputLayout.emojiLayout.setVisibility(View.GONE);
            return;
        } else if (chatInputLayout.getVisibility() == View.VISIBLE) {
            onOutsideTouch();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Unregisters from the shared SessionManager and releases the lists and dialogs; onAction
     * checks for null because of this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.removeListener(this);
            presenter = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (loadingDialog24 != null) {
            loadingDialog24.dismiss();
            loadingDialog24 = null;
        }
    }

    /**
     * Here id marks a tap on a message's content layout and value is the row index. The dialog and
     * its "no" button are built once. The "yes" button is set again on every call so its listener
     * captures the current value; setting it only once would act on the first row tapped.
     */
    @Override
    public void onSizeChanged(int id, final int value) {

        if (id == R.id.msg_list_item_content_layout) {
            if (deleteDialog == null) {
                deleteDialog = new ConfirmDialog(this);
                deleteDialog.setGravity(Gravity.CENTER);
                deleteDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
                deleteDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_sure));
                deleteDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {

                    @Override
                    public void onItemSelected(DialogHandle dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
            deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {

                @Override
                public void onItemSelected(DialogHandle dialog, int which) {
                    presenter.postMessageSave(messages.get(value));
                    dialog.cancel();
                }
            });
            deleteDialog.show();
            return;
        }
    }

    /**
     * Handles the list dialog opened for a message; positions follow menuItems, so 0 replies, 1
     * opens the song page, 2 removes the message and 3 only closes the dialog.
     */
    private final class CommentMenuListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the selected index no longer exists, for example after that message was removed,
            // the dialog closes without acting.
            if (selectedPosition >= messages.size()) {
                menuDialog.cancel();
                return;
            }
            switch (position) {
                case 0:
                    setReplyHint(messages.get(selectedPosition));
                    break;

                case 1:
                    Intent it = new Intent(SessionCommentActivity.this, FriendsSongActivity.class);
                    it.putExtra("extra_song_id", messages.get(selectedPosition).mSongId);
                    ActivityLauncher.start(SessionCommentActivity.this, it);
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("click_content", "评论-点击查看作品页");
                    ReportUtil.trackAppClick(properties);
                    break;

                case 2:
                    presenter.postMessageSave(messages.get(selectedPosition));
                    break;

                default:
                    break;
            }

            menuDialog.cancel();
        }
    }

    /**
     * Dispatches row taps, where id identifies the tapped view and value is the row index; each
     * case stores value in selectedPosition before acting.
     */
    @Override
    public void onValuesChanged(int id, int value) {

        switch (id) {
            case R.id.msg_list_item_answer:
                selectedPosition = value;
                // The reply hint is set only when the index is inside the list, but the click is
                // tracked either way.
                if (messages != null && messages.size() > selectedPosition) {
                    setReplyHint(messages.get(selectedPosition));
                }
                HashMap<String, String> properties = new HashMap<>();
                properties.put("click_content", "评论-点击回复");
                ReportUtil.trackAppClick(properties);
                break;

            case R.id.msg_list_item_content_layout:
                selectedPosition = value;
                // A new list dialog is created on every tap and replaces the menuDialog reference
                // used by CommentMenuListener and onDestroy.
                menuDialog = ListDialogs.showList(this, menuItems, menuListener);
                menuDialog.show();
                break;

            case R.id.msg_list_item_portrait:
                selectedPosition = value;
                Intent it = new Intent(this, UserSpaceActivity.class);
                // Opens the profile of the message's uid; this case does not check the index
                // against the list size.
                it.putExtra("uid", messages.get(value).mUid);
                ActivityLauncher.start(this, it);
                HashMap<String, String> properties2 = new HashMap<>();
                properties2.put("click_content", "评论-点击头像跳个人页");
                ReportUtil.trackAppClick(properties2);
                break;
        }
    }

}
