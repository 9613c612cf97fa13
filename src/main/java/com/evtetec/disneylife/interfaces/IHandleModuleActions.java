/*
 * Combines the favourite and play contracts with further item actions raised by modules, and adds
 * getter and setter pairs for a detail item and a content layer.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ContentLayerItemModel;

public interface IHandleModuleActions extends IFavouriteActionHandler, IPlayActionHandler {
    void onMoreInfo(BaseItemModel model);
    void onDownload(BaseItemModel model);
    /**
     * This overload also takes the item's index within its module and the module itself.
     */
    void onView(BaseItemModel model, int index, BaseModuleModel moduleModel);
    void onView(BaseItemModel model);

    void setDetailItem(BaseItemModel model);
    BaseItemModel getDetailItem();

    void setContentLayer(ContentLayerItemModel model);
    ContentLayerItemModel getContentLayer();
}
