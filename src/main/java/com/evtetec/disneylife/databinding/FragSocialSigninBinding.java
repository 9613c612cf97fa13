/*
 * Holds typed references to the views of the frag_social_signin layout, plus the static entry
 * points that create or attach a binding for it. Each inflate overload ends in
 * DataBindingUtil.inflate with R.layout.frag_social_signin. That call builds the view tree and
 * returns a concrete subclass such as FragSocialSigninBindingImpl, whose constructor fills the
 * fields here through the protected constructor. The bind overloads wrap a view tree that already
 * exists instead of inflating a new one. Overloads without a component argument read
 * DataBindingUtil.getDefaultComponent() at call time.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class FragSocialSigninBinding extends ViewDataBinding {

    /**
     * Every view field is final and set once by the constructor, so a binding always points at the
     * views of the one tree it was built for; inflating again yields a new binding with new
     * references.
     */
    @NonNull
    public final ImageView disneyLogo;
    @NonNull
    public final RelativeLayout facebookButton;
    @NonNull
    public final HorizonTextView facebookButtonText;
    @NonNull
    public final ImageView facebookImage;
    @NonNull
    public final ImageView globeLogo;
    @NonNull
    public final LinearLayout globeSupportedLogin;
    @NonNull
    public final HorizonTextView globeSupportedLoginLabel;
    @NonNull
    public final RelativeLayout googleButton;
    @NonNull
    public final HorizonTextView googleButtonText;
    @NonNull
    public final ImageView googleImage;
    @NonNull
    public final HorizonTextView headerTitleLabel;
    @NonNull
    public final RelativeLayout oneIdButton;
    @NonNull
    public final HorizonTextView oneIdButtonText;
    @NonNull
    public final ImageView oneIdImage;
    @NonNull
    public final HorizonTextView socialSignInAgreement;

    /**
     * Views arrive by position in alphabetical field order, and each is stored without a check, so
     * a subclass must pass every view in its matching slot. _localFieldCount goes to
     * ViewDataBinding as the number of observable fields to track; the subclass shown passes 0.
     */
    protected FragSocialSigninBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        ImageView disneyLogo,
        RelativeLayout facebookButton,
        HorizonTextView facebookButtonText,
        ImageView facebookImage,
        ImageView globeLogo,
        LinearLayout globeSupportedLogin,
        HorizonTextView globeSupportedLoginLabel,
        RelativeLayout googleButton,
        HorizonTextView googleButtonText,
        ImageView googleImage,
        HorizonTextView headerTitleLabel,
        RelativeLayout oneIdButton,
        HorizonTextView oneIdButtonText,
        ImageView oneIdImage,
        HorizonTextView socialSignInAgreement
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.disneyLogo = disneyLogo;
        this.facebookButton = facebookButton;
        this.facebookButtonText = facebookButtonText;
        this.facebookImage = facebookImage;
        this.globeLogo = globeLogo;
        this.globeSupportedLogin = globeSupportedLogin;
        this.globeSupportedLoginLabel = globeSupportedLoginLabel;
        this.googleButton = googleButton;
        this.googleButtonText = googleButtonText;
        this.googleImage = googleImage;
        this.headerTitleLabel = headerTitleLabel;
        this.oneIdButton = oneIdButton;
        this.oneIdButtonText = oneIdButtonText;
        this.oneIdImage = oneIdImage;
        this.socialSignInAgreement = socialSignInAgreement;
    }

    @NonNull
    public static FragSocialSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated tree is added to root; with false, root only
        // supplies layout parameters, and the caller adds the view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragSocialSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
        // The component is cast, so a non-null argument that is not a DataBindingComponent throws
        // ClassCastException here, while null passes through the cast.
        return (FragSocialSigninBinding)DataBindingUtil.inflate(inflater, R.layout.frag_social_signin, root, attachToRoot, (DataBindingComponent) _bindingComponent);
    }

    @NonNull
    public static FragSocialSigninBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the root's layout_ attributes get no container to resolve
        // against and the tree is left unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragSocialSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object _bindingComponent) {
        return (FragSocialSigninBinding)DataBindingUtil.inflate(inflater, R.layout.frag_social_signin, null, false, (DataBindingComponent) _bindingComponent);
    }

    public static FragSocialSigninBinding bind(@NonNull View view) {
        // The view is expected to be the root of an already inflated frag_social_signin tree; no
        // new views are created.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragSocialSigninBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
        // ViewDataBinding's protected static bind picks the binding class from the layout id, and
        // the result is cast to this type.
        return (FragSocialSigninBinding)bind((DataBindingComponent) _bindingComponent, view, R.layout.frag_social_signin);
    }

}
