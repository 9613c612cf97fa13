/*
 * Merges a person's metadata with the person context. It builds a PersonMetadata from the
 * response's person and removes every related product whose id the context lists as non-qualified.
 * The constructor runs this once; getFilteredPersonMetadata returns the cached result and rebuilds
 * it only while it is null.
 */
package sdk.contentdirect.webservice.models;

import java.util.HashMap;

import sdk.contentdirect.webservice.message.RetrievePersonContext;
import sdk.contentdirect.webservice.message.RetrievePersonMetadata;

public class MergedPerson extends MergedBase<RetrievePersonMetadata.Response, RetrievePersonContext.Response>
{
    private PersonMetadata mFilteredPerson;

    public MergedPerson(RetrievePersonMetadata.Response metadataResponse, RetrievePersonContext.Response contextResponse)
    {
        super(metadataResponse, contextResponse);
        mergeResponses();
    }

    @Override
    protected void mergeResponses()
    {
        removeRelatedProducts();
    }

    private void removeRelatedProducts()
    {
        // Acts as a set of non-qualified product ids. A null id list leaves it empty, so nothing
        // is removed.
        HashMap<Integer, Boolean> hashMap = new HashMap<>();

        int countVal = contextResponse.PersonContext.NonQualifiedProductIds == null ? 0 : contextResponse.PersonContext.NonQualifiedProductIds.size();

        for(int i = 0; i < countVal; i++)
        {
            hashMap.put(contextResponse.PersonContext.NonQualifiedProductIds.get(i), true);
        }

        mFilteredPerson = new PersonMetadata(metadataResponse.Person);

        removeRelatedProductsHelper(mFilteredPerson.RelatedProducts, hashMap);
    }

    private void removeRelatedProductsHelper(java.util.List<PersonRelatedProductThumbnail> relProduct, HashMap<Integer, Boolean> hashmap)
    {
        // RelatedProducts must be non-null. size shrinks with each removal so the loop bound
        // follows the list. For example, with 3 items where index 0 is removed, i returns to 0 and
        // size becomes 2.
        int size = relProduct.size();
        for(int i = 0; i < size; i++)
        {
            if(hashmap.containsKey(relProduct.get(i).Id))
            {
                relProduct.remove(i);
                // stay on this index, the list has shifted
                i--;
                size--;
            }
        }
    }

    public PersonMetadata getFilteredPersonMetadata()
    {
        if(mFilteredPerson == null)
        {
            removeRelatedProducts();
        }

        return mFilteredPerson;
    }
}
