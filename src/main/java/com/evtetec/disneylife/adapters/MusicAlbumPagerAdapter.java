/*
 * Fragment pager for an album's songs, showing one AlbumSongFragment per page; it also listens to
 * page changes and touches on the pager. A move touch marks a swipe in progress. When a page is
 * then selected while the activity's buttonPressed flag is clear, the activity plays the song at
 * that page. A selection made while buttonPressed is set only clears the flag.
 */
package com.evtetec.disneylife.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.evtetec.disneylife.views.activities.HorizonMusicPlayerActivityBase;
import com.evtetec.disneylife.views.fragments.player.AlbumSongFragment;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;

public class MusicAlbumPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private AlbumItemModel album;
    private HorizonMusicPlayerActivityBase context;
    /**
     * Set by a move touch and cleared only when a page selection plays a song.
     */
    boolean swiping = false;

    public MusicAlbumPagerAdapter(HorizonMusicPlayerActivityBase context, FragmentManager fm, AlbumItemModel album) {
        super(fm);
        this.album = album;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // The position is wrapped by PAGES before the fragment is made; if PAGES were 3, position
        // 4 would become 1.
        position = position % HorizonMusicPlayerActivityBase.PAGES;

        return AlbumSongFragment.newInstance(context, position, album);
    }

    @Override
    public int getCount() {
        // The page count is the full song count without wrapping.
        return album.getSongs().size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // buttonPressed is read before it is cleared below, so a button-driven selection leaves
        // swiping set for the next selection.
        if (swiping && !context.buttonPressed){
            swiping = false;
            context.playSong(position);
        }
        if (context.buttonPressed){
            context.buttonPressed = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the pager still receives and handles the touch itself.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){
            swiping = true;
        }

        return false;
    }
}
