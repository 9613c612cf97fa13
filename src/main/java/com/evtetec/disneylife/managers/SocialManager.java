/*
 * Abstract base for social sign-in and sign-up flows. startSignInFlow and startSignUpFlow store
 * the listener and the sign-up flag, then hand off to the subclass's show method. The subclass
 * later calls doMosaicSignIn or doMosaicRegister with its request models, and the HTTP callbacks
 * report back through the stored listener. A sign-in rejected with GUEST_INVALID_GUEST falls
 * through to registration when a sign-up model was supplied. The progress helpers act only when
 * _activity is an AuthActivityBase.
 */
package com.evtetec.disneylife.managers;

import android.app.Activity;

import com.android.volley.Response;
import com.evtetec.disneylife.interfaces.ISocialListener;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;
import com.evtetec.disneylife.views.activities.AuthActivityBase;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignInRequestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

/**
 * Base class for implementing Social Login Flows:
 * - Disney
 * - Facebook
 * - Google
 * - OpenID AppAuth
 */
public abstract class SocialManager
{
    protected static final int              MIN_AGE         = 18;

    public enum SocialType
    {
        OneId,
        Facebook,
        Google,
        OpenIdAppAuth
    }

    private HorizonAppBase                  _horizonApp;
    /**
     * Set by the start methods. Every callback and helper null-checks it, so a response that
     * arrives before any flow has started is silently dropped.
     */
    private ISocialListener                 _socialListener;
    /**
     * Protected so subclasses can set it. showProgressIndicator and hideProgressIndicator do
     * nothing while it is null or is not an AuthActivityBase.
     */
    protected Activity                      _activity;
    private boolean                         _isSignUpFlow;
    private AnalyticsManager                    _analyticsManager;

    public SocialManager()
    {
        // Reads the HorizonAppBase singleton twice and calls getAnalyticsManager on it directly,
        // so that instance must exist before any manager is constructed.
        _horizonApp = HorizonAppBase.getInstance();
        _analyticsManager = HorizonAppBase.getInstance().getAnalyticsManager();
    }

    /**
     * Start SignIn Flow
     * @param socialListener ISocialListener to report status
     */
    public void startSignInFlow(ISocialListener socialListener)
    {
        // The flag is set before showSignInFlow runs, so the subclass can query isSignUpFlow while
        // it displays.
        _isSignUpFlow   = false;
        _socialListener = socialListener;

        showSignInFlow();
    }

    /**
     * Start SignUp Flow
     * @param socialListener ISocialListener to report status
     */
    public void startSignUpFlow(ISocialListener socialListener)
    {
        _isSignUpFlow   = true;
        _socialListener = socialListener;

        showSignUpFlow();
    }

    /**
     * Flips to sign-up mode but keeps the listener stored by startSignInFlow. Results therefore
     * still reach the original caller. The account-created event passes true only when
     * getSocialType returns OneId.
     */
    public void switchFromSignInFlow()
    {
        _isSignUpFlow = true;
        _analyticsManager.trackSignUpForm();
        _analyticsManager.trackAccountCreated(getSocialType() == SocialType.OneId);
    }

    /**
     * Show SignIn Flow
     */
    abstract void showSignInFlow();

    /**
     * Show SignUp Flow
     */
    protected void showSignUpFlow()
    {
        // The base implementation only records the sign-up form event and shows no UI of its own.
        _analyticsManager.trackSignUpForm();
    }

    /**
     * @return Social Type for this SocialManager
     */
    abstract SocialType getSocialType();

    /**
     * @return True if SignUpFlow, False if SignInFlow
     */
    public boolean isSignUpFlow()
    {
        return _isSignUpFlow;
    }

    /**
     * Process SocialSignIn to Disney One-Id.
     *
     * @param signInModel SocialSignInRequestModel
     * @param signUpModel SocialSignUpRequestModel
     */
    void doMosaicSignIn(SocialSignInRequestModel signInModel, final SocialSignUpRequestModel signUpModel)
    {
        // A success callback forwards the guest model as is. An error callback either escalates to
        // registration or reports the parsed GraphQL error.
        _horizonApp.getHttpClient().socialSignIn(signInModel, new Response.Listener<SocialGuestModel>()
        {
            @Override
            public void onResponse(SocialGuestModel response)
            {
                if (_socialListener != null)
                {
                    _socialListener.onSocialSuccess(response);
                }
            }
        }, new Response.Listener<HorizonHttpError>()
        {
            @Override
            public void onResponse(HorizonHttpError response)
            {
                if (_socialListener != null)
                {
                    // if the guest is invalid and a SignUp Object was passed-in, do SignUp flow
                    if (checkErrorResponse(response).getErrorCodeNumber() == GraphQlErrorCode.GUEST_INVALID_GUEST && signUpModel != null)
                    {
                        doMosaicRegister(signUpModel, false);
                    }
                    else
                    {
                        _socialListener.onSocialFailure(getSocialType(), checkErrorResponse(response));
                    }
                }
            }
        });

    }

    /**
     * Process SocialSignUp to Disney One-Id.
     *
     * @param signUpModel SocialSignUpRequestModel
     * @param isValidEmail  True to offer account linking instead when the guest has no One-Id
     */
    void doMosaicRegister(SocialSignUpRequestModel signUpModel, boolean isValidEmail)
    {
        GuestStatusManager guestStatusManager = GuestStatusManager.getInstance(_horizonApp);

        // Offers account linking only when the guest has no One-Id and the caller vouched for the
        // email. Every other combination, including the fallback from doMosaicSignIn, posts
        // socialSignUp.
        if (!guestStatusManager.hasOneId() && isValidEmail)
        {
            if (_socialListener != null)
            {
                _socialListener.onLinkAccount(signUpModel);
            }
        }
        else
        {
            _horizonApp.getHttpClient().socialSignUp(signUpModel, new Response.Listener<SocialGuestModel>()
            {
                @Override
                public void onResponse(SocialGuestModel response)
                {
                    if (_socialListener != null)
                    {
                        _socialListener.onSocialSuccess(response);
                    }
                }
            }, new Response.Listener<HorizonHttpError>()
            {
                @Override
                public void onResponse(HorizonHttpError response)
                {
                    if (_socialListener != null)
                    {
                        _socialListener.onSocialFailure(getSocialType(), checkErrorResponse(response));
                    }
                }
            });
        }
    }

    /**
     * Process Closing of LightBox
     */
    void onCloseLightBox()
    {
        if (_socialListener != null)
        {
            _socialListener.onCancel();
        }
    }

    /**
     * Falls back to a fresh GraphQlError when the HTTP error is null, has no response body, or the
     * body reports no errors. Callers then still get an object whose getErrorCodeNumber they can
     * compare.
     */
    private GraphQlError checkErrorResponse(HorizonHttpError horizonHttpError)
    {
        GraphQlError graphQLError = new GraphQlError();

        if (horizonHttpError != null)
        {
            GraphQlBaseResponseModel errorResponse = horizonHttpError.getErrorResponse();
            if ((errorResponse != null) && errorResponse.hasErrors())
            {
                graphQLError = errorResponse.getError();
            }
        }

        return graphQLError;
    }

    /**
     * Process General Error
     *
     * @param error GraphQlError
     */
    void handleGeneralError(GraphQlError error)
    {
        // The spinner is hidden before the failure is reported, so a listener that shows an error
        // screen does not find the indicator still up.
        hideProgressIndicator();

        if (_socialListener != null)
        {
            _socialListener.onSocialFailure(getSocialType(), error);
        }
    }

    void showProgressIndicator()
    {
        if ((_activity != null) && _activity instanceof AuthActivityBase)
        {
            ((AuthActivityBase)_activity).showProgressIndicator();
        }
    }

    void hideProgressIndicator()
    {
        if ((_activity != null) && _activity instanceof AuthActivityBase)
        {
            ((AuthActivityBase)_activity).hideProgressIndicator();
        }
    }
}
