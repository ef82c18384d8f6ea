/*
 * Response whose data is the song list SongListPresenter loads.
 */
package com.quavovo.hsing.songs;

import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

public class SongListResponse extends BaseResponse<ArrayList<Song>> {
}
