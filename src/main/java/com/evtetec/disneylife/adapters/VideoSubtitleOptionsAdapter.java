/*
 * Lists subtitle languages plus a trailing "Off" row and highlights one row by index. The
 * constructor copies the given list, so the caller's list is left unchanged, and the selected
 * index is kept here and moved only by updateSelectedCC.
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

import java.util.ArrayList;
import java.util.List;

public class VideoSubtitleOptionsAdapter extends BaseAdapter {

	private List<String> allSubTitleLanguages;
	private LayoutInflater inflater = null;
	/**
	 * Index into allSubTitleLanguages of the highlighted row; the last index is the "Off" row.
	 */
	private int selectedPosition = 0;
	private Context context;

	public VideoSubtitleOptionsAdapter(List<String> cc, Integer playingIndex,
			Context ctx) {
		// cc must not be null. Example: ["en-GB","fr-FR"] becomes ["en-GB","fr-FR","Off"], and
		// with no playingIndex the selection is 2, the "Off" row.
		ArrayList<String> languages = new ArrayList<String>(cc.size());
		languages.addAll(cc);
		languages = (ArrayList<String>) languages.clone();
		languages.add("Off");

		selectedPosition = playingIndex != null ? playingIndex : languages
				.size() - 1;
		allSubTitleLanguages = languages;

		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		context = ctx;

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return allSubTitleLanguages.size();
	}

	@Override
	public Object getItem(int index) {
		return allSubTitleLanguages.get(index);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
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
	public boolean isEmpty() {
		return false;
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

	@Override
	public View getView(int index, View convertView, ViewGroup group) {

		if (convertView == null) {
			// Inflating with the parent and attachToRoot false lets the row take its layout
			// parameters from the parent without being added to it here.
			convertView = inflater.inflate(
					R.layout.video_audio_option_list_item, group, false);
		}

		RelativeLayout cellBackgroundLayout = (RelativeLayout) convertView
				.findViewById(R.id.videoAudioCellBackground);

		TextView lang = (TextView) convertView
				.findViewById(R.id.videoOptionText);
		String language = allSubTitleLanguages.get(index);
		lang.setText(beautifyLanguageName(language));

		// Both branches set the colours, so a recycled view is always recoloured for its new
		// index.
		if (selectedPosition == index) {
			cellBackgroundLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.video_options_selected_bg));
			lang.setTextColor(context.getResources().getColor(
					R.color.video_options_selected_text));
		} else {
			cellBackgroundLayout.setBackgroundColor(Color.TRANSPARENT);
			lang.setTextColor(context.getResources().getColor(
					R.color.video_options_unselected_text));
		}

		return convertView;
	}

	/**
	 * Same mapping as the audio adapter; "Off" and any unknown code pass through unchanged.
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

	/**
	 * Only stores the index; rows already on screen keep their colours until getView is called for
	 * them again.
	 */
	public void updateSelectedCC(int index) {
		selectedPosition = index;
	}

}
