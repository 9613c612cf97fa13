/*
 * Combines a category metadata response with a category context response. It copies the category
 * list and prunes every category whose id the context marks as non-qualified, at any depth. The
 * constructor runs the pruning once through mergeResponses. getFilteredCategories returns the
 * cached result and recomputes it only while it is null.
 */
package sdk.contentdirect.webservice.models;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.contentdirect.webservice.message.RetrieveCategoriesMetadata;
import sdk.contentdirect.webservice.message.RetrieveCategoryContext;

public class MergedCategory extends MergedBase<RetrieveCategoriesMetadata.Response, RetrieveCategoryContext.Response>
{
    private java.util.List<Category> mFilteredCategories;

    public MergedCategory(RetrieveCategoriesMetadata.Response metadaResponse, RetrieveCategoryContext.Response contextResponse)
    {
        super(metadaResponse, contextResponse);
        mergeResponses();
    }


    /*
        Invoked by the constructor
     */
    @Override
    protected void mergeResponses()
    {
        removeCategories();
    }

    private void removeCategories()
    {
        // Used as a set: only key presence is checked, so duplicate ids collapse into one entry.
        HashMap<Integer, Boolean> nonQualifiedCategoryIds = new HashMap<>();

        int categoryCount = contextResponse.NonQualifiedCategoryIds == null ? 0 : contextResponse.NonQualifiedCategoryIds.size();

        for (int i = 0; i < categoryCount; i++)
        {
            nonQualifiedCategoryIds.put(contextResponse.NonQualifiedCategoryIds.get(i), true);
        }

        // Only the top-level list is copied, and metadataResponse.Categories must be non-null
        // here. Nested Children lists are pruned in place, so they stay shared with the metadata
        // response.
        mFilteredCategories = new ArrayList<>(metadataResponse.Categories);

        removeCategoriesHelper(mFilteredCategories, nonQualifiedCategoryIds);
    }

    private void removeCategoriesHelper(java.util.List<Category> categories, HashMap<Integer, Boolean> nonQualifiedCategories)
    {
        // After a removal i steps back so the element that shifted into the slot is checked. For
        // example, removing index 2 of [a,b,c,d] moves d to index 2, and d is visited next.
        for (int i = 0; i < categories.size(); i++)
        {

            // A removed category goes with its whole subtree, so its children are never visited.
            if (nonQualifiedCategories.containsKey(categories.get(i).Id))
            {
                categories.remove(i);
                i--;
            }
            else if (categories.get(i).Children != null && categories.get(i).Children.size() > 0)
            {
                removeCategoriesHelper(categories.get(i).Children, nonQualifiedCategories);
            }

        }
    }


    public java.util.List<Category> getFilteredCategories()
    {
        if (mFilteredCategories == null)
        {
            removeCategories();
        }

        return mFilteredCategories;
    }


}
