/*
 * Merges playlist metadata with playlist context, keeping only items whose product id is not in
 * the context's non-qualified list. Nothing is computed at construction. getQualifiedPlaylistItems
 * builds the list on the first call made once isInitialized is true, then caches it; before that
 * it returns null.
 */
package sdk.contentdirect.webservice.models;

import java.util.ArrayList;

import sdk.contentdirect.webservice.message.RetrievePlaylistContext;
import sdk.contentdirect.webservice.message.RetrievePlaylistMetadata;

public class MergedPlaylist extends MergedBase<RetrievePlaylistMetadata.Response, RetrievePlaylistContext.Response>
{

    private java.util.List<PlaylistItem> mQualifiedPlaylistItems;

    public MergedPlaylist(RetrievePlaylistMetadata.Response metadaResponse, RetrievePlaylistContext.Response contextResponse)
    {
        super(metadaResponse, contextResponse);
    }

    public java.util.List<PlaylistItem> getQualifiedPlaylistItems()
    {
        if (mQualifiedPlaylistItems == null && this.isInitialized())
        {
            mQualifiedPlaylistItems = new ArrayList<>();

            if (contextResponse.NonQualifiedProductIds == null)
            {
                // Replaces a null list on the context response itself, so the contains check below
                // can run; this changes the response object.
                contextResponse.NonQualifiedProductIds = new ArrayList<>();
            }

            if (metadataResponse.Items != null)
            {
                for (PlaylistItem pi : metadataResponse.Items)
                {
                    // Each item's Product must be non-null. contains scans the whole id list once
                    // per item.
                    if (!contextResponse.NonQualifiedProductIds.contains(pi.Product.Id))
                    {
                        mQualifiedPlaylistItems.add(pi);
                    }
                }
            }
        }

        return mQualifiedPlaylistItems;
    }

    @Override
    protected void mergeResponses()
    {
    }
}
