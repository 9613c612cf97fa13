package sdk.contentdirect.webservice.models;

import sdk.contentdirect.webservice.message.CoreResponseBase;
import sdk.contentdirect.webservice.message.MetadataResponseBase;

/**
 * Base of the merged models: a metadata response and the subscriber's context response for the
 * same item, from which the subclass builds its merged view.
 */
public abstract class MergedBase<M extends MetadataResponseBase, C extends CoreResponseBase> {

    protected M metadataResponse;

    protected C contextResponse;

    public MergedBase(M metadataResponse, C contextResponse) {
        this.metadataResponse = metadataResponse;
        this.contextResponse = contextResponse;
    }

    /**
     * True when both halves are present and neither carries a fault.
     */
    public boolean isInitialized() {
        return metadataResponse != null && contextResponse != null
                && metadataResponse.fault == null && contextResponse.fault == null;
    }

    protected abstract void mergeResponses();
}
