/*
 * Holds typed references to the views of the frag_social_signup layout, plus the static factories
 * that inflate or attach it. The layout has the sign-in provider buttons, a scrollView, and the
 * login, terms, privacy and cookies text views. Each inflate overload reaches
 * DataBindingUtil.inflate with R.layout.frag_social_signup, and the instance that comes back is a
 * subclass, such as FragSocialSignupBindingImpl, that fills these fields through the protected
 * constructor. Overloads without a component use DataBindingUtil.getDefaultComponent(); the bind
 * overloads wrap an existing tree.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class FragSocialSignupBinding extends ViewDataBinding {

    /**
     * Fields are final and assigned only in the constructor, so each binding refers to the views
     * of the single tree it was built for.
     */
    @NonNull
    public final HorizonTextView and;
    @NonNull
    public final HorizonTextView cookiesPolicy;
    @NonNull
    public final ImageView disneyLogo;
    @NonNull
    public final HorizonTextView disneyTerms;
    @NonNull
    public final RelativeLayout facebookButton;
    @NonNull
    public final HorizonTextView facebookButtonText;
    @NonNull
    public final ImageView facebookImage;
    @NonNull
    public final RelativeLayout googleButton;
    @NonNull
    public final HorizonTextView googleButtonText;
    @NonNull
    public final ImageView googleImage;
    @NonNull
    public final HorizonTextView headerTitleLabel;
    @NonNull
    public final HorizonTextView login;
    @NonNull
    public final RelativeLayout oneIdButton;
    @NonNull
    public final HorizonTextView oneIdButtonText;
    @NonNull
    public final ImageView oneIdImage;
    @NonNull
    public final HorizonTextView privacyNotice;
    @NonNull
    public final HorizonTextView privacyPolicy;
    /**
     * The only ScrollView reference; in the subclass it is slot 1, just below the root.
     */
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final HorizonTextView socialSignInAgreement;

    /**
     * The 19 view parameters come by position in alphabetical order, from and to
     * socialSignInAgreement, and each is stored without a check; swapping two arguments of the
     * same type would compile and bind the wrong views. _localFieldCount is passed to
     * ViewDataBinding as the count of observable fields to watch.
     */
    protected FragSocialSignupBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        HorizonTextView and,
        HorizonTextView cookiesPolicy,
        ImageView disneyLogo,
        HorizonTextView disneyTerms,
        RelativeLayout facebookButton,
        HorizonTextView facebookButtonText,
        ImageView facebookImage,
        RelativeLayout googleButton,
        HorizonTextView googleButtonText,
        ImageView googleImage,
        HorizonTextView headerTitleLabel,
        HorizonTextView login,
        RelativeLayout oneIdButton,
        HorizonTextView oneIdButtonText,
        ImageView oneIdImage,
        HorizonTextView privacyNotice,
        HorizonTextView privacyPolicy,
        ScrollView scrollView,
        HorizonTextView socialSignInAgreement
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.and = and;
        this.cookiesPolicy = cookiesPolicy;
        this.disneyLogo = disneyLogo;
        this.disneyTerms = disneyTerms;
        this.facebookButton = facebookButton;
        this.facebookButtonText = facebookButtonText;
        this.facebookImage = facebookImage;
        this.googleButton = googleButton;
        this.googleButtonText = googleButtonText;
        this.googleImage = googleImage;
        this.headerTitleLabel = headerTitleLabel;
        this.login = login;
        this.oneIdButton = oneIdButton;
        this.oneIdButtonText = oneIdButtonText;
        this.oneIdImage = oneIdImage;
        this.privacyNotice = privacyNotice;
        this.privacyPolicy = privacyPolicy;
        this.scrollView = scrollView;
        this.socialSignInAgreement = socialSignInAgreement;
    }

    @NonNull
    public static FragSocialSignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the new tree to root; false uses root only for layout parameters
        // and leaves the adding to the caller.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragSocialSignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
        // Casting the component means a non-null object of another type throws ClassCastException;
        // null is let through.
        return (FragSocialSignupBinding)DataBindingUtil.inflate(inflater, R.layout.frag_social_signup, root, attachToRoot, (DataBindingComponent) _bindingComponent);
    }

    @NonNull
    public static FragSocialSignupBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToRoot false, so the tree is returned unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragSocialSignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object _bindingComponent) {
        // Inflates with no parent, so the root's layout_ attributes have no container to resolve
        // against.
        return (FragSocialSignupBinding)DataBindingUtil.inflate(inflater, R.layout.frag_social_signup, null, false, (DataBindingComponent) _bindingComponent);
    }

    public static FragSocialSignupBinding bind(@NonNull View view) {
        // Attaches to a view tree that is already inflated instead of creating one; the view is
        // expected to be the frag_social_signup root.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragSocialSignupBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
        // The protected static bind in ViewDataBinding picks the binding class by layout id; its
        // result is cast here.
        return (FragSocialSignupBinding)bind((DataBindingComponent) _bindingComponent, view, R.layout.frag_social_signup);
    }

}
