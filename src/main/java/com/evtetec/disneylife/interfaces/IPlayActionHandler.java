/*
 * Play-action contract: one overload takes only the item; the other adds its index, owning module
 * and a useDetailItem flag.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;

public interface IPlayActionHandler {
    void onPlay(BaseItemModel itemModel);
    void onPlay(BaseItemModel itemModel, int index, BaseModuleModel moduleModel, boolean useDetailItem);
}
