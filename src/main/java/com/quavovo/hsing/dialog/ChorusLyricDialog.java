/*
 * Shows a song's chorus lyrics and lets the user apply for the chorus. showSong opens the dialog,
 * picks the local accompaniment file and either loads the cached chorus lyric file into the list
 * or downloads it first. apply then downloads the accompaniment if it is absent, or sends the
 * chorus request and hands the item to the listener. Both downloads use the timestamp taken in
 * showSong as their request id, and downloadState tells onDownloadFinished which of the two has
 * ended. onDismiss cancels that request and empties the list, so each showSong starts from an
 * empty list.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KMicJNI;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LyricMarkAdapter;
import com.quavovo.hsing.callback.MicItemCallback;
import com.quavovo.hsing.callback.ViewClickCallback;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ProgressTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChorusLyricDialog extends BaseDialog implements View.OnClickListener, DownloadCallbacks.DownloadListener,
        DialogInterface.OnDismissListener
{
    private KMicItem kMicItem;
    private View contentView;
    private ImageView closeButton;
    private TextView titleView, orgView, hintView, loadingView;
    private RecyclerView lyricList;
    private ImageView shadowView;
    private ProgressTextView applyButton;
    private List<LyricObject> lyrics;
    private LyricMarkAdapter adapter;
    private MicItemCallback listener;
    /**
     * Set on each showSong and used as the request id for both the lyric and the accompaniment
     * downloads; onDownloadFinished ignores callbacks carrying any other id.
     */
    private long requestTime;
    // 1 while the chorus lyrics are downloading, 0 otherwise
    private int downloadState = 0;
    private Context context;
    /**
     * Local accompaniment file for the current song; apply and onDownloadFinished check whether it
     * exists to decide if the music still has to be downloaded.
     */
    private File lyricFile;

    public ChorusLyricDialog(Context context, MicItemCallback listener)
    {
        super(context, R.style.dialog);

        this.listener = listener;
        this.lyrics = new ArrayList<LyricObject>();
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        contentView = View.inflate(context, R.layout.dialog_chorus_lrc, null);
        closeButton = (ImageView) contentView.findViewById(R.id.chorus_lrc_close);
        titleView = (TextView) contentView.findViewById(R.id.chorus_lrc_title);
        orgView = (TextView) contentView.findViewById(R.id.chorus_lrc_org);
        lyricList = (RecyclerView) contentView.findViewById(R.id.chorus_lrc_rv);
        hintView = (TextView) contentView.findViewById(R.id.chorus_lrc_hint);
        applyButton = (ProgressTextView) contentView.findViewById(R.id.chorus_lrc_apply);
        loadingView = (TextView) contentView.findViewById(R.id.chorus_lrc_loading);
        shadowView = (ImageView) contentView.findViewById(R.id.chorus_lrc_shadow);

        closeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        adapter = new LyricMarkAdapter(this.context, this.lyrics, new ViewClickCallback()
        {
            @Override
            public void onViewClick(View view, int position)
            {
            }
        });
        adapter.setTextStyle(18, false);
        lyricList.setAdapter(adapter);
        lyricList.setLayoutManager(new LinearLayoutManager(this.context));

        // Progress runs from 0 to 100, so onDownloadProgress can pass a percentage directly.
        applyButton.setMaxProgress(100);
        applyButton.setText(HSingApplication.getResString(R.string.apply_chorus));

        setOnDismissListener(this);
    }

    private void apply()
    {
        // The lyrics are still downloading, so the button is disabled at 0; when the lyrics
        // arrive, onDownloadFinished sees the disabled button and continues with the
        // accompaniment.
        if (downloadState == 1)
        {
            applyButton.setProgress(0);
            applyButton.setEnabled(false);
        }
        else if (!lyricFile.exists())
        {
            applyButton.setProgress(0);
            applyButton.setEnabled(false);
            // downloadState stays 0 here, so onDownloadProgress drives the button's progress and
            // onDownloadFinished re-enables it when this download ends.
            DownloadManager.getInstance().download(kMicItem.getPropers().getMusic_url(), requestTime,
                    lyricFile.getName(), lyricFile.getParent(), this, true, false, null, false);
        }
        else
        {
            // The accompaniment is on disk, so send the chorus request, close the dialog and
            // report the selected item.
            KMicJNI.chorusReq(0, kMicItem.getId());
            dismiss();
            if (listener != null)
            {
                listener.onMicSelected(kMicItem);
            }
        }
    }

    /**
     * True when at least one loaded line has a non-zero mType and false for an empty list; it
     * decides whether the sing hint is shown.
     */
    private boolean hasSingLines()
    {
        for (LyricObject line : lyrics)
            if (line.mType != 0)
                return true;
        return false;
    }

    /**
     * Shows either the loading text alone or the normal content: hint, apply button, list and
     * shadow.
     */
    private void setLoadingVisible(boolean visible)
    {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        hintView.setVisibility(visible ? View.GONE : View.VISIBLE);
        applyButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        lyricList.setVisibility(visible ? View.GONE : View.VISIBLE);
        shadowView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Call this instead of show(), because it sets kMicItem and lyricFile, which apply and the
     * download callbacks read.
     */
    public void showSong(KMicItem song)
    {
        super.show();

        kMicItem = song;

        titleView.setText(String.format(Locale.US, HSingApplication.getResString(R.string.chorus_song_s), kMicItem.getSongName()));
        orgView.setText(String.format(Locale.US, HSingApplication.getResString(R.string.orgsinger_s), kMicItem
                .getPropers().getMusic_artist()));
        loadingView.setText(HSingApplication.getResString(R.string.loading_lrc));
        // A non-empty music_orig selects the "orig_" name. For example, song "123" gives
        // accompanyDir + "orig_123.hsing" instead of accompanyDir + "123.hsing".
        if (!TextUtils.isEmpty(song.getPropers().getMusic_orig())){
            lyricFile = new File(UrlConfig.accompanyDir + "orig_" + song.getSong() + ".hsing");
        } else {
            lyricFile = new File(UrlConfig.accompanyDir + song.getSong() + ".hsing");
        }

        requestTime = System.currentTimeMillis();
        downloadState = 0;
        setLoadingVisible(false);
        // With no chorus lyric url, the list stays empty and the hint keeps whatever text it had.
        if (kMicItem.getPropers().getChorus_lyric_url() != null)
        {
            // The cache name is the url with every "/" turned into "_", so "a/b/c.lrc" becomes
            // "a_b_c.lrc" under kaccPath; the download below writes to that same name.
            File file = new File(FileUtil.kaccPath(), kMicItem.getPropers().getChorus_lyric_url()
                    .replaceAll("/", "_"));
            if (!file.exists())
            {
                setLoadingVisible(true);
                downloadState = 1;
                DownloadManager.getInstance().download(kMicItem.getPropers().getChorus_lyric_url(), requestTime,
                        kMicItem.getPropers().getChorus_lyric_url().replaceAll("/", "_"),
                        FileUtil.kaccPath(), this, true, false, null, false);
            }
            else
            {
                setLoadingVisible(false);
                downloadState = 0;
                lyrics.addAll(LyricUtil.loadLyricsFromFile(ScreenUtil.dpToPx(18), file.getPath(),
                        true));
                // The first parsed entry is dropped, the same as after a download in
                // onDownloadFinished.
                lyrics.remove(0);
                LyricUtil.applyLyricMarks(file, lyrics, 2);
                adapter.notifyDataSetChanged();
                if (hasSingLines())
                    hintView.setText(HSingApplication.getResString(R.string.sing_white));
                else
                    hintView.setText("");
            }
        }

        // Reached on every path, including while the lyrics are still loading; apply checks
        // downloadState for that case.
        applyButton.setEnabled(true);
        applyButton.setProgress(100);
    }

    /**
     * Callbacks whose id is not the current requestTime are ignored. With downloadState 0 the
     * finished file is the accompaniment; with 1 it is the chorus lyric file, which is parsed as
     * in the cached case of showSong.
     */
    @Override
    public void onDownloadFinished(long requestId, int downloadType, long downloadSize,
                                   String filePath)
    {
        if (requestTime != requestId)
            return;

        if (downloadState == 0)
        {
            applyButton.setProgress(100);
            applyButton.setEnabled(true);
        }
        else
        {
            setLoadingVisible(false);
            downloadState = 0;
            lyrics.addAll(LyricUtil.loadLyricsFromFile(ScreenUtil.dpToPx(18), filePath, true));
            lyrics.remove(0);
            LyricUtil.applyLyricMarks(new File(filePath), lyrics, 2);
            adapter.notifyDataSetChanged();
            if (hasSingLines())
                hintView.setText(HSingApplication.getResString(R.string.sing_white));
            else
                hintView.setText("");
            // A disabled button means apply was pressed while the lyrics were loading, so that
            // apply continues here: the accompaniment is fetched if missing, otherwise the button
            // is just re-enabled. The chorus request is not sent here; the user taps apply again.
            if (!applyButton.isEnabled())
            {
                if (!lyricFile.exists())
                {
                    DownloadManager.getInstance().download(kMicItem.getPropers().getMusic_url(), requestTime,
                            lyricFile.getName(), lyricFile.getParent(), this, true, false, null, false);
                }
                else
                {
                    applyButton.setProgress(100);
                    applyButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Only the accompaniment download moves the button, because downloadState is 0 only then. For
     * example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
     */
    @Override
    public void onDownloadProgress(long requestId, long downSize, long totalSize, String filePath)
    {
        if (downloadState == 0)
            applyButton.setProgress(downSize * 100 / totalSize);
    }

    /**
     * Routes the apply and close buttons, then records the click for analytics whichever button it
     * was.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.chorus_lrc_apply:
                apply();
                break;
            case R.id.chorus_lrc_close:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sizes the window to 288 by 432 dp, centred, with the background dimmed to 0.6.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenUtil.dpToPx(288);
        wlp.height = ScreenUtil.dpToPx(432);
        wlp.gravity = Gravity.CENTER;
        wlp.dimAmount = 0.6f;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Cancels the current download and clears the list; without the clear, the next showSong's
     * addAll would append new lyrics after the old ones.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        DownloadManager.getInstance().cancel(requestTime);
        lyrics.clear();
        adapter.notifyDataSetChanged();
    }
}
