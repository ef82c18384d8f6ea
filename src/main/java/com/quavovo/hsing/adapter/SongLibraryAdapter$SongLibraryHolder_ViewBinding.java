/*
 * Wires each view field of a song-list row holder to the view with the matching id inside the
 * row's root view, and releases those references again. The constructor must run first: it stores
 * the holder and fills every field through Utils.findRequiredViewAsType, whose failure message
 * names the field when an id is missing from the layout or the view there has another class.
 * unbind() then drops the stored holder and nulls each field it set, so a second unbind() hits the
 * null check and throws IllegalStateException.
 */
package com.quavovo.hsing.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingRatingsBar;
import com.quavovo.hsing.views.HSingTextXView;

public class SongLibraryAdapter$SongLibraryHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields get filled; it is null after unbind(), and that null is how a repeated
     * unbind() is detected.
     */
    private SongLibraryAdapter.SongLibraryHolder target;

  public SongLibraryAdapter$SongLibraryHolder_ViewBinding(SongLibraryAdapter.SongLibraryHolder target,
      View source) {
        this.target = target;
    // Each lookup casts to the class given as the last argument, so a layout whose view at this id
    // is of another class fails here at bind time rather than at first use.
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvSongName'", HSingTextXView.class);
    target.tvOriginalMusic = Utils.findRequiredViewAsType(source, R.id.tv_original_music, "field 'tvOriginalMusic'", HSingTextXView.class);
    target.tvHasScore = Utils.findRequiredViewAsType(source, R.id.tv_has_score, "field 'tvHasScore'", HSingTextXView.class);
    target.tvMv = Utils.findRequiredViewAsType(source, R.id.tv_mv, "field 'tvMv'", HSingTextXView.class);
    target.songVipTag = Utils.findRequiredViewAsType(source, R.id.song_vip_tag, "field 'songVipTag'", HSingTextXView.class);
    target.songChorusTag = Utils.findRequiredViewAsType(source, R.id.song_chorus_tag, "field 'songChorusTag'", HSingTextXView.class);
    target.versionIv = Utils.findRequiredViewAsType(source, R.id.version_iv, "field 'versionIv'", ImageView.class);
    target.fileSizeTv = Utils.findRequiredViewAsType(source, R.id.file_size_tv, "field 'fileSizeTv'", HSingTextXView.class);
    target.singerName = Utils.findRequiredViewAsType(source, R.id.singerName, "field 'singerName'", HSingTextXView.class);
    target.tvKRoom = Utils.findRequiredViewAsType(source, R.id.tv_k_room, "field 'tvKRoom'", HSingTextXView.class);
    target.tvSingNumber = Utils.findRequiredViewAsType(source, R.id.tv_sing_number, "field 'tvSingNumber'", HSingTextXView.class);
    target.downloadProBar = Utils.findRequiredViewAsType(source, R.id.downloadProBar, "field 'downloadProBar'", ProgressBar.class);
    target.songStateTv = Utils.findRequiredViewAsType(source, R.id.song_state_tv, "field 'songStateTv'", HSingTextXView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.statePb = Utils.findRequiredViewAsType(source, R.id.state_pb, "field 'statePb'", ProgressBar.class);
    target.chorusTvLl = Utils.findRequiredViewAsType(source, R.id.chorus_tv_ll, "field 'chorusTvLl'", LinearLayout.class);
    target.tvSingHot = Utils.findRequiredViewAsType(source, R.id.tv_sing_hot, "field 'tvSingHot'", HSingRatingsBar.class);
  }

    @Override
    public void unbind() {
        SongLibraryAdapter.SongLibraryHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so any further unbind() call on this binding fails
        // the check above.
        this.target = null;

        // Nulls the same seventeen fields the constructor set, so the holder no longer keeps the
        // row's views reachable through these fields.
        target.tvSongName = null;
        target.tvOriginalMusic = null;
        target.tvHasScore = null;
        target.tvMv = null;
        target.songVipTag = null;
        target.songChorusTag = null;
        target.versionIv = null;
        target.fileSizeTv = null;
        target.singerName = null;
        target.tvKRoom = null;
        target.tvSingNumber = null;
        target.downloadProBar = null;
        target.songStateTv = null;
        target.stateIv = null;
        target.statePb = null;
        target.chorusTvLl = null;
        target.tvSingHot = null;
    }
}
