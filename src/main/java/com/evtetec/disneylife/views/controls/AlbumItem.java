/*
 * Shows one song as a numbered row in an album track list, built on the shared collectible-item
 * row. `init` must run before the row is shown or tapped, since it stores the song and album that
 * the number lookup and `open` read. The number shown is the song's place in the album's own song
 * list, found by id; the row position is used only when no match exists. Tapping the row marks
 * this song as the album's chosen track and asks the handler to play the whole album.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;

import java.util.ArrayList;

public class AlbumItem extends BaseCollectibleItem
{
	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	private TextView trackNumber;
	private TextView trackName;
	private TextView artist;
    AlbumItemModel album;

	public AlbumItem(Context context)
	{
		super(context,R.layout.album_track);

		horizonApp.getFontManager().applyFonts(this);

		trackNumber = (TextView) findViewById(R.id.track_number);
		trackName = (TextView) findViewById(R.id.track_name);
		artist = (TextView) findViewById(R.id.track_description);
	}

	public void init(AlbumItemModel albumItemModel, SongItemModel item, int position, IHandleModuleActions handleModuleActions, boolean showDownload)
	{
		super.init(item, handleModuleActions, showDownload);

        // Must be stored before the track number is worked out below, because getTrackNumber reads
        // the album's song list.
        album = albumItemModel;

		// Length is in seconds, shown as minutes:seconds with zero-padded seconds, e.g. 125 gives
		// "2:05" and 59 gives "0:59".
		String songLength = Integer.toString(item.getLength()/60) + ":" + String.format("%02d", item.getLength() % 60);
		String artistName = item.getArtistNames();

		// position is zero-based, so the fallback number is position + 1; the result is padded to
		// two digits, e.g. 3 gives "03".
		trackNumber.setText(String.format("%02d", getTrackNumber(position + 1)));
		trackName.setText(item.getName());

		// Without artist names the line shows only the length, so no leading " | " separator
		// appears.
		if(StringUtils.isEmpty(artistName))
		{
			artist.setText(songLength);

		}
		else
		{
			artist.setText(artistName + " | " + songLength);
		}
	}

    @Override
    protected void open() {
        // The chosen track is set on the shared album model before onPlay, so the handler gets the
        // album already pointing at this song.
        album.setChosenTrack((SongItemModel)item);
        _handleModuleActions.onPlay(album);
    }

    // Position of this song within the album, falling back to the list position
    private int getTrackNumber(int origPos)
	{
		ArrayList<SongItemModel> songs = album.getSongs();

		// The first song whose id equals this item's id wins, and its index is made one-based,
		// e.g. a match at index 0 gives track 1.
		for(int i=0;i<songs.size();i++)
		{
			if (item.getId().equals(songs.get(i).getId()))
			{
				return i+1;
			}
		}

		return origPos;
	}
}
