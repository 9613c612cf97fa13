/*
 * Wraps the HTTP client's configuration requests and turns each response into listener callbacks
 * that separate a clean success, a response that reports errors, and a transport error. getConfig
 * is a two-stage chain. On a clean response it notifies the listener, passes the available product
 * and region to the injected AuthManager, then requests the old config, so a single ConfigListener
 * receives both stages in order. getParticleConfig and getInRegionFromConfig are single requests
 * with their own listener types. Each transport-error handler calls the listener only when the
 * HorizonHttpError carries an underlying error.
 */
package com.evtetec.disneylife.managers;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.config.ConfigInRegion;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.datamodel.config.ParticleConfig;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

public class ConfigManager {

    /**
     * Field injection: _authManager is null unless this instance is built through the injector,
     * and getConfig's success path depends on it.
     */
    @Inject
    private AuthManager _authManager;

    private static final String TAG = "ConfigManager";

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public void getConfig(boolean noCache, final ConfigListener listener) {

        horizonApp.getHttpClient().getConfig(noCache, new Response.Listener<ConfigResponseModel>() {

            @Override
            public void onResponse(ConfigResponseModel response) {

                // A null response ends the chain without calling the listener.
                if (response == null) {
                    return;
                }

                if (response.hasErrors()) {
                    // On a response that reports errors the chain stops there: AuthManager is not
                    // updated and the old config is not requested.
                    listener.onConfigSuccessButError(response);
                } else {
                    listener.onConfigSuccess(response);

                    // Runs after onConfigSuccess, so the listener sees the response before the
                    // product and region are processed.
                    _authManager.processAvailableProduct(response.getAvailableProduct());
                    _authManager.processRegion(response.getRegion());

                    getOldConfig(listener);
                }
            }
        },
                new Response.Listener<HorizonHttpError>() {

                    @Override
                    public void onResponse(HorizonHttpError error) {
                        // An error without an underlying cause is dropped, and the listener
                        // receives no callback at all.
                        if (error.getError() != null) {
                            listener.onConfigError(error);
                        }
                    }
                });
    }

    private void getOldConfig(final ConfigListener listener) {

        horizonApp.getHttpClient().getOldConfig(new Response.Listener<OldConfig>() {

            @Override
            public void onResponse(OldConfig response) {

                // A null response is treated as having the code UNKNOWN_ERROR, so
                // onOldConfigSuccessButError receives null; only a null or empty error code counts
                // as success.
                String errorCode = (response != null) ? response.getErrorCode() : "UNKNOWN_ERROR";

                if (!StringUtils.isEmpty(errorCode)) {

                    listener.onOldConfigSuccessButError(response);
                } else {
                    listener.onOldConfigSuccess(response);
                }
            }
        },
                new Response.Listener<HorizonHttpError>() {

                    @Override
                    public void onResponse(HorizonHttpError error) {
                        if (error.getError() != null) {
                            listener.onOldConfigError(error);
                        }
                    }
                });
    }

    public void getParticleConfig(final ParticleConfigListener listener) {

        horizonApp.getHttpClient().getParticleConfig(new Response.Listener<ParticleConfig>() {

            @Override
            public void onResponse(ParticleConfig response) {

                // Same rule as the old config: a null response maps to UNKNOWN_ERROR, and the
                // error callback receives null.
                String errorCode = (response != null) ? response.getErrorCode() : "UNKNOWN_ERROR";

                if (!StringUtils.isEmpty(errorCode)) {

                    listener.onParticleConfigSuccessButError(response);

                } else {

                    listener.onParticleConfigSuccess(response);
                }
            }
        },
                new Response.Listener<HorizonHttpError>() {

                    @Override
                    public void onResponse(HorizonHttpError error) {
                        if (error.getError() != null) {

                            listener.onConfigError(error);
                        }

                    }
                });
    }

    public void getInRegionFromConfig(final ConfigInRegionListener listener) {

        horizonApp.getHttpClient().getInRegionFromConfig(new Response.Listener<ConfigInRegion>() {

                    @Override
                    public void onResponse(ConfigInRegion response) {

                        // hasErrors alone decides the branch, and no follow-up request is made.
                        if (response.hasErrors()) {
                            listener.onConfigSuccessButError(response);
                        } else {
                            listener.onConfigSuccess(response);
                        }
                    }
                },
                new Response.Listener<HorizonHttpError>() {

                    @Override
                    public void onResponse(HorizonHttpError error) {
                        if (error.getError() != null) {
                            listener.onConfigError(error);
                        }
                    }
                });
    }

    /**
     * Callbacks for the getConfig chain; the old-config callbacks can only arrive after
     * onConfigSuccess has been called.
     */
    public interface ConfigListener {

        void onConfigSuccessButError(ConfigResponseModel model);

        void onConfigSuccess(ConfigResponseModel model);

        void onOldConfigSuccessButError(OldConfig config);

        void onOldConfigSuccess(OldConfig config);

        void onConfigError(HorizonHttpError error);

        void onOldConfigError(HorizonHttpError error);

    }

    public interface ConfigInRegionListener {

        void onConfigSuccessButError(ConfigInRegion model);

        void onConfigSuccess(ConfigInRegion model);

        void onConfigError(HorizonHttpError error);
    }

    public interface ParticleConfigListener {

        void onParticleConfigSuccessButError(ParticleConfig config);

        void onParticleConfigSuccess(ParticleConfig config);

        void onConfigError(HorizonHttpError error);

    }
}
