package com.evtetec.horizonhttp;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evtetec.horizonhttp.datamodel.ApiTokenModel;
import com.evtetec.horizonhttp.datamodel.ApiTokenRequestModel;
import com.evtetec.horizonhttp.datamodel.CsgItemModel;
import com.evtetec.horizonhttp.datamodel.CsgItemRequestModel;
import com.evtetec.horizonhttp.datamodel.DrmResponse;
import com.evtetec.horizonhttp.datamodel.EventRequestModel;
import com.evtetec.horizonhttp.datamodel.EventResponseModel;
import com.evtetec.horizonhttp.datamodel.GuestStatusRequestModel;
import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;
import com.evtetec.horizonhttp.datamodel.OpenIdAppAuthUserModel;
import com.evtetec.horizonhttp.datamodel.OutageModel;
import com.evtetec.horizonhttp.datamodel.RecentActivityRequestModel;
import com.evtetec.horizonhttp.datamodel.RecentActivityResponseModel;
import com.evtetec.horizonhttp.datamodel.StreamingTokenRequestModel;
import com.evtetec.horizonhttp.datamodel.StreamingTokenResponseModel;
import com.evtetec.horizonhttp.datamodel.SubmitOrderRequestModel;
import com.evtetec.horizonhttp.datamodel.SubmitOrderResponseModel;
import com.evtetec.horizonhttp.datamodel.TosRequestModel;
import com.evtetec.horizonhttp.datamodel.TosResponseModel;
import com.evtetec.horizonhttp.datamodel.UpdateTosRequestModel;
import com.evtetec.horizonhttp.datamodel.UpdateTosResponseModel;
import com.evtetec.horizonhttp.datamodel.account.AccountDetailModel;
import com.evtetec.horizonhttp.datamodel.account.DeleteAllDevicesRequestModel;
import com.evtetec.horizonhttp.datamodel.account.DeleteAllDevicesResponseModel;
import com.evtetec.horizonhttp.datamodel.account.DeviceNotificationsRequestModel;
import com.evtetec.horizonhttp.datamodel.account.DeviceNotificationsResponseModel;
import com.evtetec.horizonhttp.datamodel.account.DevicesRequestModel;
import com.evtetec.horizonhttp.datamodel.account.DevicesResponseModel;
import com.evtetec.horizonhttp.datamodel.account.ErrorLogRequest;
import com.evtetec.horizonhttp.datamodel.account.FinalizeSubscriptionModel;
import com.evtetec.horizonhttp.datamodel.account.FinalizeSubscriptionRequestModel;
import com.evtetec.horizonhttp.datamodel.account.LinkAccountRequestModel;
import com.evtetec.horizonhttp.datamodel.account.LogRequestModel;
import com.evtetec.horizonhttp.datamodel.account.LogResponseModel;
import com.evtetec.horizonhttp.datamodel.account.MarketingMaterialsRequestModel;
import com.evtetec.horizonhttp.datamodel.account.MarketingMaterialsResponseModel;
import com.evtetec.horizonhttp.datamodel.account.MembershipPlansModel;
import com.evtetec.horizonhttp.datamodel.account.MembershipPlansRequestModel;
import com.evtetec.horizonhttp.datamodel.account.RegisterDeviceRequestModel;
import com.evtetec.horizonhttp.datamodel.account.RegisterDeviceResponseModel;
import com.evtetec.horizonhttp.datamodel.analytics.HeartBeatDataModel;
import com.evtetec.horizonhttp.datamodel.config.ConfigInRegion;
import com.evtetec.horizonhttp.datamodel.config.ConfigInRegionRequestModel;
import com.evtetec.horizonhttp.datamodel.config.ConfigRequestModel;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.datamodel.config.ParticleConfig;
import com.evtetec.horizonhttp.datamodel.facebook.AgeRangeModel;
import com.evtetec.horizonhttp.datamodel.facebook.FacebookUserModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.items.SkusModel;
import com.evtetec.horizonhttp.datamodel.items.SubscriptionInfoModel;
import com.evtetec.horizonhttp.datamodel.modules.CallbackBodyModel;
import com.evtetec.horizonhttp.datamodel.modules.EndCardListModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.EpgModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.evtetec.horizonhttp.datamodel.modules.HorizonSearchResultsPage;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.CheckPasscodeRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.CheckPasscodeResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.CreateProfileRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.DeleteProfileRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.DeleteProfileResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.GrantCouponRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.GrantCouponResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxUpdateMessageRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxUpdateMessageResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.PasscodeCheckModel;
import com.evtetec.horizonhttp.datamodel.profile.PasscodeCheckRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.Profile;
import com.evtetec.horizonhttp.datamodel.profile.ProfileDetailRequest;
import com.evtetec.horizonhttp.datamodel.profile.ProfileFavoritesRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileFavoritesResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfilesModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfilesRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.RecoverPassword;
import com.evtetec.horizonhttp.datamodel.profile.RecoverPasswordRequest;
import com.evtetec.horizonhttp.datamodel.profile.RedemptionCodesRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.RedemptionCodesResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.SaveFavoriteRequestModel;
import com.evtetec.horizonhttp.datamodel.profile.SaveFavoriteResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.UpdateProfileRequestModel;
import com.evtetec.horizonhttp.datamodel.session.CsgSessionModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenRequestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignInRequestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.evtetec.horizonhttp.requests.GraphQlRequest;
import com.evtetec.horizonhttp.requests.GraphQlRequestWithKey;
import com.evtetec.horizonhttp.requests.GsonDeleteRequest;
import com.evtetec.horizonhttp.requests.GsonGetRequest;
import com.evtetec.horizonhttp.requests.GsonGetRequestWithKey;
import com.evtetec.horizonhttp.requests.GsonPostRequest;
import com.evtetec.horizonhttp.requests.GsonPutRequest;
import com.evtetec.horizonhttp.requests.RequestHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Builds one Volley request per endpoint and adds it to the shared queue. Every method is
 * asynchronous, and results arrive only through the given listeners. Error listeners are wrapped
 * by makeErrorWrapper together with the URL that was called. Most GraphQL bodies read the guest id
 * and session token from _horizonConfig at call time, so they use whatever is stored when the
 * method runs.
 */
public class HorizonHttpClient extends BaseHttpClient {
    private static final String TAG = "HorizonHttpClient";

    /**
     * Config type names used to build old config endpoint URLs.
     */
    private static final String CONFIGTYPE_LOCALIZED_MESSAGES = "localized_messages";
    private static final String CONFIGTYPE_MENU = "menu";
    private static final String CONFIGTYPE_IMAGES = "images";
    private static final String CONFIGTYPE_PARTICLE_EFFECTS = "particle_effects";

    private static final String DEFAULT_TIME_STAMP = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Eight-digit date with no separators, used in guide URLs.
     */
    private static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";

    /**
     * Instantiates a new Horizon http client.
     *
     * @param appContext the app context
     * @param configs    the configs
     * @param reqQueue   the req queue
     */
    public HorizonHttpClient(Context appContext, IHorizonConfig configs, RequestQueue reqQueue) {
        super(appContext, configs, reqQueue);
    }

    /**
     * Get guest api token.
     *
     * @param keyResource value used to build the encrypted account id
     * @param success  callback cb
     * @param error callback cb
     */
    public void getApiToken(int keyResource, Response.Listener<ApiTokenModel> success, Response.Listener<HorizonHttpError> error) {
        // The body carries the tenant id and an account id derived from keyResource. The third field
        // is always null here.
        ApiTokenRequestModel jsonBody = new ApiTokenRequestModel(getTenantId(), getEncryptedAccountId(keyResource), null);
        // This call passes false to getV2Headers, while the GraphQL calls in this class pass true.
        GsonPostRequest<ApiTokenModel> jsonObjRequest = new GsonPostRequest<>(getApiTokenUrl(), jsonBody, ApiTokenModel.class, getV2Headers(false), success, makeErrorWrapper(getApiTokenUrl(), error));
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Get outage model.
     *
     * @param success callback cb
     * @param error callback cb
     */
    public void getOutageStatus(final Response.Listener<OutageModel> success, final Response.Listener<HorizonHttpError> error) {
        GsonGetRequest<OutageModel> jsonObjRequest = new GsonGetRequest<>(_horizonConfig.getOutageUrl(), OutageModel.class, getHeaders(), success, makeErrorWrapper(_horizonConfig.getOutageUrl(), error));
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Post analytics heart beat events.
     *
     * @param heartBeatDataModels the heart beat data models
     * @param success              callback cb
     * @param error               callback cb
     */
    public void postAdobeHeartBeatEvent(ArrayList<HeartBeatDataModel> heartBeatDataModels, final Response.Listener<JsonObject> success,
                                        final Response.Listener<HorizonHttpError> error) {
        // Headers are null for this request, so none of the default headers from getHeaders or
        // getV2Headers are attached. The retry policy comes from RequestHelper.
        GsonPostRequest<JsonObject> jsObjRequest = new GsonPostRequest<>(_horizonConfig.getAdobeHeartBeatEventURL(), heartBeatDataModels,
                JsonObject.class, null, success, makeErrorWrapper(_horizonConfig.getAdobeHeartBeatEventURL(), error));
        jsObjRequest.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Get configuration data.
     *  @param noRegion true if don't use the detected region, false if it is okay to use the region
     * @param success callback cb
     * @param error callback cb
     */
    public void getConfig(boolean noRegion, Response.Listener<ConfigResponseModel> success,
                          Response.Listener<HorizonHttpError> error) {
        ConfigRequestModel jsonBody = new ConfigRequestModel();
        // The map from getV2Headers is modified below, so the product override only affects this
        // request's headers.
        Map<String, String> headers = getV2Headers(true);

        if (noRegion) {
            // With noRegion the product header is forced to the default product, replacing any
            // region-based value.
            headers.put("product", _horizonConfig.getDefaultProduct());
        }

        // The configured product is passed as the request key. The success listener goes through
        // handleConfigResponse, which stores good configs and substitutes the stored one for a
        // null response.
        GraphQlRequestWithKey<ConfigResponseModel> jsonObjRequest = new GraphQlRequestWithKey<>(
                _horizonConfig.getProduct(), _horizonConfig.getConfigUrl(), jsonBody,
                ConfigResponseModel.class, headers, handleConfigResponse(success),
                makeErrorWrapper(_horizonConfig.getConfigUrl(), error));

        // Caching is turned off whenever the request goes out under the default product. That
        // covers both the noRegion case and a product header from getV2Headers that already equals
        // the default. Region-specific responses stay cacheable.
        if (headers.get("product").equals(_horizonConfig.getDefaultProduct())) {
            jsonObjRequest.setShouldCache(false);
        }

        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Gets old config.
     *
     * @param success the success
     * @param error   the error
     */
    public void getOldConfig(final Response.Listener<OldConfig> success,
                          final Response.Listener<HorizonHttpError> error) {
        // Requests the images, menu and localized-message config types together in one call. The
        // same list builds both the request URL and the URL given to the error wrapper.
        List<String> configTypes = Arrays.asList(CONFIGTYPE_IMAGES, CONFIGTYPE_MENU, CONFIGTYPE_LOCALIZED_MESSAGES);
        // Success passes through handleOldConfigResponse, so a good response is stored before the
        // caller sees it.
        GsonGetRequestWithKey<OldConfig> jsonObjRequest = new GsonGetRequestWithKey<>(_horizonConfig.getProduct(),
                _horizonConfig.getOldConfigUrl(configTypes), OldConfig.class, getHeaders(),
                handleOldConfigResponse(success), makeErrorWrapper(_horizonConfig.getOldConfigUrl(configTypes), error));
        jsonObjRequest.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Gets particle config.
     *
     * @param success the success
     * @param error   the error
     */
    public void getParticleConfig(final Response.Listener<ParticleConfig> success,
            final Response.Listener<HorizonHttpError> error) {
        // Particle effects use the old config endpoint but are not stored. Success goes straight
        // to the caller, with no fallback.
        List<String> configTypes = Arrays.asList(CONFIGTYPE_PARTICLE_EFFECTS);
        GsonGetRequest<ParticleConfig> jsonObjRequest = new GsonGetRequest<>(
                _horizonConfig.getOldConfigUrl(configTypes), ParticleConfig.class, getHeaders(),
                success, makeErrorWrapper(_horizonConfig.getOldConfigUrl(configTypes), error));
        jsonObjRequest.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Gets in region info from config api.
     *
     * @param success the success
     * @param error   the error
     */
    public void getInRegionFromConfig(final Response.Listener<ConfigInRegion> success,
                          final Response.Listener<HorizonHttpError> error) {
        ConfigInRegionRequestModel jsonBody = new ConfigInRegionRequestModel();
        Map<String, String> headers = getV2Headers(true);

        // Always queried under the default product, whatever the detected region.
        headers.put("product", _horizonConfig.getDefaultProduct());

        // Success is not routed through handleConfigResponse, so this result never replaces the
        // stored config.
        GraphQlRequest<ConfigInRegion> jsonObjRequest = new GraphQlRequest<>(_horizonConfig.getConfigUrl(), jsonBody,
                ConfigInRegion.class, headers, success, makeErrorWrapper(_horizonConfig.getConfigUrl(), error));

        // Never cached, so each call reflects the current region.
        jsonObjRequest.setShouldCache(false);

        getRequestQueue().add(jsonObjRequest);
    }

    private Response.Listener<OldConfig> handleOldConfigResponse(final Response.Listener<OldConfig> cb) {
        return new Response.Listener<OldConfig>() {
            @Override
            public void onResponse(OldConfig response) {
                // A response carrying an error code is never stored. The caller gets the
                // previously stored old config instead of the failed response.
                if (response.getErrorCode() == null) {
                    _horizonConfig.setOldConfig(response);
                    cb.onResponse(response);
                } else {
                    // fall back to the stored config
                    cb.onResponse(_horizonConfig.getOldConfig());
                }
            }
        };
    }

    private Response.Listener<ConfigResponseModel> handleConfigResponse(final Response.Listener<ConfigResponseModel> cb) {
        return new Response.Listener<ConfigResponseModel>() {
            @Override
            public void onResponse(ConfigResponseModel response) {
                // A null response is replaced by the config held in _horizonConfig. The caller's
                // success listener therefore always gets a non-null value, as long as a config was
                // stored before.
                if (response == null) {
                    // fall back to the stored config
                    cb.onResponse(_horizonConfig.getConfig());
                } else {
                    // Only an error-free response replaces the stored config. A response with
                    // errors is still handed to the caller, but it never overwrites the last good
                    // config.
                    if (!response.hasErrors()) {
                        _horizonConfig.setConfig(response);
                        cb.onResponse(response);
                    } else {
                        cb.onResponse(response);
                    }
                }
            }
        };
    }

    /**
     * Social signIn.
     *
     * @param jsonBody  social sign in json payload
     * @param success   callback cb
     * @param error   callback cb
     */
    public void socialSignIn(SocialSignInRequestModel jsonBody,
                             Response.Listener<SocialGuestModel> success, Response.Listener<HorizonHttpError> error) {
        GraphQlRequest<SocialGuestModel> request = new GraphQlRequest<>(
                getGraphQlGuestEndpoint(),
                jsonBody,
                SocialGuestModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(getGraphQlGuestEndpoint(), error));
        getRequestQueue().add(request);
    }

    /**
     * Social signUp.
     *
     * @param jsonBody  social signup json payload
     * @param success   callback cb
     * @param error   callback cb
     */
    public void socialSignUp(SocialSignUpRequestModel jsonBody,
                             Response.Listener<SocialGuestModel> success, Response.Listener<HorizonHttpError> error) {
        GraphQlRequest<SocialGuestModel> request = new GraphQlRequest<>(
                getGraphQlGuestEndpoint(),
                jsonBody,
                SocialGuestModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(getGraphQlGuestEndpoint(), error));
        getRequestQueue().add(request);
    }

    /**
     * Request user data using access token from facebook callback.
     *
     * @param accessToken FB access token
     * @param success     callback cb
     * @param error     callback cb
     */
    public void getFacebookUser(String accessToken, final Response.Listener<FacebookUserModel> success,
                                final Response.Listener<HorizonHttpError> error) {

        // The fields list decides which user attributes come back, and FacebookUserModel is read
        // from them. The access token is appended to the query string as given.
        String userUrl = getFacebookUserEndpoint() + "?access_token=" + accessToken
                + "&fields=first_name,last_name,email,birthday,age_range";
        GsonGetRequest<FacebookUserModel> fbUserRequest = new GsonGetRequest<>(userUrl,
                FacebookUserModel.class, getFbHeaders(), success, makeErrorWrapper(userUrl, error));
        getRequestQueue().add(fbUserRequest);
    }

    /**
     * Gets google plus openid app auth age range user.
     *
     * @param accessToken the access token
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getOpenIdAppAuthAgeRangeUser(String accessToken, final Response.Listener<AgeRangeModel> success,
                                final Response.Listener<HorizonHttpError> error) {


        String userUrl = getOpenIdAppAuthUserInfoEndpoint("plus/v1/people/me");
        // Only an Authorization header is supplied, carrying the bearer token. The shared
        // getHeaders() map is not used for this external endpoint.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);

        GsonGetRequest<AgeRangeModel> ageRangeRequest = new GsonGetRequest<>(userUrl,
                AgeRangeModel.class, headers, success, makeErrorWrapper(userUrl, error));
        getRequestQueue().add(ageRangeRequest);
    }

    /**
     * Gets google openid user.
     *
     * @param accessToken the access token
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getOpenIdAppAuthUser(String accessToken, final Response.Listener<OpenIdAppAuthUserModel> success,
                                    final Response.Listener<HorizonHttpError> error) {


        String userUrl = getOpenIdAppAuthUserInfoEndpoint("oauth2/v3/userinfo");
        // Same bearer-only header as the age range request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);

        GsonGetRequest<OpenIdAppAuthUserModel> ageRangeRequest = new GsonGetRequest<>(userUrl,
                OpenIdAppAuthUserModel.class, headers, success, makeErrorWrapper(userUrl, error));
        getRequestQueue().add(ageRangeRequest);
    }

    /**
     * Post log.
     *
     * @param profileId     the profile id
     * @param type          the type
     * @param contentId     the content id
     * @param contentDurInSecs the content duration in seconds
     * @param contentType   the content type
     * @param rootContentId the root content id
     * @param progressInSecs the progress in seconds
     * @param success       callback cb
     * @param error       callback cb
     */
    public void postLog(String profileId, LogRequestModel.EventType type, String contentId, int contentDurInSecs, String contentType,
            String rootContentId, int progressInSecs, final Response.Listener<LogResponseModel> success,
            final Response.Listener<HorizonHttpError> error) {
        // Each log entry gets a fresh random UUID. The timestamp is whole epoch seconds,
        // truncated, so 12,345 ms becomes 12. The guest id and session token are read from the
        // stored config when the entry is built.
        LogRequestModel jsonBody = new LogRequestModel(profileId, _horizonConfig.getGuestId(),
                _horizonConfig.getSessionToken(), String.valueOf(UUID.randomUUID()), type, System.currentTimeMillis() / 1000,
                contentId, contentDurInSecs, contentType, rootContentId, progressInSecs);

        GraphQlRequest<LogResponseModel> request = new GraphQlRequest<>(getGraphQlLogEndpoint(), jsonBody,
                LogResponseModel.class, getV2Headers(true), success, makeErrorWrapper(getGraphQlLogEndpoint(), error));
        getRequestQueue().add(request);
    }

    /**
     * Post error log.
     *
     * @param logData  the log data
     * @param triggers the triggers
     */
    public void postErrorLog(String logData, String triggers) {
        // Fire-and-forget. Both the success and error listeners do nothing, so the caller gets no
        // result either way.
        ErrorLogRequest jsonBody = new ErrorLogRequest(logData, triggers);
        GsonPostRequest<ErrorLogRequest> request = new GsonPostRequest<>(getErrorLogEndpoint(),
                jsonBody, ErrorLogRequest.class, getHeaders(), handleErrorLogResponse(),
                makeErrorWrapper(getErrorLogEndpoint(), handleErrorFromErrorLogResponse()));
        getRequestQueue().add(request);
    }

    /**
     * Typed as ErrorLogRequest because the request above parses the response into that class.
     */
    private Response.Listener<ErrorLogRequest> handleErrorLogResponse() {
        return new Response.Listener<ErrorLogRequest>() {
            @Override
            public void onResponse(ErrorLogRequest response) {
                //do nothing
            }
        };
    }

    /**
     * Errors from posting an error log are discarded, so a failed send never triggers further
     * logging from here.
     */
    private Response.Listener<HorizonHttpError> handleErrorFromErrorLogResponse() {
        return new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError response) {
                //do nothing
            }
        };
    }

    /**
     * Builds a date or time label in UTC, shifted by offset whole days from now. A negative offset
     * goes back. Locale.US keeps the digits ASCII whatever the device locale, so the label can be
     * embedded in a URL.
     */
    private String getTimestampString(String format, int offset) {
        SimpleDateFormat dateformat = new SimpleDateFormat(format, Locale.US);
        dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        // Adding DAY_OF_MONTH rolls over month and year boundaries. An offset of -1 on the first
        // of a month yields the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return dateformat.format(c.getTime());
    }

    /**
     * Subscribe user to marketing materials.
     *
     * @param jsonBody  marketing materials request payload
     * @param success   callback cb
     * @param error   callback cb
     */
    public void subscribeMarketingMaterials(MarketingMaterialsRequestModel jsonBody, Response.Listener<MarketingMaterialsResponseModel> success, Response.Listener<HorizonHttpError> error) {
        GraphQlRequest<MarketingMaterialsResponseModel> request = new GraphQlRequest<>(
                getGraphQlGuestEndpoint(), jsonBody, MarketingMaterialsResponseModel.class, getV2Headers(true), success,
                makeErrorWrapper(getGraphQlGuestEndpoint(), error));
        getRequestQueue().add(request);
    }

    /**
     * Get all messages.
     *
     * @param profileId Profile id.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getMessages(String profileId, Response.Listener<InboxResponseModel> success, Response.Listener<HorizonHttpError> error) {
        // The full inbox, as opposed to getUnreadMessagesCount, which requests unread messages
        // only.
        getInboxMessages(profileId, false, success, error);
    }

    /**
     * Get all unread messages.<br>
     *
     * @param profileId Profile id.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getUnreadMessagesCount(String profileId, Response.Listener<InboxResponseModel> success, Response.Listener<HorizonHttpError> error) {
        getInboxMessages(profileId, true, success, error);
    }

    /**
     * Get the inbox messages of a profile.
     *
     * @param profileId         Profile id.
     * @param unreadMessagesOnly Flag indicating whether to retrieve messages that haven't been read yet.
     * @param success           callback cb
     * @param error           callback cb
     */
    private void getInboxMessages(String profileId, boolean unreadMessagesOnly,
                                  Response.Listener<InboxResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlGuestEndpoint();

        // The stored locale goes in the body along with the guest id and session token.
        // unreadMessagesOnly selects between the full list and the unread messages.
        InboxRequestModel jsonBody = new InboxRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId, _horizonConfig.getLocale(), unreadMessagesOnly);

        GraphQlRequest<InboxResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                InboxResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));
        // Never cached, so unread counts and message states are fetched fresh each time.
        request.setShouldCache(false);

        getRequestQueue().add(request);
    }

    /**
     * Given the id of the message then update its state.
     *
     * @param profileId Profile id.
     * @param messageId Message id.
     * @param state     New state of the message.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void updateMessageState(String profileId, String messageId,
                                   String state, Response.Listener<InboxUpdateMessageResponseModel> success, Response.Listener<HorizonHttpError> error) {

        InboxUpdateMessageRequestModel jsonBody = new InboxUpdateMessageRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId, messageId, state);
        GraphQlRequest<InboxUpdateMessageResponseModel> request = new GraphQlRequest<>(
                getGraphQlGuestEndpoint(),
                jsonBody,
                InboxUpdateMessageResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(getGraphQlGuestEndpoint(), error));

        getRequestQueue().add(request);
    }

    /**
     * Get list of contents for the content ids included in list of ids.
     *
     * @param ids     List of content ids.
     * @param success callback cb
     * @param error callback cb
     */
    public void getExtraContentForMessages(List<String> ids, Response.Listener<List<BaseItemModel>> success, Response.Listener<HorizonHttpError> error) {
        // Every id gets a trailing comma. For example, ids ["a", "b"] produce "?id=a,b,", and an
        // empty list produces "?id=" with no value.
        StringBuilder idBuilder = new StringBuilder();
        // Ids are appended without URL encoding.
        for (String id : ids) {
            idBuilder.append(id).append(',');
        }
        String url = getLookupContentEndPoint() + "?id=" + idBuilder;

        GsonGetRequest<JsonArray> jsObjRequest = new GsonGetRequest<>(url, JsonArray.class,
                getHeaders(), parseExtraContentForMessagesResponse(success),
                makeErrorWrapper(url, error));

        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Redeem a coupon code.
     *
     * @param couponCode Coupon code.
     * @param success    callback cb
     * @param error    callback cb
     */
    public void issueCouponCode(String couponCode, Response.Listener<GrantCouponResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlGuestEndpoint();

        GrantCouponRequestModel jsonBody = new GrantCouponRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), couponCode);

        GraphQlRequest<GrantCouponResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                GrantCouponResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get the coupon codes that have been used.
     *
     * @param couponId    Coupon id.
     * @param success     callback cb
     * @param error     callback cb
     */
    public void getIssuedCoupons(String couponId, Response.Listener<RedemptionCodesResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlGuestEndpoint();

        RedemptionCodesRequestModel jsonBody = new RedemptionCodesRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), couponId);

        GraphQlRequest<RedemptionCodesResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                RedemptionCodesResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get all the profiles associated with a guest.<br>
     *
     * @param success the success
     * @param error   the error
     */
    public void getAllProfiles(Response.Listener<ProfilesModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlGuestEndpoint();

        ProfilesRequestModel jsonBody = new ProfilesRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken());

        GraphQlRequest<ProfilesModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                ProfilesModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get the avatars for the given ids.
     *
     * @param ids     avatar ids
     * @param success success
     * @param error     error
     */
    public void getAvatars(List<String> ids, Response.Listener<List<Avatar>> success, Response.Listener<HorizonHttpError> error) {

        // Same id joining as for message content. A trailing comma follows every id, and an empty
        // list leaves "?id=" empty.
        StringBuilder idBuilder = new StringBuilder();
        for (String id : ids) {
            idBuilder.append(id).append(',');
        }

        String url = getLookupContentEndPoint() + "?id=" + idBuilder;

        GsonGetRequest<JsonArray> jsObjRequest = new GsonGetRequest<>(url, JsonArray.class,
                getHeaders(), parseAvatarsResponse(success),
                makeErrorWrapper(url, error));

        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Check the passcode for a protected profile.
     *
     * @param profileId profile id
     * @param passcode passcode
     * @param guestId guest id
     * @param sessionToken session token
     * @param success success
     * @param error     error
     */
    public void checkPasscodeForProfile(String profileId, String passcode, String guestId,
                                        String sessionToken, Response.Listener<PasscodeCheckModel> success,
                                        Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        // This overload sends the passcode unhashed and uses the guest id and session token passed
        // in, not the stored ones. Argument order here is profile id first, then passcode.
        GraphQlRequest<PasscodeCheckModel> request = new GraphQlRequest<>(
                url,
                new PasscodeCheckRequestModel(guestId, sessionToken, profileId,passcode),
                PasscodeCheckModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Register device.
     *
     * @param registrationId registration id
     * @param success   success
     * @param error     error
     */
    public void registerDevice(String registrationId, Response.Listener<RegisterDeviceResponseModel> success,
                               Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<RegisterDeviceResponseModel> request = new GraphQlRequest<>(
                url,
                new RegisterDeviceRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(),
                        registrationId, _horizonConfig.getDeviceName(), _horizonConfig.getDeviceOS(), _horizonConfig.getDeviceType()),
                RegisterDeviceResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Get all the devices associated with a guest.
     *
     * @param success   success
     * @param error     error
     */
    public void getAllDevices(Response.Listener<DevicesResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<DevicesResponseModel> request = new GraphQlRequest<>(
                url,
                new DevicesRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken()),
                DevicesResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        // Device list and bulk delete both use the shared retry policy from RequestHelper.
        request.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Delete all devices that are associated to this (guest) account.
     *
     * @param success   success
     * @param error     error
     */
    public void deleteAllDevices(Response.Listener<DeleteAllDevicesResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<DeleteAllDevicesResponseModel> request = new GraphQlRequest<>(
                url,
                new DeleteAllDevicesRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(),_horizonConfig.getDeviceId_2()),
                DeleteAllDevicesResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        request.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Set device notification status.
     *
     * @param deviceToken device token
     * @param flag true if the device is registered for push notifications, false if turned off
     * @param success   success
     * @param error     error
     */
    public void registerDeviceForPushNotifications(String deviceToken, boolean flag, Response.Listener<DeviceNotificationsResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<DeviceNotificationsResponseModel> request = new GraphQlRequest<>(
                url,
                new DeviceNotificationsRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), deviceToken, flag),
                DeviceNotificationsResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Create a new profile.
     *
     * @param displayName display name
     * @param gender gender
     * @param dob date of birth
     * @param avatarId avatar id
     * @param success   success
     * @param error     error
     */
    public void createProfileV2(String displayName,
                                String gender, int dob, String avatarId, Response.Listener<ProfileResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<ProfileResponseModel> request = new GraphQlRequest<>(
                url,
                new CreateProfileRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), displayName, gender, dob, avatarId),
                ProfileResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Delete an existing profile.
     *
     * @param profileId Profile Id to delete.
     * @param success   success
     * @param error     error
     */
    public void deleteProfileV2(String profileId, Response.Listener<DeleteProfileResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<DeleteProfileResponseModel> request = new GraphQlRequest<>(
                url,
                new DeleteProfileRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId),
                DeleteProfileResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Update a profile.
     *
     * @param profileModel profile model
     * @param success   success
     * @param error     error
     */
    public void updateProfileV2(ProfileModel profileModel, Response.Listener<ProfileResponseModel> success, Response.Listener<HorizonHttpError> error) {

        // All fields, including the onboarding flags and the passcode, are taken from the model as
        // they are. The rating level is sent as a String here, whereas createProfileV2 takes an
        // int.
        String profileId = profileModel.getId();

        String displayName = profileModel.getDisplayName();

        String ratingLevel = profileModel.getRatingLevel();

        String avatarId = profileModel.getAvatarId();

        String[] flags = profileModel.getOnboardingFlags();

        String passcode = profileModel.getPasscode();

        String url = getGraphQlGuestEndpoint();

        GraphQlRequest<ProfileResponseModel> request = new GraphQlRequest<>(
                url,
                new UpdateProfileRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId, displayName, ratingLevel, avatarId, flags, passcode),
                ProfileResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Check the password for the profile.
     *
     * @param passcode passcode
     * @param profileId profile id
     * @param success   success
     * @param error     error
     */
    public void checkPasscodeForProfile(String passcode, String profileId, Response.Listener<CheckPasscodeResponseModel> success,
                                        Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlGuestEndpoint();

        String passcodeHash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // SHA-256 always yields 32 bytes, so the hex string is 64 characters. Each byte is
            // formatted on its own.
            byte[] array = digest.digest(passcode.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : array) {
                // "%02x" keeps the leading zero and formats negative bytes as unsigned. A byte of
                // 0x0a gives "0a" and a byte of -1 gives "ff", so every byte adds exactly two
                // characters.
                sb.append(String.format("%02x", b));
            }
            passcodeHash = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // the hash stays empty
        }

        GraphQlRequest<CheckPasscodeResponseModel> request = new GraphQlRequest<>(
                url,
                new CheckPasscodeRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), passcodeHash, profileId),
                CheckPasscodeResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));

        getRequestQueue().add(request);
    }

    /**
     * Ask for the password change page to be sent to user's email address.
     *
     * @param emailAddress email address
     * @param success   success
     * @param error     error
     */
    public void recoverPassword(String emailAddress, Response.Listener<RecoverPassword> success,
                                final Response.Listener<HorizonHttpError> error) {
        RecoverPasswordRequest passwordRequest = new RecoverPasswordRequest(emailAddress);
        GsonPostRequest<RecoverPassword> jsonObjRequest = new GsonPostRequest<>(
                getRecoverPasswordEndpoint(), passwordRequest, RecoverPassword.class, getHeaders(),
                success, makeErrorWrapper(getRecoverPasswordEndpoint(), error));
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Update profile.
     *
     * @param profile the profile
     * @param success callback cb
     * @param error   callback cb
     */
    public void updateProfile(Profile profile, Response.Listener<Profile> success,
                              Response.Listener<HorizonHttpError> error) {
        TimeZone tz = TimeZone.getDefault();
        // The display name is the short standard-time name of the device's default zone. It uses
        // the standard-time form even while daylight saving is in effect.
        ProfileDetailRequest profileDetailRequest = new ProfileDetailRequest(profile, tz.getDisplayName(false, TimeZone.SHORT));
        GsonPutRequest<Profile> jsonObjRequest = new GsonPutRequest<>(getDetailProfilesEndpoint(), profileDetailRequest, Profile.class, getHeaders(),
                success, makeErrorWrapper(getDetailProfilesEndpoint(), error));

        // Profile updates are PUT requests and use the shared retry policy.
        jsonObjRequest.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Update profile avatar.
     *
     * @param profile  the profile
     * @param avatarId avatar id
     * @param success  callback cb
     * @param error    callback cb
     */
    public void updateProfileAvatar(Profile profile, String avatarId, Response.Listener<Profile> success,
                              Response.Listener<HorizonHttpError> error) {
        TimeZone tz = TimeZone.getDefault();
        ProfileDetailRequest profileDetailRequest = new ProfileDetailRequest(profile, tz.getDisplayName(false, TimeZone.SHORT));
        // Identical to updateProfile, except that the avatar id is overwritten after the request
        // body is built.
        profileDetailRequest.setAvatarID(avatarId);
        GsonPutRequest<Profile> jsonObjRequest = new GsonPutRequest<>(getDetailProfilesEndpoint(), profileDetailRequest, Profile.class, getHeaders(),
                success, makeErrorWrapper(getDetailProfilesEndpoint(), error));

        jsonObjRequest.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Finalize a purchase after an in app purchase happens.
     *
     * @param paymentOrderId payment order id
     * @param userEntitlements user entitlements
     * @param success        callback cb
     * @param error        callback cb
     */
    public void finalizeSubscription(String paymentOrderId, String userEntitlements,
                                     Response.Listener<FinalizeSubscriptionModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlSubscriptionEndpoint();

        // Unlike most GraphQL calls here, the body holds only the order id and entitlements, with
        // no stored guest id or session token.
        FinalizeSubscriptionRequestModel jsonBody = new FinalizeSubscriptionRequestModel(paymentOrderId, userEntitlements);

        GraphQlRequest<FinalizeSubscriptionModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                FinalizeSubscriptionModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get the account details associated with the session.
     *
     * @param success callback cb
     * @param error callback cb
     */
    public void getAccountDetails(Response.Listener<AccountDetailModel> success, Response.Listener<HorizonHttpError> error) {
        GsonGetRequest<AccountDetailModel> request = new GsonGetRequest<>(getAccountDetailEndpoint(),
                AccountDetailModel.class, getHeaders(), success,
                makeErrorWrapper(getAccountDetailEndpoint(), error));

        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * Link a new email and, optionally, provider to a guest.
     *
     * @param body       link account request payload
     * @param success    callback cb
     * @param error        callback cb
     */
    public void linkAccount(LinkAccountRequestModel body, Response.Listener<LinkAccountRequestModel.Response> success,
                               Response.Listener<HorizonHttpError> error) {

        GraphQlRequest<LinkAccountRequestModel.Response> request = new GraphQlRequest<>(
                getGraphQlGuestEndpoint(),
                body,
                LinkAccountRequestModel.Response.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(getGraphQlGuestEndpoint(), error));

        getRequestQueue().add(request);

    }

    /**
     * Return the available membership plans.
     *
     * @param guestId  guest id
     * @param success callback cb
     * @param error  callback cb
     */
    public void getMembershipPlans(String guestId, Response.Listener<MembershipPlansModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlSubscriptionEndpoint();

        // The plan type is fixed to "iap". The guest id comes from the caller, not from the stored
        // config.
        MembershipPlansRequestModel jsonBody = new MembershipPlansRequestModel("iap", guestId);

        GraphQlRequest<MembershipPlansModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                MembershipPlansModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get the SKU associated with the authorized user.
     *
     * @param success callback cb
     * @param error callback cb
     */
    public void getSkus(Response.Listener<SkusModel> success, Response.Listener<HorizonHttpError> error) {
        // The SKU list is always requested for the google in-app purchase type.
        String endPoint = getSkusEndPoint() + "?iap_type=google";
        GsonGetRequest<SkusModel> request = new GsonGetRequest<>(endPoint, SkusModel.class, getHeaders(), success, makeErrorWrapper(endPoint, error));
        getRequestQueue().add(request);
    }

    /**
     * Get subscription info.
     *
     * @param success callback cb
     * @param error callback cb
     */
    public void getSubscriptionInfo(Response.Listener<SubscriptionInfoModel> success, Response.Listener<HorizonHttpError> error) {
        GsonGetRequest<SubscriptionInfoModel> request = new GsonGetRequest<>(getSubscriptionInfoEndPoint(),
                SubscriptionInfoModel.class, getHeaders(), success, makeErrorWrapper(getSubscriptionInfoEndPoint(), error));
        getRequestQueue().add(request);
    }

    /**
     * Get list of contents for the content ids included in list of ids.
     *
     * @param ids     List of content ids.
     * @param success callback cb
     * @param error callback cb
     */
    public void getFavoritesContent(List<String> ids, Response.Listener<List<FavouritesItemModel>> success, Response.Listener<HorizonHttpError> error) {
        // Same id joining as the other lookups. ["x"] gives "?id=x,".
        StringBuilder idBuilder = new StringBuilder();
        for (String id : ids) {
            idBuilder.append(id).append(',');
        }
        String url = getLookupContentEndPoint() + "?id=" + idBuilder;

        GsonGetRequest<JsonArray> jsObjRequest = new GsonGetRequest<>(url, JsonArray.class,
                getHeaders(), parseFavoritesResponse(success),
                makeErrorWrapper(url, error));

        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Given a profile id get the list of ids of the profile's favorites.
     *
     * @param profileId Profile id to get favorites for.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getProfileFavoritesIds(String profileId, Response.Listener<ProfileFavoritesResponseModel> success,
                                       Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlGuestEndpoint();

        // The stored guest id and session token are read at call time, together with the given
        // profile id.
        GraphQlRequest<ProfileFavoritesResponseModel> request = new GraphQlRequest<>(
                endPoint,
                new ProfileFavoritesRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId, 1000),
                ProfileFavoritesResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Set a profile favourite.
     *
     * @param contentId  content id
     * @param profileId  profile id
     * @param isFavorite true for a favorite, false for removal of a favorite
     * @param success    callback cb
     * @param error      callback cb
     */
    public void setFavorite(String contentId, final String profileId, boolean isFavorite,
                            final Response.Listener<SaveFavoriteResponseModel> success, final Response.Listener<HorizonHttpError> error) {
        SaveFavoriteRequestModel jsonBody = new SaveFavoriteRequestModel(contentId, profileId, isFavorite, _horizonConfig.getGuestId(), _horizonConfig.getSessionToken());
        GraphQlRequest<SaveFavoriteResponseModel> jsonObjRequest = new GraphQlRequest<>(getGraphQlGuestEndpoint(), jsonBody,
                SaveFavoriteResponseModel.class, getV2Headers(true), success, makeErrorWrapper(getGraphQlGuestEndpoint(), error));
        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * Get assets from recommended favourites
     *
     * @param jsonBody callback body
     * @param success  callback cb
     * @param error    callback cb
     */
    public void getRecommendedFavourites(final CallbackBodyModel jsonBody, final Response.Listener<ArrayList<BaseItemModel>> success,
                                         final Response.Listener<HorizonHttpError> error) {

        GsonPostRequest<JsonArray> jsObjRequest = new GsonPostRequest<>(getRecommendedFavouritesEndPoint(), jsonBody,
                JsonArray.class, getHeaders(), parseArrayItemModelResponse(success),
                makeErrorWrapper(getRecommendedFavouritesEndPoint(), error));

        // Never cached, so each call fetches the current recommendations.
        jsObjRequest.setShouldCache(false);
        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Return the session id to start a purchase session for the user.
     *
     * @param success callback cb
     * @param error  callback cb
     */
    public void getPaymentSessionToken(Response.Listener<PaymentSessionTokenModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlGuestEndpoint();

        GraphQlRequest<PaymentSessionTokenModel> jsonObjRequest = new GraphQlRequest<>(
                endPoint,
                new PaymentSessionTokenRequestModel(_horizonConfig.getGuestId(),
                        _horizonConfig.getSessionToken()),
                PaymentSessionTokenModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(jsonObjRequest);
    }

    /**
     * allocate a csg session
     *
     * @param success  callback cb
     * @param error   callback cb
     */
    public void getCsgSession(final Response.Listener<CsgSessionModel> success, final Response.Listener<HorizonHttpError> error) {

        // The POST has a null body. The success listener is wrapped by makeSessionWrapper before
        // the caller sees the session.
        GsonPostRequest<CsgSessionModel> request = new GsonPostRequest<>(getCsgEndpoint(), null,
                CsgSessionModel.class, getHeaders(), makeSessionWrapper(success),
                makeErrorWrapper(getCsgEndpoint(), error));
        getRequestQueue().add(request);
    }

    /**
     * allocate a full auth csg session
     *
     * @param success  callback cb
     * @param error callback cb
     */
    public void getFullAuthCsgSession(final Response.Listener<CsgSessionModel> success, final Response.Listener<HorizonHttpError> error) {

        // Same request as getCsgSession: a null-body POST to the CSG endpoint, with success routed
        // through makeSessionWrapper.
        GsonPostRequest<CsgSessionModel> request = new GsonPostRequest<>(getCsgEndpoint(), null,
                CsgSessionModel.class, getHeaders(), makeSessionWrapper(success),
                makeErrorWrapper(getCsgEndpoint(), error));
        getRequestQueue().add(request);

    }

    /**
     * close the csg session given the session id
     */
    public void closeCsgSession() {
        // The session id comes from the stored config at call time. The error listener is null, so
        // a failed close is never reported to any caller. The response is only logged.
        GsonDeleteRequest<CsgSessionModel> request = new GsonDeleteRequest<>(getCsgEndpoint() + "?session_id=" + _horizonConfig.getCsgSessionId(),
                CsgSessionModel.class, getHeaders(), new Response.Listener<CsgSessionModel>() {
            @Override
            public void onResponse(CsgSessionModel response) {
                LogHelper.d(TAG, "closeCsgSession response");
            }
        },
                null);

        getRequestQueue().add(request);
    }

    /**
     * return the purchased item associated with the profile's session
     *
     * @param profileId Profile id.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getCsgItem(String profileId, Response.Listener<CsgItemModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlSubscriptionEndpoint();

        CsgItemRequestModel jsonBody = new CsgItemRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId);

        // Purchased items come from the subscription endpoint, using the stored guest id and
        // session token.
        GraphQlRequest<CsgItemModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                CsgItemModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);

        // need to also get tos update and guest status
        getTos(new Response.Listener<TosResponseModel>() {
            @Override
            public void onResponse(TosResponseModel response) {
            }
        }, null);

        // getTos and getGuestStatus report their failures to the global handler only, so the
        // caller's error listener hears of the CSG item request alone. Their success results are
        // dropped here.
        getGuestStatus(new Response.Listener<GuestStatusResponseModel>() {
            @Override
            public void onResponse(GuestStatusResponseModel response) {
            }
        }, null);
    }

    /**
     * Get the latest terms of service.
     *
     * @param success  callback cb
     * @param error callback cb
     */
    public void getTos(Response.Listener<TosResponseModel> success, Response.Listener<HorizonHttpError> error) {
        // Terms of service and guest status both go to the account URL, not the guest GraphQL
        // endpoint.
        String endPoint = getAccountUrl();

        TosRequestModel jsonBody = new TosRequestModel();

        GraphQlRequest<TosResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                TosResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * get the guest status
     *
     * @param success  callback cb
     * @param error callback cb
     */
    public void getGuestStatus(Response.Listener<GuestStatusResponseModel> success, Response.Listener<HorizonHttpError> error) {
        String endPoint = getAccountUrl();

        GuestStatusRequestModel jsonBody = new GuestStatusRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken());

        GraphQlRequest<GuestStatusResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                GuestStatusResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * update tos
     *
     * @param tosVersion tos version
     * @param success    callback cb
     * @param error    callback cb
     */
    public void updateTos(String tosVersion, Response.Listener<UpdateTosResponseModel> success, Response.Listener<HorizonHttpError> error) {
        String endPoint = getGraphQlGuestEndpoint();

        UpdateTosRequestModel jsonBody = new UpdateTosRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), tosVersion);

        GraphQlRequest<UpdateTosResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                UpdateTosResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get the drm url for the guest.
     *
     * @param bookDrmId book drm id
     * @param success callback cb
     * @param error callback cb
     */
    public void getBookDrm(String bookDrmId, final Response.Listener<DrmResponse> success,
                           final Response.Listener<HorizonHttpError> error) {

        GsonGetRequest<DrmResponse> request = new GsonGetRequest<>(getBookDrmEndpoint(bookDrmId),
                DrmResponse.class, getHeaders(), success,
                makeErrorWrapper(getBookDrmEndpoint(bookDrmId), error));

        getRequestQueue().add(request);
    }

    /**
     * get a page
     *
     * @param etag    the etag
     * @param slugUrl slug url
     * @param success the success
     * @param error   callback cb
     */
    public void getPage(String etag, final String slugUrl, final Response.Listener<HorizonPage> success,
                        final Response.Listener<HorizonHttpError> error) {

        // The etag is passed as the request key. The page URL is the content URL followed directly
        // by slugUrl, so slugUrl must supply any separator it needs.
        GsonGetRequestWithKey<HorizonPage> jsObjRequest = new GsonGetRequestWithKey<>(etag, getContentUrl()
                + slugUrl, HorizonPage.class, getHeaders(),
                success, makeErrorWrapper(getContentUrl()
                + slugUrl, error));
        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Get hub module async data
     *
     * @param asyncdataUrl async data endpoint
     * @param jsonBody     the json body
     * @param success      the success
     * @param error      callback cb
     */
    public void getAsyncData(String asyncdataUrl, final CallbackBodyModel jsonBody, final Response.Listener<ArrayList<BaseItemModel>> success,
                             final Response.Listener<HorizonHttpError> error) {

        // asyncdataUrl is appended directly to the content URL. Caching is off so each call
        // returns current data.
        GsonPostRequest<JsonArray> jsObjRequest = new GsonPostRequest<>(getContentUrl() + asyncdataUrl, jsonBody,
                JsonArray.class, getHeaders(), parseArrayItemModelResponse(success),
                makeErrorWrapper(getContentUrl()
                        + asyncdataUrl, error));

        jsObjRequest.setShouldCache(false);
        getRequestQueue().add(jsObjRequest);
    }

    /**
     * For the profile provided get the most recent activity events.
     *
     * @param profileId Profile id.
     * @param limit     How many results to return.
     * @param type      Event type.
     * @param rootContentId Root content id.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getRecentActivity(String profileId, int limit, String type, String rootContentId,
                                  Response.Listener<RecentActivityResponseModel> success, Response.Listener<HorizonHttpError> error) {

        String endPoint = getGraphQlProductsEndpoint();

        // Limit, type and rootContentId are passed as given. This request uses the products endpoint.
        RecentActivityRequestModel jsonBody = new RecentActivityRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId, limit, type, rootContentId);

        GraphQlRequest<RecentActivityResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                RecentActivityResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Send event data to the log endpoint.
     *
     * @param profileId Profile id.
     * @param contentId Content id.
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getRecentEventData(String profileId, String contentId, Response.Listener<EventResponseModel> success, Response.Listener<HorizonHttpError> error) {

        // Event data goes to the log endpoint even though the method name begins with get.
        String endPoint = getGraphQlLogEndpoint();

        EventRequestModel jsonBody = new EventRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), profileId, contentId);

        GraphQlRequest<EventResponseModel> request = new GraphQlRequest<>(
                endPoint,
                jsonBody,
                EventResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(endPoint, error));

        getRequestQueue().add(request);
    }

    /**
     * Get the recent activity fields of the given contents for the profile.
     *
     * @param profileId  profile id
     * @param contentIds content ids
     * @param success    callback cb
     * @param error    callback cb
     */
    public void getRecentActivityFields(String profileId,List<String> contentIds, Response.Listener<BaseItemModel> success, Response.Listener<HorizonHttpError> error) {

        // The endpoint is built from the profile id and content ids. Caching is off so progress
        // fields stay current.
        GsonGetRequest<BaseItemModel> request = new GsonGetRequest<>(getRecentActivityEndpoint(profileId,contentIds)
                , BaseItemModel.class, getHeaders(),
                success, makeErrorWrapper(getRecentActivityEndpoint(profileId,contentIds), error));
        request.setShouldCache(false);
        getRequestQueue().add(request);

    }

    /**
     * Get channels.
     *
     * @param success callback cb
     * @param error callback cb
     */
    public void getChannels(Response.Listener<ArrayList<ChannelModel>> success, Response.Listener<HorizonHttpError> error) {

        GsonGetRequest<JsonArray> jsObjRequest = new GsonGetRequest<>(getChannelsEndpoint(), JsonArray.class,
                getHeaders(), parseArrayChannelModelResponse(success),
                makeErrorWrapper(getChannelsEndpoint(), error));
        // Channel lists are cached, unlike the activity and account requests.
        jsObjRequest.setShouldCache(true);
        getRequestQueue().add(jsObjRequest);
    }

    /**
     * Gets epg.
     *
     * @param amazonChannelId channel id
     * @param day             day
     * @param success         callback cb
     * @param error         callback cb
     */
    public void getEPG(String amazonChannelId, int day, Response.Listener<EpgModuleModel> success, Response.Listener<HorizonHttpError> error) {
        // The offset of -1 moves one day back from the current moment. The result is formatted as
        // an eight-digit yyyyMMdd date in UTC.
        String dateStamp = getTimestampString(DATE_FORMAT_YYYYMMDD, -1);
        // The date is appended to the channel id with no separator. A channel id "abc" becomes
        // "abc" followed by eight digits, and that combined string is passed to getEpgEndpoint
        // together with the day.
        GsonGetRequest<EpgModuleModel> request = new GsonGetRequest<>(getEpgEndpoint(amazonChannelId + dateStamp, day), EpgModuleModel.class, getHeaders(), success,
                makeErrorWrapper(getEpgEndpoint(amazonChannelId + dateStamp, day), error));
        // Guide data is cacheable, and each date stamp produces a different URL.
        request.setShouldCache(true);
        getRequestQueue().add(request);
    }

    /**
     * Get streaming token.
     *
     * @param channelId channel id
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getStreamingToken(final String channelId, Response.Listener<StreamingTokenResponseModel> success, final Response.Listener<HorizonHttpError> error) {

        String url = getGraphQlProductsEndpoint();

        // Streaming tokens use the products endpoint, with the stored guest id and session token.
        StreamingTokenRequestModel jsonBody = new StreamingTokenRequestModel(_horizonConfig.getGuestId(), _horizonConfig.getSessionToken(), channelId);

        GraphQlRequest<StreamingTokenResponseModel> request = new GraphQlRequest<>(
                url,
                jsonBody,
                StreamingTokenResponseModel.class,
                getV2Headers(true),
                success,
                makeErrorWrapper(url, error));
        getRequestQueue().add(request);

    }

    /**
     * Gets end card list.
     *
     * @param epochTime epoch time
     * @param success   callback cb
     * @param error   callback cb
     */
    public void getEndCardList(String epochTime, Response.Listener<EndCardListModuleModel> success, Response.Listener<HorizonHttpError> error) {
        // epochTime is appended directly to the end-card endpoint. Each distinct value produces a
        // separate cached entry.
        GsonGetRequest<EndCardListModuleModel> request = new GsonGetRequest<>(getEndCardListEndpoint() + epochTime, EndCardListModuleModel.class,
                getHeaders(), success, makeErrorWrapper(getEndCardListEndpoint() + epochTime, error));
        request.setShouldCache(true);
        getRequestQueue().add(request);
    }

    /**
     * Search.
     *
     * @param query search query
     * @param success   callback cb
     * @param error   callback cb
     */
    public void search(String query, Response.Listener<HorizonSearchResultsPage> success, Response.Listener<HorizonHttpError> error) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+'. For example, "toy story" is
            // sent as "toy+story".
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        GsonGetRequest<HorizonSearchResultsPage> searchRequest = new GsonGetRequest<>(getSearchEndpoint(query), HorizonSearchResultsPage.class,
                getHeaders(), success, makeErrorWrapper(getSearchEndpoint(query), error));

        getRequestQueue().add(searchRequest);
    }

    /**
     * Get popular page.
     *
     * @param success callback cb
     * @param error callback cb
     */
    public void getPopularPage(Response.Listener<HorizonSearchResultsPage> success, Response.Listener<HorizonHttpError> error) {
        GsonGetRequest<HorizonSearchResultsPage> popularPageRequest = new GsonGetRequest<>(getPopularPageEndpoint(),
                HorizonSearchResultsPage.class, getHeaders(),
                success, makeErrorWrapper(getPopularPageEndpoint(), error));
        //don't use the volley cache
        popularPageRequest.setShouldCache(false);
        getRequestQueue().add(popularPageRequest);
    }


    /**
     * Get lookup content.
     *  @param ids     comma separated content ids
     * @param success callback cb
     * @param error callback cb
     */
    public void getLookupContent(final String ids, final Response.Listener<String> success,
                               final Response.Listener<HorizonHttpError> error) {
        // The ids string is used exactly as given. Callers must already supply it comma-separated.
        String url = getLookupContentEndPoint() + "?id=" + ids;
        // The headers are read once, when this method runs. The anonymous request returns that
        // same map on every send, including retries under the retry policy, so later header
        // changes never reach this request.
        final Map<String, String> headers = getHeaders();

        // StringRequest with no method argument issues a GET. The body arrives as the raw response
        // string, with no Gson parsing.
        StringRequest request = new StringRequest(url, success, makeErrorWrapper(url, error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        request.setRetryPolicy(RequestHelper.getRetryPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Get lookup content.
     *
     * @param ids     comma separated content ids
     * @param success callback cb
     * @param error callback cb
     */
    public void getContent(final String ids, final Response.Listener<BaseItemModel[]> success,
                           final Response.Listener<HorizonHttpError> error) {
        // Same lookup endpoint as getLookupContent, but the array is parsed by Gson directly into
        // BaseItemModel[]. It does not go through ParserHelper.
        String url = getLookupContentEndPoint() + "?id=" + ids;
        GsonGetRequest<BaseItemModel[]> request = new GsonGetRequest<>(url, BaseItemModel[].class,
                getHeaders(), success, makeErrorWrapper(url, error));
        getRequestQueue().add(request);
    }

    /**
     * Submit order to CSG
     *
     * @param success  callback cb
     * @param error callback cb
     */
    public void submitOrder(SubmitOrderRequestModel body, String paymentToken, String paymentTokenSignature,
                            String orderId, final Response.Listener<SubmitOrderResponseModel> success,
                            final Response.Listener<HorizonHttpError> error) {

        // The URL is read from the stored config before the try block. Only building the headers
        // and the request and queueing it are covered by the catch below.
        String url = _horizonConfig.getConfig().getCsg().getAmazonSubmitOrderUri();

        try {
            GsonPostRequest<SubmitOrderResponseModel> request = new GsonPostRequest<>(url, body,
                    SubmitOrderResponseModel.class, getSubmitOrderHeaders(paymentToken, paymentTokenSignature, orderId),
                    success, makeErrorWrapper(url, error));
            request.setShouldCache(false);
            // Order submission uses its own CSG retry policy instead of the general one from
            // RequestHelper. Caching is off so each submit reaches the server.
            request.setRetryPolicy(RequestHelper.getCsgRetryPolicy());
            getRequestQueue().add(request);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or queueing is reported synchronously, as a blank
            // HorizonHttpError on the caller's error listener. In that case no network request is
            // made.
            error.onResponse(new HorizonHttpError());
        }
    }

    private Response.Listener<JsonArray> parseArrayChannelModelResponse(final Response.Listener<ArrayList<ChannelModel>> cb) {
        return new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                ArrayList<ChannelModel> models = new ArrayList<>();
                // Every element must be a JSON object, because getAsJsonObject throws for anything
                // else. Order is kept, and an empty array delivers an empty list.
                for (JsonElement element : response) {
                    models.add(ParserHelper.parseChannelType(element.getAsJsonObject()));
                }
                cb.onResponse(models);
            }
        };
    }

    private Response.Listener<JsonArray> parseArrayItemModelResponse(final Response.Listener<ArrayList<BaseItemModel>> cb) {
        return new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                ArrayList<BaseItemModel> models = new ArrayList<>();
                // Same rule: each element must be a JSON object, and the list follows response
                // order. An empty array gives an empty list.
                for (JsonElement element : response) {
                    models.add(ParserHelper.parseBaseItemType(element.getAsJsonObject()));
                }
                cb.onResponse(models);
            }
        };
    }

    private Response.Listener<JsonArray> parseRecentActivityResponse(final Response.Listener<ArrayList<BaseItemModel>> cb) {
        return new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                ArrayList<BaseItemModel> models = new ArrayList<>();
                for (JsonElement element : response) {
                    models.add(ParserHelper.parseBaseItemType(element.getAsJsonObject()));
                }
                cb.onResponse(models);
            }
        };
    }

    private Response.Listener<JsonArray> parseFavoritesResponse(final Response.Listener<List<FavouritesItemModel>> cb) {
        return new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                // Each item is wrapped in a FavouritesItemModel, with only itemModel set from the
                // parsed element. The list is presized to the array length.
                List<FavouritesItemModel> models = new ArrayList<>(response.size());
                for (JsonElement element : response) {
                    FavouritesItemModel favouritesItemModel = new FavouritesItemModel();
                    favouritesItemModel.itemModel = ParserHelper.parseBaseItemType(element.getAsJsonObject());
                    models.add(favouritesItemModel);
                }
                cb.onResponse(models);
            }
        };
    }

    private Response.Listener<JsonArray> parseAvatarsResponse(final Response.Listener<List<Avatar>> cb) {
        return new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                // Avatars keep response order. Every element must be a JSON object.
                List<Avatar> models = new ArrayList<>(response.size());
                for (JsonElement element : response) {
                    models.add(ParserHelper.parseAvatarType(element.getAsJsonObject()));
                }
                cb.onResponse(models);
            }
        };
    }

    private Response.Listener<JsonArray> parseExtraContentForMessagesResponse(final Response.Listener<List<BaseItemModel>> cb) {
        return new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                // Items keep response order, and the list is presized to the array length. Every
                // element must be a JSON object.
                List<BaseItemModel> models = new ArrayList<>(response.size());
                for (JsonElement element : response) {
                    models.add(ParserHelper.parseBaseItemType(element.getAsJsonObject()));
                }
                cb.onResponse(models);
            }
        };
    }

}
