/*
 * Decodes a favorites query reply. The nested private classes mirror the
 * data.favorites.edges[].node path requested by RESPONSE_FIELDS, which the request model splices
 * into its query.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.items.FavoriteContentIdModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileFavoritesResponseModel extends GraphQlBaseResponseModel {
    @SuppressWarnings("WeakerAccess") // Access from ProfileFavoritesRequestModel (constraint)
    static final String RESPONSE_FIELDS = "edges {" +
            "  node {" +
            "isFavorited, contentId" +
            "  }" +
            "}";

    private static class ResponseEdge {
        private FavoriteContentIdModel node;
    }

    private static class FavoritesData {
        private List<ResponseEdge> edges;
    }

    private static class ResponseData {
        private FavoritesData favorites;
    }

    private ResponseData data;

    /**
     * Returns a new list on each call, empty when any level of the path is absent. Null nodes and
     * nodes that are not favorited are skipped, so edges A favorited, B not favorited and a null
     * node give just [A].
     */
    public List<String> getFavorites() {
        List<String> favorites = new ArrayList<>();
        if (data == null || data.favorites == null || data.favorites.edges == null) {
            return favorites;
        }
        for (ResponseEdge responseEdge : data.favorites.edges) {
            if (responseEdge.node != null && responseEdge.node.isFavorited()) {
                favorites.add(responseEdge.node.getContentId());
            }
        }
        return favorites;
    }
}
