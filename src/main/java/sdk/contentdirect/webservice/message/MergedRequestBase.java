/*
 * Groups a metadata request and a core request, each with its response type, under one web-service
 * request, keeping both the Class objects and the request instances so the two halves can be
 * reached separately.
 */
package sdk.contentdirect.webservice.message;

import android.content.Context;

import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.util.WebServiceException;

public class MergedRequestBase<R0 extends MetadataRequestBase, S0 extends MetadataResponseBase, R1 extends CoreRequestBase, S1 extends CoreResponseBase> extends WebServicesRequestBase {

    /**
     * Class objects carry these types at runtime, which generic erasure would otherwise hide.
     */
    public Class<R0> metaRequestClazz;

    public Class<S0> metaResponseClazz;

    public Class<R1> coreRequestClazz;

    public Class<S1> coreResponseClazz;

    public R0 metaRequest;

    public R1 coreRequest;

    public MergedRequestBase(String requestName) {
        super(requestName);
    }

    public void callMetaData(Context context, JsonClientDelegate<MetadataResponseBase> delegate) throws WebServiceException {

    }

    public void callCoreData(Context context, JsonClientDelegate<CoreResponseBase> delegate) throws WebServiceException {

    }

}
