/*
 * Receiver for actions raised from an EPG module: show-more for an item, given its index and
 * owning module, or selecting a channel.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;
import com.evtetec.horizonhttp.datamodel.modules.EpgModuleModel;

public interface IEpgModuleActions {
    void onShowMore(EpgItemModel model, int index, EpgModuleModel moduleModel);
    void onChannel(ChannelModel model);
}
