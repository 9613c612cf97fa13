/*
 * Listener for social sign-in outcomes: a link-account request carrying a sign-up model, success
 * with a social guest, failure with the social type and GraphQL error, or cancellation.
 */
package com.evtetec.disneylife.interfaces;

import com.evtetec.disneylife.managers.SocialManager;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;

public interface ISocialListener {
    void onLinkAccount(SocialSignUpRequestModel model);
    void onSocialSuccess(SocialGuestModel guest);
    void onSocialFailure(SocialManager.SocialType socialType, GraphQlError error);
    void onCancel();
}
