/*
 * Pages through a list of photos, creating one detail fragment per page from only that photo's
 * path. The page count is read from the list passed to the constructor, which the adapter keeps by
 * reference.
 */
package com.quavovo.hsing.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavovo.hsing.fragment.AlbumDetailFragment;
import com.quavovo.hsing.model.Photo;

import java.util.ArrayList;

public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Photo> photos;
    public AlbumPagerAdapter(FragmentManager fm, ArrayList<Photo> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Fragment getItem(int position) {

        return AlbumDetailFragment.newInstance(photos.get(position).path);
    }
}
