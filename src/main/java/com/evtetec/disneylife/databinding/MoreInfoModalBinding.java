/*
 * Exposes the views of the more_info_modal layout as typed fields: a scroll view holding content,
 * a title and description, left and right content columns, a character-facts area with a network
 * image, a loading indicator and a close image. Static methods either inflate that layout or wrap
 * an existing view of it. The overloads without a component fetch DataBindingUtil's default
 * component and forward to the Object-typed versions, which cast it and delegate to
 * DataBindingUtil or ViewDataBinding. A subclass fills the fields through the protected
 * constructor, whose parameter order it must follow exactly.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class MoreInfoModalBinding extends ViewDataBinding {

    /**
     * Every field is final and set once in the constructor, and the annotations promise a non-null
     * view after inflate or bind.
     */
    @NonNull
    public final RelativeLayout characterFacts;
    /**
     * Volley's NetworkImageView loads its picture from a URL through an ImageLoader that callers
     * supply.
     */
    @NonNull
    public final NetworkImageView characterFactsImage;
    /**
     * A plain ImageView; nothing here attaches a click handler, so callers must wire up closing.
     */
    @NonNull
    public final ImageView close;
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final HorizonTextView description;
    @NonNull
    public final LinearLayout info;
    @NonNull
    public final LinearLayout leftContent;
    /**
     * Nothing here toggles the progress bar's visibility; callers drive it.
     */
    @NonNull
    public final ProgressBar loading;
    @NonNull
    public final LinearLayout rightContent;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final HorizonTextView title;

    /**
     * Hands the component, root and observable-field count to ViewDataBinding, then stores the
     * eleven views in parameter order, which is alphabetical rather than layout order.
     */
    protected MoreInfoModalBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                   RelativeLayout characterFacts, NetworkImageView characterFactsImage,
                                   ImageView close, LinearLayout content, HorizonTextView description,
                                   LinearLayout info, LinearLayout leftContent, ProgressBar loading,
                                   LinearLayout rightContent, ScrollView scrollView,
                                   HorizonTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.characterFacts = characterFacts;
        this.characterFactsImage = characterFactsImage;
        this.close = close;
        this.content = content;
        this.description = description;
        this.info = info;
        this.leftContent = leftContent;
        this.loading = loading;
        this.rightContent = rightContent;
        this.scrollView = scrollView;
        this.title = title;
    }

    /**
     * With attachToRoot false a non-null root only supplies layout parameters, and with true the
     * inflated view is added to root.
     */
    @NonNull
    public static MoreInfoModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static MoreInfoModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                               boolean attachToRoot, @Nullable Object component) {
        // A non-null component of the wrong type fails the cast with ClassCastException, while
        // null passes through.
        return DataBindingUtil.<MoreInfoModalBinding>inflate(inflater, R.layout.more_info_modal,
                                                                     root, attachToRoot, (DataBindingComponent) component);
    }

    /**
     * The result has no parent and therefore no layout parameters from one.
     */
    @NonNull
    public static MoreInfoModalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static MoreInfoModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument version with a null root and attachToRoot false.
        return DataBindingUtil.<MoreInfoModalBinding>inflate(inflater, R.layout.more_info_modal,
                                                                     null, false, (DataBindingComponent) component);
    }

    /**
     * The view must already be inflated from more_info_modal; the layout id tells the library
     * which binding to create.
     */
    public static MoreInfoModalBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static MoreInfoModalBinding bind(@NonNull View view, @Nullable Object component) {
        // Narrows the ViewDataBinding returned by the inherited helper to this type.
        return (MoreInfoModalBinding)bind((DataBindingComponent) component, view, R.layout.more_info_modal);
    }
}
