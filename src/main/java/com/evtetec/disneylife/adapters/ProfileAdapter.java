/*
 * Feeds a list view with profile rows, each a ProfileDisplay holding either a profile and its
 * avatar or an add-button marker. The list is held by reference, so clear also empties the
 * caller's list. getView binds each entry into a ProfileAvatarView from the rendering engine, and
 * getOwner scans the same list.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.rendering.ProfileAvatarView;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {
	private static final String TAG = ProfileAdapter.class.getSimpleName();

	private List<ProfileDisplay> _profiles;
	private RenderingEngine _renderingEngine;

	/**
	 * Built only by the two factories: a profile entry has isAddButton false, and an add-button
	 * entry has a null profile and avatar.
	 */
	public static class ProfileDisplay {
		private ProfileModel _profile;
		private Avatar _avatar;
		private boolean _isAddButton;

		private ProfileDisplay(ProfileModel profile, Avatar avatar, boolean isAddButton) {
			_profile = profile;
			_avatar = avatar;
			_isAddButton = isAddButton;
		}

		public ProfileModel getProfile() {
			return _profile;
		}

		public Avatar getAvatar() {
			return _avatar;
		}

		public boolean isAddButton() {
			return _isAddButton;
		}

		public static ProfileDisplay createForProfile(ProfileModel profile, Avatar avatar) {
			return new ProfileDisplay(profile, avatar, false);
		}

		public static ProfileDisplay createAddButton() {
			return new ProfileDisplay(null, null, true);
		}
	}

	public ProfileAdapter(List<ProfileDisplay> profiles, RenderingEngine renderingEngine) {
		_profiles = profiles;
		_renderingEngine = renderingEngine;
	}

	public void clear() {
		if (_profiles != null) {
			_profiles.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _profiles.size();
	}

	@Override
	public ProfileDisplay getItem(int position) {
		return _profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileAvatarView profileAvatarView;

		// A recycled view is reused only if it is a ProfileAvatarView; otherwise the engine builds
		// a new one.
		if (convertView == null || !(convertView instanceof ProfileAvatarView)) {
			profileAvatarView = _renderingEngine.createProfileView(parent);
		} else {
			profileAvatarView = (ProfileAvatarView) convertView;
		}

		profileAvatarView.bindObject(getItem(position), null);

		return profileAvatarView;
	}

	public ProfileDisplay getOwner() {
		// The first owner entry wins; add-button entries are skipped by the null check, and null
		// is returned when none matches.
		for (ProfileDisplay display : _profiles) {
			if (display._profile != null && display._profile.isOwner()) {
				return display;
			}
		}

		return null;
	}

}
