/*
 * Reports streaming progress for one product to the web service. The constructor fixes the
 * product, pricing plan, channel and view references. Each of the three callbacks builds a fresh
 * UpdateContentProgress request from those fields plus its own completion flags and position, then
 * passes it to sendProgressUpdate, which hands it to the shared web service client with the stored
 * response delegate.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.Identifier;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.UpdateContentProgress;

public class StreamingMediaProgressUpdater implements IMediaProgressUpdater{
	private static final String LOG_TAG = StreamingMediaProgressUpdater.class.getSimpleName();
	private Context context;
	private JsonClientDelegate<UpdateContentProgress.Response> clientDelegate;
	private Integer productId;
	private String productExternalReference;
	private String productExternalReferenceType;
	private Integer pricingPlanId;
	private Identifier channelId;
	private String viewContentReference;
	
	public StreamingMediaProgressUpdater(Context context,
									  JsonClientDelegate<UpdateContentProgress.Response> clientDelegate,
									  Integer productId,
									  String productExternalReference,
									  String productExternalReferenceType,
									  Integer pricingPlanId,
									  Identifier channelId,
									  String viewContentReference){
		this.context = context;
		this.clientDelegate = clientDelegate;
		// A zero id is treated like a missing one, so 0 and null are both sent as null; the same
		// rule applies to the pricing plan.
		this.productId = (productId == null || productId == 0) ? null : productId;
		this.productExternalReference = productExternalReference;
		this.productExternalReferenceType = productExternalReferenceType;
		this.pricingPlanId = (pricingPlanId == null || pricingPlanId == 0) ? null : pricingPlanId;
		this.channelId = channelId;
		this.viewContentReference = viewContentReference;
	}

	@Override
	public void updateContentProgress(long progressSeconds) {
		UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
		request.ChannelId = channelId;
		request.ProductId = productId;
		request.ProductExternalReference = productExternalReference;
		request.ProductExternalReferenceType = productExternalReferenceType;
		request.PricingPlanId = pricingPlanId;
		request.StreamingComplete = false;
		request.ViewingComplete = false;
		// Narrowed to int, so only positions that fit in an int are sent unchanged.
		request.ProgressSeconds = (int)progressSeconds;
		request.ViewContentReference = viewContentReference;
		request.handleSessionExpired = false;
		sendProgressUpdate(request);
	}

	@Override
	public void contentStopped(Integer lastPlaybackPositionSecond) {
		UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
		request.ChannelId = channelId;
		request.ProductId = productId;
		request.ProductExternalReference = productExternalReference;
		request.ProductExternalReferenceType = productExternalReferenceType;
		request.PricingPlanId = pricingPlanId;
		// Marks streaming as finished but not viewing, and sends the last position as given, which
		// may be null.
		request.StreamingComplete = true;
		request.ViewingComplete = false;
		request.ProgressSeconds = lastPlaybackPositionSecond;
		request.ViewContentReference = viewContentReference;
		request.handleSessionExpired = false;
		sendProgressUpdate(request);
	}

	@Override
	public void contentViewingComplete() {
		// Leaves the channel, position and streaming flag at the values createEmptyRequest gives
		// them; only the product, plan, view reference and the viewing-complete flag are set.
		UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
		request.ProductId = productId;
		request.ProductExternalReference = productExternalReference;
		request.ProductExternalReferenceType = productExternalReferenceType;
		request.PricingPlanId = pricingPlanId;
		request.ViewingComplete = true;
		request.ViewContentReference = viewContentReference;
		request.handleSessionExpired = false;
		sendProgressUpdate(request);
	}

	private void sendProgressUpdate(UpdateContentProgress.Request request){
		// Any exception from the client is logged with the product and plan and is not rethrown,
		// so the callers never see a failure.
		try {
			CDWebServiceClient.getInstance(context)
				.UpdateContentProgress(request, clientDelegate);

			SdkLog.getLogger().log(Level.FINE, "Updated subscriber content progress for " +
					"product: " + request.ProductId +
					" plan: " + request.PricingPlanId + " " +
					"progress seconds: " + request.ProgressSeconds + " " +
					"contentRef: " + request.ViewContentReference);

		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "Failed to update subscriber content progress for " +
					"product: " + request.ProductId +
					" plan: " + request.PricingPlanId + " " +
					"error: ", e);
		}
	}

}
