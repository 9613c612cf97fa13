/*
 * Adds to the favourite-action contract a call to play a downloaded item and one taking a deleted
 * download's string id.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public interface IDownloadActionHandler extends IFavouriteActionHandler {
    void playDownload(BaseItemModel itemModel);
    void onDownloadDeleted(String downloadId);
}
