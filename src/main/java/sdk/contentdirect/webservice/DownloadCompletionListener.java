/*
 * Reports finished downloads to the web services by turning each completion into a
 * DownloadComplete interaction, sent through CDWebServiceClient with the product name as its
 * description; success or failure is only logged.
 */
package sdk.contentdirect.webservice;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.CreateInteraction;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.models.Interaction;
import sdk.contentdirect.webservice.util.WebServiceException;

public class DownloadCompletionListener implements IDownloadCompletionListener
{

	private Context context;
	private static DownloadCompletionListener instance;
	private static final String TAG = CDLog.makeLogTag(DownloadCompletionListener.class);
	
	public DownloadCompletionListener(Context c)
	{
		this.context = c;
	}
	
	/**
	 * Not synchronized; the first Context is kept, and the public constructor still allows
	 * separate instances.
	 */
	public static DownloadCompletionListener getInstance(Context c)
	{
		if(instance == null)
			instance = new DownloadCompletionListener(c);
		
		return instance;
	}

	@Override
	public void onDownloadCompleted(DownloadedInfo info) {
		SdkLog.getLogger().log(Level.FINE, "Creating interaction for download complete: " + info.ProductName);
	
		CDWebServiceClient client = CDWebServiceClient.getInstance(context);
		
		// Starts from an empty request and sets only the interaction type and description.
		CreateInteraction.Request request = CreateInteraction.createEmptyRequest();
		
		request.Interaction = new Interaction();
		request.Interaction.Type = Enums.InteractionType.DownloadComplete.getValue();
		request.Interaction.Description = info.ProductName;
		
		// The delegate only logs the outcome, so a failed report is neither retried nor passed
		// back to the download code.
		client.CreateInteraction(request, new JsonClientDelegate(this.context) {
			
			
			@Override
			public void OnRequestSuccessful(WebServicesResponseBase response) {
				SdkLog.getLogger().log(Level.FINE, "Create interaction successful");
			}

			@Override
			public void OnRequestError(WebServiceException exception) {
				SdkLog.getLogger().log(Level.SEVERE, "Create interaction errored", exception);
			}
		});
	}
}
