/*
 * Exposes the side_menu layout's views as typed fields: a background image, a profile area with
 * avatar images and a display name, a card-info image, a profiles-return image, and a scrollable
 * list of menu buttons with message and download counters and a divider. Static methods inflate
 * the layout or wrap an existing view of it. The overloads without a component fetch
 * DataBindingUtil's default component and forward to the Object-typed versions. Those versions
 * cast the component and delegate to DataBindingUtil or ViewDataBinding. A subclass supplies all
 * 22 views through the protected constructor.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.views.controls.DownloadCounter;
import com.evtetec.disneylife.views.controls.MessageCounter;
import com.evtetec.disneylife.views.controls.SideMenuButton;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;

public abstract class SideMenuBinding extends ViewDataBinding {

    /**
     * Each field is final, set once in the constructor and annotated non-null, so callers use them
     * directly after inflate or bind.
     */
    @NonNull
    public final NetworkImageView cardInfo;
    /**
     * The FrameLayout that holds cardInfo; it keeps a separate field, so the container and its
     * image can be reached independently.
     */
    @NonNull
    public final FrameLayout cardInfoContainer;
    /**
     * DownloadCounter is a custom control whose behaviour is defined elsewhere; this binding only
     * stores the instance.
     */
    @NonNull
    public final DownloadCounter downloadCounter;
    /**
     * Every menu entry shares the SideMenuButton type, so the seven buttons differ only by the
     * field through which callers reach them.
     */
    @NonNull
    public final SideMenuButton downloadsButton;
    @NonNull
    public final SideMenuButton favouritesButton;
    @NonNull
    public final SideMenuButton helpButton;
    @NonNull
    public final SideMenuButton homeButton;
    /**
     * The id table places this counter right after the messages button, in the same way that
     * downloadCounter follows downloadsButton.
     */
    @NonNull
    public final MessageCounter messageCounter;
    @NonNull
    public final SideMenuButton messagesButton;
    @NonNull
    public final SideMenuButton myProfileButton;
    @NonNull
    public final SideMenuButton parentalControlsButton;
    /**
     * The avatar and its background share one image-view type but are separate views, each loaded
     * on its own.
     */
    @NonNull
    public final RoundedCornerNetworkImageView profileAvatar;
    @NonNull
    public final RoundedCornerNetworkImageView profileAvatarBackground;
    /**
     * A RelativeLayout, so the avatar images it groups can be positioned relative to each other.
     */
    @NonNull
    public final RelativeLayout profileAvatarContent;
    @NonNull
    public final HorizonTextView profileDisplayName;
    /**
     * A Volley NetworkImageView wrapped by profilesReturnContainer, mirroring the cardInfo and
     * cardInfoContainer pair.
     */
    @NonNull
    public final NetworkImageView profilesReturn;
    @NonNull
    public final FrameLayout profilesReturnContainer;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final SideMenuButton settingsButton;
    /**
     * Also a NetworkImageView, so the menu background is fetched by URL like the other network
     * images.
     */
    @NonNull
    public final NetworkImageView sideMenuBackground;
    @NonNull
    public final ImageView sideMenuDivider;
    /**
     * The LinearLayout that the id table places right after scrollView and before the buttons.
     */
    @NonNull
    public final LinearLayout sideMenuList;

    /**
     * Hands the component, root and observable-field count to ViewDataBinding, then stores the 22
     * views; parameters run in alphabetical order, not layout order, and a subclass must pass
     * views in exactly this order.
     */
    protected SideMenuBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                              NetworkImageView cardInfo, FrameLayout cardInfoContainer,
                              DownloadCounter downloadCounter, SideMenuButton downloadsButton,
                              SideMenuButton favouritesButton, SideMenuButton helpButton,
                              SideMenuButton homeButton, MessageCounter messageCounter,
                              SideMenuButton messagesButton, SideMenuButton myProfileButton,
                              SideMenuButton parentalControlsButton,
                              RoundedCornerNetworkImageView profileAvatar,
                              RoundedCornerNetworkImageView profileAvatarBackground,
                              RelativeLayout profileAvatarContent, HorizonTextView profileDisplayName,
                              NetworkImageView profilesReturn, FrameLayout profilesReturnContainer,
                              ScrollView scrollView, SideMenuButton settingsButton,
                              NetworkImageView sideMenuBackground, ImageView sideMenuDivider,
                              LinearLayout sideMenuList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardInfo = cardInfo;
        this.cardInfoContainer = cardInfoContainer;
        this.downloadCounter = downloadCounter;
        this.downloadsButton = downloadsButton;
        this.favouritesButton = favouritesButton;
        this.helpButton = helpButton;
        this.homeButton = homeButton;
        this.messageCounter = messageCounter;
        this.messagesButton = messagesButton;
        this.myProfileButton = myProfileButton;
        this.parentalControlsButton = parentalControlsButton;
        this.profileAvatar = profileAvatar;
        this.profileAvatarBackground = profileAvatarBackground;
        this.profileAvatarContent = profileAvatarContent;
        this.profileDisplayName = profileDisplayName;
        this.profilesReturn = profilesReturn;
        this.profilesReturnContainer = profilesReturnContainer;
        this.scrollView = scrollView;
        this.settingsButton = settingsButton;
        this.sideMenuBackground = sideMenuBackground;
        this.sideMenuDivider = sideMenuDivider;
        this.sideMenuList = sideMenuList;
    }

    /**
     * With attachToRoot false a non-null root only lends layout parameters, and with true the
     * inflated menu is added to root.
     */
    @NonNull
    public static SideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static SideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                          boolean attachToRoot, @Nullable Object component) {
        // A non-null component that is not a DataBindingComponent fails the cast with
        // ClassCastException, while null passes through.
        return DataBindingUtil.<SideMenuBinding>inflate(inflater, R.layout.side_menu, root,
                                                                attachToRoot, (DataBindingComponent) component);
    }

    /**
     * Inflates detached, with no parent supplying layout parameters.
     */
    @NonNull
    public static SideMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static SideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Equivalent to the four-argument version with a null root and attachToRoot false.
        return DataBindingUtil.<SideMenuBinding>inflate(inflater, R.layout.side_menu, null, false,
                                                                (DataBindingComponent) component);
    }

    /**
     * Wraps a view already inflated from side_menu; the layout id tells the library which binding
     * to create.
     */
    public static SideMenuBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static SideMenuBinding bind(@NonNull View view, @Nullable Object component) {
        // Narrows the inherited helper's ViewDataBinding result to this type.
        return (SideMenuBinding)bind((DataBindingComponent) component, view, R.layout.side_menu);
    }
}
