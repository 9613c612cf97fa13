/*
 * Parses the recentActivity GraphQL result, in which each activity arrives as a string, and turns
 * that list into item models through ParserHelper.parseBaseItemType.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.ArrayList;
import java.util.List;

public class RecentActivityResponseModel extends GraphQlBaseResponseModel
{
    private ResponseData data;
    static final String RESPONSE_FIELDS = "recentActivityList";

    private List<String> getRecentActivityModel()
    {
        return data.recentActivity.recentActivityList;
    }

    /**
     * Returns a new list with one entry per response string, in the same order, and an empty list
     * gives an empty result. data, recentActivity and recentActivityList must all be present, or
     * the dereference throws NullPointerException.
     */
    public ArrayList<BaseItemModel> getItems()
    {
        final List<String> recentActivities = getRecentActivityModel();
        ArrayList<BaseItemModel> baseItemModels = new ArrayList<>();
        for (String str : recentActivities)
        {
            BaseItemModel model = ParserHelper.parseBaseItemType(str);
            baseItemModels.add(model);
        }
        return baseItemModels;
    }

    private static class ResponseData
    {
        private RecentActivityModel recentActivity;
    }

    private static class RecentActivityModel
    {
        private List<String> recentActivityList;
    }
}
