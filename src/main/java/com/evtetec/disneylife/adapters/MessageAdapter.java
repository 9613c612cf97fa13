/*
 * List adapter for the inbox messages of an InboxResponseModel, with one InboxItemView per
 * message. A new view takes its message in the constructor, and a recycled view is re-initialised
 * through init.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.views.controls.InboxItemView;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxResponseModel;

public class MessageAdapter extends BaseAdapter {
    private InboxResponseModel model;

    public MessageAdapter(InboxResponseModel m) {
        model = m;
    }

    @Override
    public int getCount() {
        // The count comes from the size of the message list, while single items are fetched by
        // index through getInboxMessage.
        return model.getInboxMessages().size();
    }

    @Override
    public InboxMessageModel getItem(int i) {
        return model.getInboxMessage(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null)
            return new InboxItemView(parent.getContext(), getItem(i));
        else {
            // Assumes every recycled view is an InboxItemView.
            InboxItemView v = (InboxItemView)convertView;
            v.init(getItem(i));
            return v;
        }
    }
}
