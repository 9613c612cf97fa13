/*
 * Lists the audio tracks of the playing video as rows of language names, marking the row whose
 * media URL matches the player's current content URL. The track list sits in a static field, so
 * each new adapter replaces the list seen by all instances and by getView. Observer registration
 * is empty, so this adapter keeps no observers to notify.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.webservice.models.MediaThumbnail;

public class VideoAudioOptionsAdapter extends BaseAdapter {

	/**
	 * Shared by every instance; the last constructor call wins.
	 */
	public static List<MediaThumbnail> allAudioLanguages;
	private LayoutInflater inflater = null;
	Context context;

	public VideoAudioOptionsAdapter(List<MediaThumbnail> tracks, Context ctx) {

		// A null list becomes a one-entry list holding a track whose Id is 1, so getCount is never
		// zero.
		if(tracks == null){ //defaultTrack
			MediaThumbnail track = new MediaThumbnail();
			track.Id = 1;
			List<MediaThumbnail> defaultList = new ArrayList<MediaThumbnail>();
			defaultList.add(track);
			tracks = defaultList;
		}

		allAudioLanguages = tracks;
		context = ctx;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return allAudioLanguages.size();
	}

	@Override
	public MediaThumbnail getItem(int i) {
		return allAudioLanguages.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Track ids double as row ids, which hasStableIds reports as stable.
		return allAudioLanguages.get(i).Id;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_audio_option_list_item, null);
		}
		RelativeLayout cellBackgroundLayout = (RelativeLayout) convertView.findViewById(R.id.videoAudioCellBackground);
		TextView lang = (TextView) convertView.findViewById(R.id.videoOptionText);

		// Only the first track's MediaUrl decides which branch runs for every row: when it is
		// null, each row shows English and is drawn as selected.
		if(allAudioLanguages != null && allAudioLanguages.get(0).MediaUrl != null){
			MediaThumbnail track = VideoAudioOptionsAdapter.allAudioLanguages.get(position);

			lang.setText(beautifyLanguageName(track.Description));

			// Example: if the player's contentUrl equals track 2's MediaUrl, only row 2 gets the
			// selected background and text colours, and the other rows are drawn transparent.
			if(HorizonVideoPlayerActivity.getInstance().mPlayMediaRequest.contentUrl.equals(track.MediaUrl)){
				cellBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.video_options_selected_bg));
				lang.setTextColor(context.getResources().getColor(R.color.video_options_selected_text));
			} else {
				cellBackgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				lang.setTextColor(context.getResources().getColor(R.color.video_options_unselected_text));
			}
		} else {
			lang.setText("English"); //assume English as the default.

			cellBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.video_options_selected_bg));
			lang.setTextColor(context.getResources().getColor(R.color.video_options_selected_text));
		}

		return convertView;
	}

	/**
	 * Maps a locale code or English language name, matched without case, to the language's own
	 * name, such as "de-DE" or "german" to "Deutsch"; anything else comes back unchanged. The
	 * argument must not be null.
	 */
	private String beautifyLanguageName(String item){
        if (item.equalsIgnoreCase("en-GB") || item.equalsIgnoreCase("English")){
			return "English";
		} else if (item.equalsIgnoreCase("fr-FR") || item.equalsIgnoreCase("French")){
			return "Fran\u00e7ais";
		} else if (item.equalsIgnoreCase("de-DE") || item.equalsIgnoreCase("German")){
			return "Deutsch";
		} else if (item.equalsIgnoreCase("it-IT") || item.equalsIgnoreCase("Italian")){
			return "Italiano";
        } else if (item.equalsIgnoreCase("es-ES") || item.equalsIgnoreCase("Spanish")){
            return "Espa\u00f1ol";
        }
		return item;
	}

	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

	}

}
