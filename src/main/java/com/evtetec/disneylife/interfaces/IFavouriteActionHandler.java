/*
 * Single-method contract for a favourite action on an item model, extended by other handler
 * interfaces.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public interface IFavouriteActionHandler {
    void onFavourite(BaseItemModel itemModel);
}
