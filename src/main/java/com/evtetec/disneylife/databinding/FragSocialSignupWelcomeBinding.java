/*
 * Holds typed references to the views of the frag_social_signup_welcome layout: an email Input
 * with its containers, billing method labels, a marketing AppCompatCheckBox, and a continue
 * Button. Static inflate overloads hand R.layout.frag_social_signup_welcome to
 * DataBindingUtil.inflate, which returns a subclass instance such as
 * FragSocialSignupWelcomeBindingImpl, and that subclass sets these fields through the protected
 * constructor. The bind overloads attach to a tree that already exists. Overloads without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.views.controls.Input;

public abstract class FragSocialSignupWelcomeBinding extends ViewDataBinding {

    /**
     * Each field is final and set once, so a binding keeps pointing at the views of the tree it
     * was made from; reading the email or checkbox state goes through these references.
     */
    @NonNull
    public final HorizonTextView billingMethodText;
    @NonNull
    public final HorizonTextView billingMethodTitle;
    @NonNull
    public final RelativeLayout checkboxContainer;
    @NonNull
    public final Button continueButton;
    @NonNull
    public final LinearLayout emailContainer;
    @NonNull
    public final LinearLayout emailContainerBackground;
    @NonNull
    public final HorizonTextView headerTitleLabel;
    @NonNull
    public final AppCompatCheckBox marketingCheckbox;
    @NonNull
    public final ImageView memberEditRightIcon;
    @NonNull
    public final Input socialSignUpEmailEditText;
    @NonNull
    public final HorizonTextView socialSignUpType;
    @NonNull
    public final ImageView welcomeImage;
    @NonNull
    public final HorizonTextView welcomeInfo;

    /**
     * Thirteen views are passed by position, alphabetically from billingMethodText to welcomeInfo,
     * and stored unchecked, so the subclass must line each one up with its parameter.
     * _localFieldCount tells ViewDataBinding how many observable fields to track.
     */
    protected FragSocialSignupWelcomeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        HorizonTextView billingMethodText,
        HorizonTextView billingMethodTitle,
        RelativeLayout checkboxContainer,
        Button continueButton,
        LinearLayout emailContainer,
        LinearLayout emailContainerBackground,
        HorizonTextView headerTitleLabel,
        AppCompatCheckBox marketingCheckbox,
        ImageView memberEditRightIcon,
        Input socialSignUpEmailEditText,
        HorizonTextView socialSignUpType,
        ImageView welcomeImage,
        HorizonTextView welcomeInfo
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.billingMethodText = billingMethodText;
        this.billingMethodTitle = billingMethodTitle;
        this.checkboxContainer = checkboxContainer;
        this.continueButton = continueButton;
        this.emailContainer = emailContainer;
        this.emailContainerBackground = emailContainerBackground;
        this.headerTitleLabel = headerTitleLabel;
        this.marketingCheckbox = marketingCheckbox;
        this.memberEditRightIcon = memberEditRightIcon;
        this.socialSignUpEmailEditText = socialSignUpEmailEditText;
        this.socialSignUpType = socialSignUpType;
        this.welcomeImage = welcomeImage;
        this.welcomeInfo = welcomeInfo;
    }

    @NonNull
    public static FragSocialSignupWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the tree joins root; with false, root only shapes the layout
        // parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragSocialSignupWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
        // The Object component is cast, so a non-null value of another type throws
        // ClassCastException, while null passes.
        return (FragSocialSignupWelcomeBinding)DataBindingUtil.inflate(inflater, R.layout.frag_social_signup_welcome, root, attachToRoot, (DataBindingComponent) _bindingComponent);
    }

    @NonNull
    public static FragSocialSignupWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned tree is detached and its root's layout_ attributes
        // have no container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragSocialSignupWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object _bindingComponent) {
        return (FragSocialSignupWelcomeBinding)DataBindingUtil.inflate(inflater, R.layout.frag_social_signup_welcome, null, false, (DataBindingComponent) _bindingComponent);
    }

    public static FragSocialSignupWelcomeBinding bind(@NonNull View view) {
        // Binds a tree that was already inflated instead of making one; the view is expected to be
        // that layout's root.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragSocialSignupWelcomeBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
        // Uses ViewDataBinding's protected static bind, which selects the binding class by layout
        // id, then casts the result.
        return (FragSocialSignupWelcomeBinding)bind((DataBindingComponent) _bindingComponent, view, R.layout.frag_social_signup_welcome);
    }

}
