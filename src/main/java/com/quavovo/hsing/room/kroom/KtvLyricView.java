/*
 * Shows karaoke lyrics for a mic item by setting up the LyricView's LyricView2 drawer and feeding
 * it lyric files and playback times. loadLyric turns the item's lyric URL into a local path
 * through the score module and loads solo or chorus lyrics. It clears the drawer when the item,
 * URL or path is missing. While attached, the view listens to the score module and reloads when a
 * lyric for the current song becomes ready; on reattach it reloads the last item. updateProgress
 * repaints on every call but moves the current line only when showType is not 1.
 */
package com.quavovo.hsing.room.kroom;

import JNI.pack.KMicJNI;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.room.kroom.helper.LyricCache;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.LyricView;
import com.quavovo.hsing.views.LyricView2;

import java.io.File;

public class KtvLyricView extends FrameLayout implements LyricCache.LyricListener {

    /**
     * Computed once when the class loads and shared by every load call.
     */
    private static final float LYRIC_TEXT_SIZE = ScreenUtil.dpToPx(17f);

    private LyricView lyricView;
    private LyricView2 drawer;

    private int showType;
    /**
     * Last item given to loadLyric, null included; onLyricReady and onAttachedToWindow reload from
     * it.
     */
    private KMicItem currentItem;

    public KtvLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ktv_lyric_view, this, true);
        lyricView = findViewById(R.id.lyric_view);
        // Every later lyric setting and load goes to this same drawer object taken from lyricView.
        drawer = lyricView.getDrawer();
        drawer.setHighlightColor(Color.parseColor("#FFCC55"));
        drawer.setWordMode(false);
        drawer.setVisibleLineCounts(0, 1);
        drawer.setVisibleRatio(0f);
        // The scroll offset starts at the screen height, and loadLyric resets it to the same value
        // after each load.
        drawer.setScrollOffset(ScreenUtil.getScreenHeight());
        drawer.findLineIndex(0L);
    }

    @Override
    public void onLyricReady(int songId, String lyricFile) {
        // Ignores notices for other songs or when no item is set, e.g. a ready lyric for song 42
        // is dropped while song 7 is current.
        if (currentItem == null || currentItem.getSong() != songId) {
            return;
        }
        loadLyric(currentItem);
    }

    public void loadLyric(KMicItem item) {
        currentItem = item;
        if (item == null) {
            drawer.clearLyrics();
            return;
        }
        int songId = item.getSong();
        String lyricUrl = item.getPropers().getLyricUrl();
        // With no item, no lyric URL or no local path, the result is the same: the drawer is
        // cleared and the method stops.
        if (TextUtils.isEmpty(lyricUrl)) {
            drawer.clearLyrics();
            return;
        }
        String localLyricPath = RoomModuleHub.getScoreModule().getLyricPath(songId, lyricUrl);
        if (TextUtils.isEmpty(localLyricPath)) {
            drawer.clearLyrics();
            return;
        }
        // The result of the score module's hasLyric check on the resolved file is passed to both
        // loaders below.
        boolean hasLocal = RoomModuleHub.getScoreModule().hasLyric(new File(localLyricPath));
        // A chorus value of 0 loads from the resolved local path; any other value calls
        // loadLyricsAndCache, which gets no path.
        if (item.getPropers().getChorus() == 0) {  // 不是合唱
            drawer.applyLyricsFromFile(songId, hasLocal, LYRIC_TEXT_SIZE, localLyricPath, 0);
        } else {
            drawer.loadLyricsAndCache(songId, hasLocal, LYRIC_TEXT_SIZE, 0);
        }
        drawer.findLineIndex(0L);
        drawer.setScrollOffset(ScreenUtil.getScreenHeight());
        // The file is saved only for a non-chorus item whose hasLyric check passed.
        if (hasLocal && item.getPropers().getChorus() == 0) {  // 本地歌词文件 不是合唱
            drawer.saveLyricFile();
        }
        lyricView.invalidate();
    }

    public void loadCurrentLyric() {
        // Reads the on-mic item directly from KMicJNI rather than from currentItem, and leaves
        // currentItem unchanged.
        KMicItem item = KMicJNI.getOnMicItem();
        if (item == null){
            return;
        }
        // The file name is the chorus lyric URL with every slash turned into an underscore, placed
        // under kaccPath; e.g. a/b/c.lrc becomes a_b_c.lrc.
        File file = new File(FileUtil.kaccPath(), item.getPropers().getChorus_lyric_url().replaceAll("/","_"));
        // The local flag is passed as true without checking that the file exists.
        drawer.loadLyricsFromFile(item.getSong(), true, LYRIC_TEXT_SIZE,file.getPath(), 0);
        drawer.findLineIndex(0L);
        lyricView.invalidate();
    }

    public void updateProgress(long time) {
        lyricView.invalidate();
        // In showType 1 the view still repaints, but the current line is not moved by the time.
        if (showType == 1) {
            return;
        }
        drawer.findLineIndex(time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so notices arrive only while the
        // view is attached.
        RoomModuleHub.getScoreModule().addListener(this);
        if (currentItem != null) {
            loadLyric(currentItem);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RoomModuleHub.getScoreModule().removeListener(this);
    }

    public void setFrom(int from) {
        // Text scaling is turned on only when from equals 1.
        drawer.setTextScale(from == 1);
    }

    public void setPlayerCallback(LyricView2.TimeSource callback) {
        drawer.setTimeSource(callback);
    }

    public void setShowType(int showType) {
        this.showType = showType;
        // Type 0 turns word mode off and type 1 turns it on; other values are stored but leave
        // word mode as it was.
        switch (showType) {
            case 0:
                drawer.setWordMode(false);
                break;
            case 1:
                drawer.setWordMode(true);
                break;
        }
    }
}
