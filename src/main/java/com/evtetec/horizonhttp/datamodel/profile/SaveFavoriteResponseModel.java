/*
 * Mirrors the saveFavorite mutation reply. RESPONSE_FIELDS requests status plus the favorite's
 * isFavorited and contentId, and the nested ResponseData class matches that shape for decoding
 * into data.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.items.FavoriteContentIdModel;

public class SaveFavoriteResponseModel extends GraphQlBaseResponseModel {
    @SuppressWarnings("WeakerAccess") // Access from SaveFavoriteRequestModel (constraint)
    static final String RESPONSE_FIELDS = "status, favorite {" +
            "isFavorited, contentId" +
            "}";

    private static class ResponseData {
        private boolean status;
        private FavoriteContentIdModel favorite;
    }

    private ResponseData data;
}
