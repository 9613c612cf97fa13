/*
 * Sorts web service results for the JSON client. A non-null success goes to an overridable hook.
 * Errors first get the base class handling and are then split into network-unavailable and all
 * other types, each of which builds an AlertDialog from the context.
 */
package com.evtetec.disneylife.framework.playback;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.MessageHelper;

import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.WebServiceException;

public class HorizonJsonClientDelegate<T extends WebServicesResponseBase> extends JsonClientDelegate<T> {
    private static final String TAG = "HorizonJsonDelegate";
    private Context mContext = null;

    public HorizonJsonClientDelegate(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void OnRequestSuccessful(T response) {
        // A null success response is dropped without calling the hook.
        if (response != null) {
            handleSuccessfulResponse(response);
        }
    }

    @Override
    public void OnRequestError(WebServiceException wse) {
        // The base class handling runs before the type-specific handler.
        super.OnRequestError(wse);
        if (wse.exceptionType == WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException) {
            handleNetworkConnectionError(wse);
        } else {
            handleUnknownError(wse);
        }
    }

    protected void handleUnknownError(WebServiceException wse) {

        new AlertDialog.Builder(mContext)
                .setTitle("Unexpected Error")
                .setMessage(wse.message);
    }

    protected void handleNetworkConnectionError(WebServiceException wse) {
        new AlertDialog.Builder(mContext)
                .setTitle("Network Issue")
                .setMessage(MessageHelper.getLocalizedString(mContext.getString(R.string.dialogErrorNoInternetConnection)));
    }

    /**
     * Empty by default; subclasses override it to process a successful response.
     */
    protected void handleSuccessfulResponse(T response) {

    }



}
