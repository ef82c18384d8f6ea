/*
 * Shows the screen that follows a saved recording draft: the work's cover, a link to local
 * recordings, a publish button and a paged list of hot songs. onCreate reads the song, the user's
 * work, the cover path and the MV size from the intent, builds the views, starts the list and
 * sends a draft analytics event. The list is first filled from the file cache "sing_hot_song"
 * through FilePresenter, whose onFileLoaded callback then requests the first page over HTTP; the
 * adapter's load-more callback, onAction, fetches later pages. The shared offset field grows when
 * a request is sent, so the response and error paths treat offset 20 as "first page".
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.cache.hotsong.FileView;
import com.quavovo.hsing.cache.hotsong.FilePresenter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.SingleMusicList;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.HttpUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SaveSongActivity extends BasicUmengReportActivity implements ActionCallback, View.OnClickListener, FileView {

    private Song song;// 歌曲信息
    private MySong mySong;// 自己作品
    /**
     * Set to true once cached list content has been shown; the request error path then keeps the
     * list instead of clearing it.
     */
    private boolean fromServer;

    // 显示数据
    private TextView lookWorksView;
    private TextView titleView;
    private TextView publishView;
    private RecyclerView recyclerView;
    private SongLibraryAdapter m_adapter;
    private ArrayList<Song> m_songs;
    /**
     * When non-null, the cover is decoded from this file and publishing uses the 10 second limit;
     * when null, the song's cover URL is shown and the 60 second limit applies.
     */
    private String coverPath;
    private ConfirmDialog messageDialog;
    private ImageView iconView;

    // 数据缓存
    private Gson gson;
    private FilePresenter hotSongCache;
    /**
     * Start index for the next request, advanced by 20 as each request is sent rather than when it
     * succeeds; after the first request it is 20.
     */
    private int offset = 0;

    /**
     * Only "540x960" is checked, and it changes the cover's aspect ratio.
     */
    private String mvSizeType;// MV 尺寸类型

    /**
     * The cached copy of the first page is read only when starting from the top, and its load
     * callback then fetches the first page; later calls just fetch the next page.
     */
    private void refreshHotSongs() {
        if (offset == 0) {
            hotSongCache.loadFile("sing_hot_song");
        } else {
            requestHotSongs();
        }
    }

    private void initViews() {
        lookWorksView = findViewById(R.id.save_song_lookworks);
        lookWorksView.setText(HSingApplication.getResString(R.string.look_my_works));
        lookWorksView.setOnClickListener(this);

        titleView = findViewById(R.id.save_song_title);
        titleView.setText(HSingApplication.getResString(R.string.recommend_song));

        publishView = findViewById(R.id.save_song_publish);
        publishView.setText(HSingApplication.getResString(R.string.present));//发布
        publishView.setOnClickListener(this);

        BackgroundBuilder.factory.setView(publishView)
                .setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                        GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(19), 0, 0);

        m_songs = new ArrayList<>();
        m_adapter = new SongLibraryAdapter(this, m_songs, 1);
        m_adapter.setDraftMode();
        // The adapter calls onAction when it needs more rows, which goes through refreshHotSongs.
        m_adapter.setLoadMoreListener(SaveSongActivity.this);

        recyclerView = findViewById(R.id.save_song_rv);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(m_adapter);

        iconView = findViewById(R.id.save_song_icon);
        // 540x960 尺寸时调整封面宽高比例
        if ("540x960".equals(mvSizeType)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            // The "W," prefix makes the width follow the height at 160:115.
            layoutParams.dimensionRatio = "W,160:115";
        }
        // A cover file that is missing or fails to decode leaves the view unchanged; the URL
        // branch is used only when no path was passed.
        if (coverPath != null) {
            File temp = new File(coverPath);
            if (temp.exists()) {
                Bitmap bitmap = BitmapUtil.decodeFile(temp);
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
        } else {
            // This branch reads song, so the "song" extra must be present whenever no cover path
            // is passed.
            ImageLoader.getInstance().showUrlWith(iconView, song.getMusic_cover(), ImageDefaults.songDiskOptions);
        }
    }

    private void reportSongDraft() {
        // Without the user's work there is nothing to report.
        if (mySong == null) {
            return;
        }

        HashMap<String, Object> properties = new HashMap<>();
        // Type 1 selects the MV labels and any other type the ordinary-song labels; within each,
        // mode 2, mode 1 and any other mode pick one of three labels.
        if (mySong.type == 1) {
            if (mySong.mode == 2) {
                properties.put("song_type", "底版MV");
            } else if (mySong.mode == 1) {
                properties.put("song_type", "合唱MV");
            } else {
                properties.put("song_type", "独唱MV");
            }
        } else {
            if (mySong.mode == 2) {
                properties.put("song_type", "底版作品-普通歌曲");
            } else if (mySong.mode == 1) {
                properties.put("song_type", "合唱作品-普通歌曲");
            } else {
                properties.put("song_type", "独唱作品-普通歌曲");
            }
        }
        // 音效
        if (mySong.mSoundEffect == 0) {
            properties.put("effect_type", "录音棚");
        } else if (mySong.mSoundEffect == 1) {
            properties.put("effect_type", "KTV");
        } else if (mySong.mSoundEffect == 2) {
            properties.put("effect_type", "演唱会");
        } else if (mySong.mSoundEffect == 3) {
            properties.put("effect_type", "音乐厅");
        } else if (mySong.mSoundEffect == 4) {
            properties.put("effect_type", "原声");
        } else if (mySong.mSoundEffect == 5) {
            properties.put("effect_type", "迷幻-会员");
        } else if (mySong.mSoundEffect == 6) {
            properties.put("effect_type", "辽阔-会员");
        } else if (mySong.mSoundEffect == 7) {
            properties.put("effect_type", "空灵-会员");
        } else if (mySong.mSoundEffect == 8) {
            properties.put("effect_type", "悠远-会员");
        } else if (mySong.mSoundEffect == 9) {
            properties.put("effect_type", "动听-会员");
        }
        properties.put("musicid", mySong.mMusicId);
        // The voice offset is sent with its sign flipped, so an offset of 120 is reported as -120.
        properties.put("sounds_beat", -mySong.mVoiceOffset);
        properties.put("sounds_vol", mySong.mHumanVolumn);
        properties.put("beat_vol", mySong.mMusicVolumn);

        ReportUtil.trackSensors("StoreDraft", properties);
    }

    private void requestHotSongs() {
        String url = UrlConfig.webIndexUrl;

        HashMap<String, Object> entities = new HashMap<>();
        // start is taken before offset grows, so the first request asks for start 0 and leaves
        // offset at 20.
        entities.put("start", offset);
        offset += 20;
        entities.put("length", 20);
        entities.put("action", "HotMusic");
        entities.put("uid", HSingApplication.getInstance().getUid());
        entities.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(url, "HotMusic", HttpUtils.HttpMethod.POST, entities,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int httpcode, String response, int reqCode, Object reqParam) {
                        // A response that arrives while the activity is finishing is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (httpcode == 200) {
                            parseHotSongs(response, true);
                        } else {
                            ToastUtil.showStringById(SaveSongActivity.this, R.string.net_is_invalid_tip);

                            // 已有数据时只标记加载失败，否则清空数据
                            if (offset > 20 || fromServer && m_songs.size() > 0) {
                                m_adapter.enableReload();
                                m_adapter.notifyDataSetChanged();

                                return;
                            }

                            // A failed first page with no cached rows resets offset to 0, so the
                            // next refresh reads the cache again.
                            if (offset == 20) {
                                offset = 0;
                                m_songs.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, 0, null);
    }

    private void parseHotSongs(String response, boolean cache) {
        ArrayList<Song> localSongs = SongDao.getInstance().queryByBgm(false);
        ArrayList<Song> newSongs = null;
        // Any parse error leaves newSongs null and the list unchanged.
        try {
            Type type = new TypeToken<BaseResponse<SingleMusicList>>() {
            }.getType();
            BaseResponse<SingleMusicList> songs = gson.fromJson(response, type);
            if (songs != null) {
                SingleMusicList list = songs.getResponse_data();
                newSongs = SingleMusicList.toSongList(list.getList());
            }

        } catch (Exception ignored) {
        }

        // Only a first-page response that came from the network and parsed into a list is written
        // to the cache; cached content parsed with cache false is never rewritten.
        if (offset == 20 && !TextUtils.isEmpty(response) && cache) {
            if (newSongs != null) {
                hotSongCache.replaceFile("sing_hot_song", response);
            }
        }

        if (newSongs == null) {
            return;
        }

        int newSize = newSongs.size();
        int localSize = localSongs.size();
        // A song counts as downloaded when any local song with the same id has download state 1.
        for (int i = 0; i < newSize; i++) {
            for (int j = 0; j < localSize; j++) {
                if (newSongs.get(i).getSongId() == localSongs.get(j).getSongId() && localSongs.get(j).getDownloadState() == 1) {
                    newSongs.get(i).setDownloadState(1);
                    break;
                }
            }
        }
        // A page of fewer than 20 songs is the last one.
        if (newSize < 20) {
            m_adapter.setNoMore(true);
        }
        // The first network page replaces the list: cached rows added while offset was 0 are
        // cleared when the fresh page arrives with offset 20.
        if (offset == 20) {
            m_songs.clear();
        }
        m_songs.addAll(newSongs);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileLoaded(String name, String content, int offset, Object param) {
        // The parameter offset here hides the field; only non-empty content is shown.
        if (!content.isEmpty()) {
            fromServer = true;
            parseHotSongs(content, false);
        }

        // The network request runs whether or not the cache had content, and it moves offset to
        // 20.
        requestHotSongs();
    }

    @Override
    public void onFileReplaced(String name) {
    }

    @Override
    public void onAction() {
        // With offset 0 this reads the cache again; otherwise it requests the page starting at
        // offset.
        refreshHotSongs();
    }

    @Override
    protected void reportDuration(long duration) {
        super.reportDuration(duration);
    }

    @Override
    protected void onPageResumed() {
        // The report timer starts on every resume.
        startReportTimer();
    }

    @Override
    protected void onPagePaused() {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Opens the local recordings and closes this screen.
            case R.id.save_song_lookworks:
                ReportUtil.setViewClickContent(view, "存草稿成功-点击查看本地录音");
                intent = new Intent(this, LocalRecordActivity.class);
                startActivity(intent);

                finish();
                break;
            case R.id.save_song_publish:
                // Publishing does nothing without the user's work.
                if (mySong == null) {
                    break;
                }
                ReportUtil.setViewClickContent(view, "存草稿成功-点击发布");
                // 封面存在时，歌曲大于10秒、不大于10秒
                if (coverPath != null) {
                    if (mySong.songTime > 10 * 1000) {
                        intent = new Intent(this, UploadWorksActivity.class);
                        intent.putExtra("song", mySong);
                        startActivity(intent);

                        finish();
                        break;
                    }
                    // The dialog is built once and reused, so its text comes from whichever branch
                    // first creates it.
                    if (messageDialog == null) {
                        messageDialog = new ConfirmDialog(this);
                        messageDialog.setContentGravity(Gravity.CENTER);
                        messageDialog.setContentText(ResourceHelper.getInstance().getString(R.string.share_works_of_10_second_tip));
                        messageDialog.hideNegativeButton();
                        messageDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
                            @Override
                            public void onItemSelected(DialogHandle dialogHandle, int index) {
                                dialogHandle.cancel();
                                finish();
                            }
                        });
                    }
                    messageDialog.show();
                    break;
                }
                // 小于60秒
                if (mySong.songTime < 60 * 1000) {
                    if (messageDialog == null) {
                        messageDialog = new ConfirmDialog(this);
                        messageDialog.setContentGravity(Gravity.CENTER);
                        messageDialog.setContentText(ResourceHelper.getInstance().getString(R.string.share_works_tip));
                        messageDialog.hideNegativeButton();
                        messageDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
                            @Override
                            public void onItemSelected(DialogHandle dialogHandle, int index) {
                                dialogHandle.cancel();
                                finish();
                            }
                        });
                    }
                    messageDialog.show();
                    break;
                }
                // 不少于60秒时跳转到上传页面
                intent = new Intent(this, UploadWorksActivity.class);
                intent.putExtra("song", mySong);
                ActivityUtil.startActivity(this, intent);

                finish();
                break;
            default:
                break;
        }
        // Runs after the switch for every click, including publish clicks that did nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_song);
        ToolbarHelper.setBackTitle(getToolbar(), this, HSingApplication.getResString(R.string.save_succ), clickListener);
        // 0xFFFFFF has a zero alpha byte, so the toolbar background is fully transparent.
        getToolbar().setBackgroundColor(0xFFFFFF);
        hideToolbarLine();

        gson = new Gson();
        song = (Song) getIntent().getSerializableExtra("song");
        mySong = (MySong) getIntent().getSerializableExtra("mySong");
        coverPath = getIntent().getStringExtra("mv_cover_path");
        // All extras must be read before initViews, which uses the cover path, the size type and
        // the song; the list refresh runs after initViews because its callbacks update m_adapter.
        mvSizeType = getIntent().getStringExtra("extra_mvsize_type");

        // 数据缓存
        hotSongCache = new FilePresenter(this);

        // 初始化显示
        initViews();

        // 刷新数据
        refreshHotSongs();

        // 草稿上报
        reportSongDraft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.clear();
    }
}
