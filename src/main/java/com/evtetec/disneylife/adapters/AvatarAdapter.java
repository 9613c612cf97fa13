/*
 * Feeds a list-style widget with one avatar view per character. It reuses a recycled view when
 * that view is already a ProfileAvatarView, otherwise it asks the rendering engine to create one
 * for the parent, then binds the character at that position.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.rendering.ProfileAvatarView;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;

import java.util.List;

/**
 * Renders characters as profile avatars.
 */

public class AvatarAdapter extends BaseAdapter {

    private List<CharacterItemModel> _characters = null;
    private RenderingEngine _renderingEngine = null;

    public AvatarAdapter(List<CharacterItemModel> characters, RenderingEngine renderingEngine) {
        _characters = characters;
        _renderingEngine = renderingEngine;
    }

    @Override
    public int getCount() {
        return _characters.size();
    }

    @Override
    public CharacterItemModel getItem(int position) {
        return _characters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileAvatarView view;
        // A recycled view of any other type is not reused; a fresh avatar view is built instead,
        // so a parent holding mixed view types still gets an avatar here.
        if (convertView != null && convertView instanceof ProfileAvatarView) {
            view = (ProfileAvatarView) convertView;
        } else {
            view = _renderingEngine.createProfileView(parent);
        }
        view.bindObject(getItem(position), null);

        return view;
    }
}
