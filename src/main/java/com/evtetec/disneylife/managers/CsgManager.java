/*
 * Sets up the download and DRM SDK session and then checks that the entitlements of downloaded
 * titles are still valid. initializeCsg does the full setup once per singleton: caption styling, a
 * session built in refreshCsg, DRM agent initialization and configuration, a restart of the
 * download service, and then the entitlement check. Later calls only refresh the session. The
 * entitlement check is a chain of asynchronous steps: fetch a payment session token, build a
 * ValidateEntitlements request from the non-book downloads, send it on an AsyncTask, then either
 * delete downloads whose entitlements are invalid or acquire licenses for the valid ones. All
 * steps share the static app base and context, the DRM agent and the download data provider.
 */
package com.evtetec.disneylife.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Response;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.models.download.DownloadDataProviderException;
import com.cd.sdk.lib.models.download.DownloadDataProviderResponse;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.playback.ACCaptionStyleManager;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.playback.HorizonJsonClientDelegate;
import com.evtetec.horizonhttp.datamodel.account.ErrorLogRequest;
import com.evtetec.disneylife.services.DownloaderService;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.LogReader;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;
import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.webservice.CDClientBaseRequest;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.message.CreateSession;
import sdk.contentdirect.webservice.message.ValidateEntitlements;
import sdk.contentdirect.webservice.models.Entitlement;
import sdk.contentdirect.webservice.models.SessionSummary;
import sdk.contentdirect.webservice.util.WebServiceException;

public class CsgManager {

	/**
	 * Resolved once when the class loads, and shared by the static session helpers and the
	 * instance methods.
	 */
	private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	private static final String TAG = CsgManager.class.getSimpleName();
	/**
	 * Static but assigned in the constructor; since getInstance constructs only once, it holds the
	 * context from the first getInstance call.
	 */
	private static Context mContext;
	private CDDrmAgent cdDrmAgent;
	private DownloadDataProvider downloadDataProvider;
	/**
	 * Decides whether initializeCsg does full setup or only calls refreshCsg.
	 */
	private boolean initialised;

	public interface PaymentSessionTokenListener {
		void onSuccess(PaymentSessionTokenModel response);
		void onError(HorizonHttpError error);
	}

	private PersistAccessResponse<DownloadedInfo> downloadedResponse;

	private static CsgManager ourInstance = null;

	/**
	 * Lazily creates the single instance; a context passed on any later call is ignored because
	 * the instance already exists.
	 */
	public static CsgManager getInstance(Context context) {
		if(ourInstance == null ) {
			ourInstance = new CsgManager(context);
		}
		return ourInstance;
	}

	private CsgManager(Context context) {
		this.downloadedResponse = new PersistAccessResponse<>();
		mContext = context;
		cdDrmAgent = CDDrmAgent.getInstance(horizonApp);
		downloadDataProvider = DownloadDataProvider.getInstance(context);
	}

	public void initializeCsg() {
		Log.d(TAG, "initializeCsg: Initializing...");

		/*
		 * Only initialize the CDSDK once.
		 */
		if (initialised) {
			/*
			 * Refresh the configuration of the SDK.
			 */
			refreshCsg();
			return;
		}

		// Set before the DRM agent work below, so every later call takes the refresh-only path
		// even if this attempt returns early or throws.
		initialised = true;

		/*
		 * Various config needed for the player
		 */
		//Setup CaptionStyle.
		ACCaptionStyleManager.getInstance(mContext).setupEnvironment(mContext);

		// The base request gets its session data here, before the DRM agent is initialized and
		// before anything downstream uses it.
		refreshCsg();

		try {
			// Initialize the DRM agent
			cdDrmAgent.initialize();

			// A null agent means initialization did not produce a usable agent. In that case the
			// code shows a toast, logs the install and update times, posts an error log with a
			// random trace ID and the collected log, and may prompt a reinstall. It then returns,
			// so no configuration, download restart or entitlement check happens.
			DRMAgent drmAgent = cdDrmAgent.getDRMAgent();
			if (drmAgent == null) {
				Toast.makeText(mContext, "initializeCsg: Unable to Initialize DRM Agent", Toast.LENGTH_LONG).show();

				try {
					PackageManager packageManager = mContext.getPackageManager();
					PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);

					if (info != null) {
						Log.d(TAG, "initializeCsg: info.firstInstallTime: " + info.firstInstallTime + " info.lastUpdateTime: " + info.lastUpdateTime);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, "initializeCsg: Couldn't get package info!", e);

				}
				ErrorLogRequest model = new ErrorLogRequest();
				model.setTraceId(UUID.randomUUID().toString());
				model.setClientErrorCode("12051901");
				model.setClientDetails(LogReader.getLog().toString());
				horizonApp.getHttpClient().postErrorLog("initialize_csg", model.toJson());
				// Sign-up starts CSG before the main screen exists; the rest needs the agent.
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().showReinstallAppAlertDialog();
				}
				return;

			} else {
				//Force the SDK to log
				SdkLog.setLogLevel(android.util.Log.WARN);
			}

			// Download settings are applied only once a DRM agent exists.
			horizonApp.setCsgDownloadSettings();

			// The configuration is read, one device property for the selected media player is
			// changed, and the whole object is written back with setDRMAgentConfiguration.
			DRMAgentConfiguration drmAgentConfiguration = drmAgent.getDRMAgentConfiguration();
			drmAgentConfiguration.getDeviceProperties().put("general.selected-media-player", "EXOPLAYER");
			drmAgent.setDRMAgentConfiguration(drmAgentConfiguration);

			//Call restart after setting configuration
			DownloaderService.sendDownloadActionRequest(mContext.getApplicationContext(), Enums.DownloadAction.RESTART, null, null, horizonApp.getCanDownloadOverData(), null, false);

			Log.d(TAG, "initializeCsg: Configuration set successfully on DRM Agent");

			Log.d(TAG, "initializeCsg: Validating Entitlements");

			// Asynchronous: initializeCsg returns before the token request or the entitlement
			// validation completes.
			startEntitlements();
		} catch (DRMDownloadException e) {
			// The failure is only logged; initialised stays true, so a retry through initializeCsg
			// will just refresh the session.
			Log.e(TAG, "initializeCsg: Failed to initialize CSG", e);
		}


	}

	/**
	 * init must receive the request before update applies the response. Here the response is not
	 * fetched from a server but built locally from the request, so the session fields come
	 * entirely from app settings.
	 */
	public void refreshCsg() {
		Log.d(TAG, "refreshCsg: Refreshing...");
		//Construct configuration CreateSession.Request
		CDClientBaseRequest cdClientBaseRequest = CDClientBaseRequest.getInstance(mContext);
		CreateSession.Request request = getCreateSessionRequest();
		cdClientBaseRequest.init(request);
		CreateSession.Response response = getCreateSessionResponse(request);
		cdClientBaseRequest.update(response);
		Log.d(TAG, "refreshCsg: Done Refreshing...");
	}

	/**
	 * Assembles the session request from backend-selector URLs and the app's stored IDs; the
	 * language is always forced to en-US.
	 */
	public static CreateSession.Request getCreateSessionRequest() {
		horizonApp.getConfig();

		CreateSession.Request request = CreateSession.createEmptyRequest();
		// Set domain
		request.ServicesDomain = BackendSelectorConstants.getServicesDomain();

		request.MetadataServicesUrl = BackendSelectorConstants.getMetadataServicesUrl();
		// Set the System Id from ContentDirect
		request.SystemId = horizonApp.getSystemId();

		// Set the channel distribution ID given from ContentDirect
		request.DistributionChannel = horizonApp.getChannelDistributionId();
		request.DeviceType = Integer.toString(HorizonApp.getDeviceCap().DeviceType);
		request.DeviceId = horizonApp.getDeviceId_2(); // Get the device id from the device id provider
		request.Language = "en-US"; // Force the language to en-US


		request.SessionId = horizonApp.getCsgSessionId();
		// Only the first and last four characters are logged; for example, session ID 1234abcd5678
		// is logged as 1234-5678.
		if (!StringUtils.isEmpty(request.SessionId))
			Log.d(TAG, "CreateSession.Request sessionId: " + request.SessionId.substring(0, 4) + "-" + request.SessionId.substring(request.SessionId.length() - 4, request.SessionId.length()));

		// Integer.parseInt throws NumberFormatException for both null and non-numeric text, so
		// either case yields 0. For example, "42" becomes 42 and "abc" becomes 0.
		try {
			request.SubscriberId = Integer.parseInt(horizonApp.getCsgSubscriberId());
		} catch (NumberFormatException e) {
			request.SubscriberId = 0;
		}

		// Zero marks "no subscriber", so it is not logged.
		if (!request.SubscriberId.equals(0))
			Log.d(TAG, "CreateSession.Request subscriberId: " + request.SubscriberId);

		return request;
	}

	/**
	 * Builds a response by parsing an empty JSON object and then filling in the
	 * authenticated-device type, the subscriber ID and the session ID copied from the request, so
	 * both sides of the session agree.
	 */
	public static CreateSession.Response getCreateSessionResponse(CreateSession.Request request) {

		CreateSession.Response response =
				(CreateSession.Response) CreateSession.createEmptyRequest()
						.parseResponse("{}");

		// We are using an authenticated device so update the response
		// accordingly.
		response.AuthenticationType = Enums.SessionAuthenticationType.AUTHENTICATED_DEVICE.getValue();
		response.SessionSummary = new SessionSummary();
		response.SessionSummary.SubscriberId = request.SubscriberId;
		// Reuse the SessionId of the request
		response.SessionId = request.SessionId;
		return response;
	}

	/**
	 * Moves validateEntitlements off the calling thread; the request is fixed at construction.
	 */
	private class EntitlementsCheck extends AsyncTask<Void, Void, Void> {
		private ValidateEntitlements.Request request;

		public EntitlementsCheck(ValidateEntitlements.Request request) {
			this.request = request;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			validateEntitlements(request);
			return null;
		}
	}

	/**
	 * The entitlement check starts only after a payment session token succeeds; on error nothing
	 * further happens. Any exception thrown while building the request is caught and logged, so it
	 * does not escape to the token callback.
	 */
	private void startEntitlements() {
		getPaymentSessionToken(new PaymentSessionTokenListener() {
			@Override
			public void onSuccess(PaymentSessionTokenModel response) {
				try {
					getEntitlements();
				} catch (Exception e) {
					Log.e(TAG, "startEntitlements exception error", e);
				}
			}

			@Override
			public void onError(HorizonHttpError error) {

			}
		});
	}

	private void getEntitlements() {
		List<DownloadedInfo> downloads = downloadDataProvider.getAllDownloads();
		Log.d(TAG, "downloads: " + downloads.toString());
		Iterator<DownloadedInfo> iterator = downloads.iterator();
		// Book downloads are removed through the iterator, which allows removal during the walk;
		// modifying the list directly inside the loop would throw ConcurrentModificationException.
		while (iterator.hasNext()) {
			DownloadedInfo info = iterator.next();
			int ContentType = info.ContentType;
			if (ContentType == ModuleContentType.Book.toInt()) {
				iterator.remove();
			}
		}

		ValidateEntitlements.Request request = ValidateEntitlements.createEmptyRequest();
		ArrayList<Entitlement> entitlements = new ArrayList<>();

		for (int i = 0; i < downloads.size(); i++) {
			DownloadedInfo info = downloads.get(i);
			Log.d(TAG, "download info: " + info);
			Entitlement entitlement = new Entitlement();

			// ProductId is left null, so the server must match each download by external reference
			// with the fixed reference type.
			entitlement.ProductId = null;
			entitlement.PricingPlanId = info.EntitledPricingPlanId;
			entitlement.ProductExternalReference = info.ProductExternalId;
			entitlement.ProductExternalReferenceType = "DisneyCoreID";
			entitlements.add(entitlement);
		}
		// Asks the server to return license request tokens, which the valid-entitlement branch
		// needs to acquire licenses.
		request.RetrieveLicenseToken = true;
		request.Entitlements = entitlements;

		// The delivery capability is taken from the first remaining download only. With no
		// downloads it stays unset, and the request is still sent with an empty entitlement list.
		if (downloads.size() > 0) {
			request.DeliveryCapabilityId = downloads.get(0).ProductDeliveryCapabilityId;
		}

		Log.d(TAG, "request: " + request.toString());
		new EntitlementsCheck(request).execute();
	}

	/**
	 * On success, re-reads all downloads asynchronously (books included) and matches them against
	 * the server's lists; a null provider response or a read error ends the pass with nothing
	 * done.
	 */
	private void validateEntitlements(final ValidateEntitlements.Request request) {
		HorizonJsonClientDelegate<ValidateEntitlements.Response> delegate = new HorizonJsonClientDelegate<ValidateEntitlements.Response>(mContext) {
			@Override
			protected void handleSuccessfulResponse(final ValidateEntitlements.Response response) {

				downloadDataProvider.getAllDownloadsAsync(new IDownloadDataProvider.IDownloadOperationDelegate() {
					@Override
					public void OnDownloadOperationComplete(DownloadDataProviderResponse downloadDataProviderResponse) {

						if (downloadDataProviderResponse == null) {
							return;
						}
						// Invalid entitlements take precedence: if any are returned, valid
						// entitlements are not processed in this pass.
						if (response.InvalidEntitlements != null && !response.InvalidEntitlements.isEmpty()) {
							Log.d(TAG, "response.InvalidEntitlements: " + response.InvalidEntitlements.toString());
							for (Entitlement entitlement : response.InvalidEntitlements) {
								for (int j = 0; j < downloadDataProviderResponse.itemList.size(); j++) {
									DownloadedInfo info = (DownloadedInfo) downloadDataProviderResponse.itemList.get(j);
									Log.d(TAG, "downloadedInfo: " + info.toString());
									// A download matches if ProductId is positive and equal, or if
									// the external references are equal ignoring case. The break
									// means at most one matching download is deleted per invalid
									// entitlement.
									if ((entitlement.ProductId != null && entitlement.ProductId > 0 && entitlement.ProductId.equals((Integer) info.ProductId)) || (entitlement.ProductExternalReference.equalsIgnoreCase(info.ProductExternalId))) {
										Log.d(TAG, "downloadDataProviderResponse.itemList.get(j): " + info.toString());
										sendDownloadAction(Enums.DownloadAction.DELETE, info);
										break;
									}
								}
							}
						} else if (response.ValidEntitlements != null && !response.ValidEntitlements.isEmpty()) {
							Log.d(TAG, "response.ValidEntitlements: " + response.ValidEntitlements.toString());
							for (Entitlement summary : response.ValidEntitlements) {
								Log.d(TAG, "summary: " + summary.toString());
								AcquireLicenseRequest acquireLicenseRequest = null;
								// Entitlements without a license request token are skipped.
								if (summary.LicenseRequestToken != null) {

									for (int j = 0; j < downloadDataProviderResponse.itemList.size(); j++) {
										DownloadedInfo info = (DownloadedInfo) downloadDataProviderResponse.itemList.get(j);
										Log.d(TAG, "downloadedInfo: " + info.toString());
										// Same match rule as the delete branch; the first matching
										// download supplies the content URL and media format for
										// the license request.
										if ((summary.ProductId != null && summary.ProductId > 0 && summary.ProductId.equals((Integer) info.ProductId)) || (summary.ProductExternalReference.equalsIgnoreCase(info.ProductExternalId))) {
											Log.d(TAG, "downloadDataProviderResponse.itemList.get(j): " + info.toString());
											Enums.MediaFormatType contentType = info.checkAndGetContentFormatType();
											acquireLicenseRequest = new AcquireLicenseRequest(info.ContentURL, summary.LicenseRequestToken, contentType);
											break;
										}
									}
									// The services domain is set after construction, so each
									// license request targets the currently selected backend.
									if (acquireLicenseRequest != null) {
										acquireLicenseRequest.ServicesDomain = BackendSelectorConstants.getServicesDomain();
										acquireDownloadLicense(acquireLicenseRequest);
									} else {
										Log.d(TAG, "Couldn't validate entitlements!!!");
									}
								}
							}
						}

					}

					@Override
					public void OnDownloadOperationError(DownloadDataProviderException downloadDataProviderException) {
						Log.d(TAG, "Could not retrieve downloads to invalidate or validate entitlements!!!");
					}
				});

			}

			@Override
			protected void handleUnknownError(WebServiceException e) {

			}
		};
		// Sends the request; the delegate's callbacks above run when the web service client
		// responds.
		CDWebServiceClient.getInstance(mContext).ValidateEntitlements(request, delegate);
	}

	/**
	 * Forwards the action to the download service together with the current bitrate limit, the
	 * over-data setting and the external-storage settings.
	 */
	private void sendDownloadAction(Enums.DownloadAction action, DownloadedInfo info) {
		ApplicationSettings appSettings = ApplicationSettings
				.getInstance();
		DownloaderService.sendDownloadActionRequest(mContext,
				action,
				info,
				appSettings.getManifestDownloadMaxBitrate(),
				horizonApp.getCanDownloadOverData(),
				appSettings.sdCardPath,
				appSettings
						.canDownloadToExternalStorage);
	}


	private void acquireDownloadLicense(AcquireLicenseRequest request) {
		// Both callbacks only defer to the base delegate's behavior; no extra handling happens
		// here.
		DRMDownloadClientDelegate<AcquireLicenseResponse> delegate = new DRMDownloadClientDelegate<AcquireLicenseResponse>() {
			@Override
			public void OnRequestSuccessful(AcquireLicenseResponse response) {
				super.OnRequestSuccessful(response);
			}

			@Override
			public void OnRequestError(DRMDownloadException exception) {
				super.OnRequestError(exception);
			}
		};
		cdDrmAgent.acquireLicenseAsync(request, delegate);
	}

	//region Initialize CD SDK helpers
	public void getPaymentSessionToken(final PaymentSessionTokenListener listener) {
		// Fetches the token through the HTTP client. On success, app state is updated from the
		// token before the listener's onSuccess runs. On error, the error's cause is logged when
		// present, and the listener always receives onError, even with a null error.
		horizonApp.getHttpClient().getPaymentSessionToken(new Response.Listener<PaymentSessionTokenModel>() {
			@Override
			public void onResponse(PaymentSessionTokenModel response) {
				Log.d(TAG, "getPaymentSessionToken onSuccess");
				horizonApp.updateFromPaymentSessionTokenResponse(response);
				listener.onSuccess(response);
			}
		}, new Response.Listener<HorizonHttpError>() {
			@Override
			public void onResponse(HorizonHttpError error) {
				Log.d(TAG, "getPaymentSessionToken onError");
				if (error != null && error.getError() != null) {
					Log.e(TAG, "getPaymentSessionToken onError", error.getError());
				}
				listener.onError(error);
			}
		});
	}
}
