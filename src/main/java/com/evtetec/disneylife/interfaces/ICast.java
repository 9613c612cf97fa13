/*
 * Listener contract whose four methods each take either an integer player type or a CsgItemModel
 * item.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.horizonhttp.datamodel.CsgItemModel;

public interface ICast {
    void onLoadCastPlayer(int playerType);

    void onLoadCastData(CsgItemModel item);

    void onCloseStream(CsgItemModel item);

    void onStateUpdated(int playerType);
}
