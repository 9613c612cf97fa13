package sdk.contentdirect.webservice.message;

/**
 * Response of a merged call: the metadata half and the core half as received, and the merged view
 * that mergeResponses builds from both when shouldMerge is set. Responses merge unless they turn
 * shouldMerge off.
 */
public abstract class MergedResponseBase<M extends MetadataResponseBase, C extends CoreResponseBase> extends WebServicesResponseBase {

    public M metaResponse;

    public C coreResponse;

    public boolean shouldMerge = true;

    public abstract void mergeResponses();
}
