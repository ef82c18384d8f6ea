/*
 * Dialog for choosing and marking chorus lyric lines for a song. show stores the callback, adds
 * the fragment and asks the server for alternative chorus lyrics, each of which is downloaded into
 * kaccPath; finished downloads enable the change button, which cycles through them.
 * onActivityCreated loads the song's lyrics with their saved marks into lyricObjects and snapshots
 * their types in lyricTypes. Taps build selectedLyrics, the mark buttons rewrite mType, and
 * confirm either uploads the marked lyric or hands back a downloaded one through TextPairCallback.
 * lyricObjects, lyricTypes and selectedLyrics are shared mutable state that every reload path
 * replaces together.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LyricMarkAdapter;
import com.quavovo.hsing.callback.TextPairCallback;
import com.quavovo.hsing.callback.ViewClickCallback;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.CustomToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseLrcDialogFragment extends DialogFragment implements View.OnClickListener, DownloadCallbacks.DownloadListener, ViewClickCallback {

    /**
     * Lines shown in the list; reloads clear and refill this same list in place instead of
     * assigning a new one.
     */
    private LinkedList<LyricObject> lyricObjects;
    private LoadingDialog loadingDialog;

    private Song song;
    private TextPairCallback listener;
    private HSingTextXView titleView;
    private HSingTextXView tipView;
    private RecyclerView lrcRecycler;
    private LyricMarkAdapter lyricAdapter;
    /**
     * mType of each line at the last load, index-aligned with lyricObjects; hasTypeChanged
     * compares against it to detect edits.
     */
    private LinkedList<Integer> lyricTypes = new LinkedList<>();
    /**
     * Lines currently highlighted; the mark buttons apply their type to these and then empty the
     * list.
     */
    private LinkedList<LyricObject> selectedLyrics = new LinkedList<>();
    private HSingTextXView changeView;
    private HSingTextXView remarkView;
    private HSingTextXView confirmView;
    private Button markMineButton;
    private Button markOursButton;
    private Button cancelMarkButton;
    /**
     * Ids of every download started, so that onDestroy can cancel them.
     */
    private ArrayList<Long> lyricIds;
    /**
     * Local paths of finished downloads in completion order; the change button cycles through them
     * with lrcIndex.
     */
    private ArrayList<String> lrcPaths;
    private int lrcIndex = 0;
    /**
     * URL of the lyric currently shown: the song's own URL until the change button loads a
     * downloaded one.
     */
    private String lyricUrl;
    /**
     * Lyric id matching lyricUrl after a change; it stays null while only the song's own lyric has
     * been shown.
     */
    private String selectedLyricId;
    /**
     * Both maps are keyed by the local path built as kaccPath/<lyric_id>.clrc; the change button
     * looks them up with the paths held in lrcPaths.
     */
    private HashMap<String, String> lyricUrlMap = new HashMap<>();
    private HashMap<String, String> lyricIdMap = new HashMap<>();

    public ChooseLrcDialogFragment() {
    }

    /**
     * Returns true as soon as any line's type differs from the snapshot at the same index, e.g. a
     * line loaded as type 2 and then marked 1. Walking by index relies on lyricTypes being rebuilt
     * on every reload.
     */
    private boolean hasTypeChanged() {
        for (int i = 0; i < lyricObjects.size(); i++) {
            LyricObject lyricObject = lyricObjects.get(i);
            if (lyricObject.mType != lyricTypes.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for the chorus lyrics of the given music id. For each entry it records the
     * URL and id under the local path, stores the id and starts a download into kaccPath with this
     * fragment as listener. Non-200 replies, unsuccessful responses and parse errors leave
     * everything empty, so the change button stays disabled.
     */
    private void loadChorusLyrics(int mid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "KtvChorus.GetChorusLyric");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mid", mid);
        HttpUtils.request(UrlConfig.webIndexUrl, "KtvChorus.GetChorusLyric", HttpUtils.HttpMethod.GET,
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int code, String result, int requestId, Object userData) {
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(result);

                                // 获取乐句信息
                                if (ResponseParser.isSuccess(json)) {
                                    JSONArray array = ResponseParser.getDataArray(json);
                                    if (array != null && array.length() > 0) {
                                        for (int i = 0;i < array.length();i ++) {
                                            JSONObject object = array.getJSONObject(i);
                                            lyricUrlMap.put(new File(FileUtil.kaccPath(), object.optLong("lyric_id") + ".clrc").toString(), object.optString("lyric_url"));
                                            lyricIdMap.put(new File(FileUtil.kaccPath(), object.optLong("lyric_id") + ".clrc").toString(), object.optString("lyric_id"));
                                            lyricIds.add(object.optLong("lyric_id"));
                                            DownloadManager.getInstance().startDownload(object.optString("lyric_url"), object.optLong("lyric_id"), object.optLong("lyric_id") + ".clrc", FileUtil.kaccPath(), ChooseLrcDialogFragment.this, true, false, null, false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, null);
    }

    // 上传标记后的合唱歌词
    private void submitLyric(int mid, int songId) {
        // The loading dialog is created once and reused across submissions.
        if (loadingDialog == null ) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();

        // 更新歌词标记
        LyricUtil.saveLyricMarks(songId, lyricObjects, true, song.mChorusId != 0);

        // Marks are saved first; the request below sends the lyric_mark_<songId> file under
        // lyricMarkPath as chorusLyric.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "KtvChorus.addChorusLyric");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mid", mid);
        params.put("chorusLyric", new File(FileUtil.lyricMarkPath(), "lyric_mark_" + songId));
        HttpUtils.request(UrlConfig.webIndexUrl, "KtvChorus.addChorusLyric", HttpUtils.HttpMethod.POST,
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int code, String result, int requestId, Object userData) {
                        // The spinner is dismissed on every reply; the dialog itself closes only
                        // when the server returns a non-empty lyric_url, which is passed with its
                        // lyric_id to the listener.
                        loadingDialog.dismiss();
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (ResponseParser.isSuccess(json)) {
                                    JSONObject object = ResponseParser.getDataObject(json);
                                    String lyricUrl = object.optString("lyric_url");
                                    String lyricId = object.optString("lyric_id");
                                    if (lyricUrl != null && !lyricUrl.isEmpty()) {
                                        listener.onTextPair(lyricUrl, lyricId);
                                        dismissAllowingStateLoss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, null);
    }

    /**
     * Use this instead of the inherited show: it sets the listener and song and starts the lyric
     * request, and onActivityCreated dismisses the dialog when song is null.
     */
    public void show(FragmentManager fragmentManager, String tag, Song song, TextPairCallback listener) {
        this.listener = listener;

        // Resets DialogFragment's private mDismissed and mShownByMe fields to false by reflection
        // before the fragment is added with a plain transaction. Any reflection failure is
        // printed, and the fragment is still added.
        try {
            Class dialogFragment = Class.forName("androidx.fragment.app.DialogFragment");
            Field mDismissed = dialogFragment.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);

            Field mShownByMe = dialogFragment.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commitAllowingStateLoss does not run the transaction immediately, so song, assigned just
        // after, is already set by the time onActivityCreated reads it.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        this.song = song;

        // 加载Lyric
        loadChorusLyrics(song.getMusicId());
    }

    @Override
    public void onViewClick(View childView, int position) {
        LyricObject lyricObject = lyricObjects.get(position);
        LyricObject prevLyric = position - 1 >= 0 ? lyricObjects.get(position - 1) : null;
        LyricObject nextLyric = position + 1 <= lyricObjects.size() - 1 ? lyricObjects.get(position + 1) : null;
        lyricObject.mIsSelected = !lyricObject.mIsSelected;

        // 单句选择
        if (lyricObject.mIsSelected) {
            selectedLyrics.add(lyricObject);
        } else {
            selectedLyrics.remove(lyricObject);
        }
        lyricAdapter.notifyItemChanged(position);

        // 一句歌词包含上下两句歌词的情况
        // 上一句是同一句歌词的一部分，进行多选
        if (prevLyric != null && lyricObject.mIsPart) {
            // The previous line copies the tapped line's state; the contains check stops it being
            // added twice when it was already selected on its own.
            prevLyric.mIsSelected = lyricObject.mIsSelected;

            if (prevLyric.mIsSelected) {
                if (!selectedLyrics.contains(prevLyric)) {
                    selectedLyrics.add(prevLyric);
                }
            } else {
                selectedLyrics.remove(prevLyric);
            }
            lyricAdapter.notifyItemChanged(position - 1);
            // 下一句是同一句歌词的一部分，进行多选
        } else if (nextLyric != null && nextLyric.mIsPart) {
            nextLyric.mIsSelected = lyricObject.mIsSelected;

            if (nextLyric.mIsSelected) {
                selectedLyrics.add(nextLyric);
            } else {
                selectedLyrics.remove(nextLyric);
            }
            lyricAdapter.notifyItemChanged(position + 1);
        }
    }

    @Override
    public void onDownloadFinished(long lrcId, int type, long localDate, String localPath) {
        // Paths arrive in completion order, not server order. The first one enables the change
        // button, which is what keeps lrcPaths non-empty whenever that button is clicked.
        lrcPaths.add(localPath);
        changeView.setEnabled(true);
    }

    @Override
    public void onDownloadProgress(long lrcId, long progress, long fileSize, String localPath) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // song is only set through show; without it there is nothing to load, so the dialog closes
        // at once.
        if (song == null) {
            dismissAllowingStateLoss();
            return;
        }
        titleView = (HSingTextXView) getView().findViewById(R.id.dialog_choose_lrc_title);
        titleView.setText(song.getSongName());

        tipView = (HSingTextXView) getView().findViewById(R.id.tip_tv);
        tipView.setText(HSingApplication.getResString(R.string.choose_hint));

        lrcRecycler = (RecyclerView) getView().findViewById(R.id.dialog_choose_lrc_rv);
        float paddingHValue = ScreenUtil.dpToPx(20.0F);
        // loadLyrics is given a 20dp padding value, and the first entry it returns is dropped here
        // and in every reload path.
        lyricObjects = LyricUtil.loadLyrics(paddingHValue, song.SongId, false, song.mChorusId != 0);
        lyricObjects.remove(0);
        // Chorus songs take their saved marks from accompanyDir plus the song id with mode 1;
        // other songs take them from lyric_mark_<songId> under lyricMarkPath with mode 2.
        if (song.mChorusId != 0) {
            LyricUtil.applyLyricMarks(new File(UrlConfig.accompanyDir + song.getSongId()), lyricObjects, 1);
        } else {
            LyricUtil.applyLyricMarks(new File(FileUtil.lyricMarkPath(), "lyric_mark_" + song.getSongId()), lyricObjects, 2);
        }
        // Baseline for hasTypeChanged, taken after the marks are applied so that only later edits
        // count as changes.
        for (LyricObject lyricObject : lyricObjects) {
            lyricTypes.add(lyricObject.mType);
        }
        lyricUrl = song.getLyricUrl();
        lyricAdapter = new LyricMarkAdapter(getContext(), lyricObjects, this);
        lyricAdapter.setTextStyle(20.0F, false);
        lrcRecycler.setAdapter(lyricAdapter);
        lrcRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        changeView = (HSingTextXView) getView().findViewById(R.id.dialog_choose_lrc_change);
        // Stays disabled until onDownloadFinished delivers the first alternative lyric.
        changeView.setEnabled(false);
        changeView.setText(HSingApplication.getResString(R.string.change));
        changeView.setOnClickListener(this);

        remarkView = (HSingTextXView) getView().findViewById(R.id.dialog_choose_lrc_remark);
        remarkView.setText(HSingApplication.getResString(R.string.remark));
        remarkView.setOnClickListener(this);

        confirmView = (HSingTextXView) getView().findViewById(R.id.dialog_choose_lrc_confirm);
        confirmView.setText(HSingApplication.getResString(R.string.confirm_apply));
        confirmView.setOnClickListener(this);

        markMineButton = (Button) getView().findViewById(R.id.activity_lyric_mark_mark_mine_btn);
        markMineButton.setText(ResourceHelper.getInstance().getString(R.string.mark_my_word));
        markOursButton = (Button) getView().findViewById(R.id.activity_lyric_mark_mark_ours_btn);
        markOursButton.setText(ResourceHelper.getInstance().getString(R.string.mark_our_word));
        cancelMarkButton = (Button) getView().findViewById(R.id.activity_lyric_mark_cancel_mark_btn);
        cancelMarkButton.setText(ResourceHelper.getInstance().getString(R.string.cancel_mark));
        markMineButton.setOnClickListener(this);
        markOursButton.setOnClickListener(this);
        cancelMarkButton.setOnClickListener(this);

        getView().findViewById(R.id.dialog_choose_lrc_back).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The three mark buttons share one pattern. With nothing selected they show a toast.
        // Otherwise they set every selected line's mType (3 for ours, 1 for mine, 2 to unmark),
        // clear its highlight and empty the selection.
        switch (view.getId()) {
            // 我们的句子
            case R.id.activity_lyric_mark_mark_ours_btn:
                if (selectedLyrics.isEmpty()) {
                    CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.choose_lrc));
                    break;
                }

                for (LyricObject lyricObject: selectedLyrics) {
                    lyricObject.mType = 3;
                    lyricObject.mIsSelected = false;
                }
                lyricAdapter.notifyDataSetChanged();
                selectedLyrics.clear();
                break;

            // 我的句子
            case R.id.activity_lyric_mark_mark_mine_btn:
                if (selectedLyrics.isEmpty()) {
                    CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.choose_lrc));
                    break;
                }

                for (LyricObject lyricObject: selectedLyrics) {
                    lyricObject.mType = 1;
                    lyricObject.mIsSelected = false;
                }
                lyricAdapter.notifyDataSetChanged();
                selectedLyrics.clear();
                break;

            // 未标记
            case R.id.activity_lyric_mark_cancel_mark_btn:
                if (selectedLyrics.isEmpty()) {
                    CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.choose_lrc));
                    break;
                }

                for (LyricObject lyricObject: selectedLyrics) {
                    if (lyricObject.mType != 2) {
                        lyricObject.mType = 2;
                    }
                    lyricObject.mIsSelected = false;
                }
                lyricAdapter.notifyDataSetChanged();
                selectedLyrics.clear();
                break;

            // Confirm uploads when any mark changed, or when the lyric shown is still the song's
            // own. Only an unchanged downloaded alternative is handed straight back with its URL
            // and selectedLyricId.
            case R.id.dialog_choose_lrc_confirm:
                // 类型发生改变，则重新申请歌词
                if (hasTypeChanged()) {
                    submitLyric(song.getMusicId(), song.getSongId());
                } else {
                    if (song.getLyricUrl().equals(lyricUrl)) {
                        submitLyric(song.getMusicId(), song.getSongId());
                    } else {
                        listener.onTextPair(lyricUrl, selectedLyricId);
                        dismissAllowingStateLoss();
                    }
                }
                break;

            case R.id.dialog_choose_lrc_remark:
                // Reloads the song's own lyric without applying any saved marks, so every line
                // keeps the type loadLyrics gives it. lrcIndex restarts, so the next change shows
                // the first download again.
                lrcIndex = 0;
                selectedLyrics.clear();
                lyricObjects.clear();
                lyricObjects.addAll(LyricUtil.loadLyrics(ScreenUtil.dpToPx(20.0F), song.SongId, false, song.mChorusId != 0));
                lyricObjects.remove(0);
                lyricUrl = song.getLyricUrl();
                lyricTypes.clear();
                for (LyricObject lyricObject : lyricObjects) {
                    lyricTypes.add(lyricObject.mType);
                }
                lyricAdapter.notifyDataSetChanged();
                break;

            case R.id.dialog_choose_lrc_change:
                // Shows lrcPaths[lrcIndex] with the marks read from that same file, then advances
                // the index with wrap-around: with three downloads, successive clicks show paths
                // 0, 1, 2, 0.
                selectedLyrics.clear();
                lyricObjects.clear();
                lyricObjects.addAll(LyricUtil.loadLyricsFromFile(ScreenUtil.dpToPx(20.0F), lrcPaths.get(lrcIndex), true));
                lyricObjects.remove(0);
                LyricUtil.applyLyricMarks(new File(lrcPaths.get(lrcIndex)), lyricObjects, 1);
                lyricUrl = lyricUrlMap.get(lrcPaths.get(lrcIndex));
                selectedLyricId = lyricIdMap.get(lrcPaths.get(lrcIndex));
                lyricTypes.clear();
                for (LyricObject lyricObject : lyricObjects) {
                    lyricTypes.add(lyricObject.mType);
                }
                lyricAdapter.notifyDataSetChanged();
                lrcIndex++;
                if (lrcIndex >= lrcPaths.size()) {
                    lrcIndex = 0;
                }
                break;

            case R.id.dialog_choose_lrc_back:
                dismissAllowingStateLoss();
                break;
        }

        // Runs after the switch for every click, including the early breaks on an empty selection.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen translucent theme without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // These lists are filled by loadChorusLyrics and onDownloadFinished.
        lyricIds = new ArrayList<>();
        lrcPaths = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_lrc, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every download started by loadChorusLyrics, whether or not it has finished.
        for (long lyricId : lyricIds) {
            DownloadManager.getInstance().cancel(lyricId);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these lifecycle overrides calls super and then forwards the change to the
        // Sensors Data auto-tracking helper.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
