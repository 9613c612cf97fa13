/*
 * Builds the logged-out welcome screen: an underlined terms link, up to three promotional panels
 * built from localized messages, a sign-in button and a sign-up button that config can hide. The
 * content view is a FrameLayout whose inner layout is re-inflated on configuration change, after
 * which the injected view fields are rebound and setupView fills everything again. Panels are
 * cleared in onPause and rebuilt in onResume, so they exist only while the fragment is resumed.
 * Panel images load through Volley, and each panel's background arrives later in an asynchronous
 * callback. Back presses use a double-press rule: the first press shows a toast, and a second
 * press within three seconds finishes the auth activity.
 */
package com.evtetec.disneylife.views.fragments;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.config.ConfigAvailablePlatformLogins;
import com.evtetec.horizonhttp.datamodel.config.ConfigLoginType;
import com.evtetec.horizonhttp.datamodel.config.LocalizedData;
import com.evtetec.horizonhttp.datamodel.config.LocalizedImage;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class WelcomeFragmentBase extends BaseAuthFragment {
    private final static String TAG = WelcomeFragmentBase.class.getSimpleName();
    /**
     * App-wide singleton that supplies config, analytics and font handling for every method here.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Container for the promotional panels; tryAddViewWithKey appends to it and onPause empties
     * it.
     */
    @InjectView(R.id.welcome_scroll_list) private LinearLayout _scrollList;
    @InjectView(R.id.welcome_scroll) private ScrollView _scrollview;
    @InjectView(R.id.welcome_terms) private TextView _termsButton;
    @InjectView(R.id.welcome_signin) protected HorizonButtonView _signInButton;
    @InjectView(R.id.welcome_signup) protected HorizonButtonView _signUpButton;

    /**
     * Set by the first back press and reset three seconds later; while it is true, the next back
     * press exits.
     */
    private boolean shouldExit;
    /**
     * Read in setupView before any panel is built, because tryAddViewWithKey copies it into each
     * panel's legal text.
     */
    private String legalFooter;

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.HOMEPAGE_LOGGEDOUT;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.HOMEPAGE_LOGGEDOUT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The wrapper stays the fragment's root view, so populateViewForOrientation can swap the
        // inflated content without replacing the root.
        FrameLayout layout = new FrameLayout(getActivity());
        populateViewForOrientation(inflater, layout);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void populateViewForOrientation(LayoutInflater inflater,
            ViewGroup viewGroup) {
        // Removes the previous inflation first; without this a second inflate would stack a
        // duplicate layout inside the wrapper.
        viewGroup.removeAllViewsInLayout();
        inflater.inflate(R.layout.frag_welcome, viewGroup);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        populateViewForOrientation(LayoutInflater.from(getActivity()),
                (ViewGroup) getView());
        // The old views were just removed, so the injected fields must be rebound to the new
        // inflation before setupView touches them.
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);

        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The field is null if injection has not yet happened, which is why it is checked;
        // emptying it here pairs with the rebuild in onResume.
        if (_scrollList != null) {
            _scrollList.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setupView is skipped when the fragment's UI is not active.
        if (!isFragmentUIActive()) {
            return;
        }

        setupView();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    protected void setupView() {
        SpannableString content = new SpannableString(MessageHelper.getLocalizedString(getString(R.string.welcomeTerms)));
        // The underline spans the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        _termsButton.setText(content);

        // Clears any existing panels first, so a setup after a configuration change does not
        // duplicate them.
        _scrollList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        legalFooter = MessageHelper.getLocalizedString("app_first_view_legal");
        // Only the first panel shows the logo. A key with no usable message adds nothing, so
        // between zero and three panels appear.
        tryAddViewWithKey(_scrollList, inflater, "previewmode_splashscreen_one", true);
        tryAddViewWithKey(_scrollList, inflater, "previewmode_splashscreen_two", false);
        tryAddViewWithKey(_scrollList, inflater, "previewmode_splashscreen_three", false);

        _signInButton.setText(MessageHelper.getLocalizedString(getString(R.string.labelLoginWelcome)));
        _signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizonApp.getAnalyticsManager().trackLoginMarketingHome();
                getAuthActivity().showSignIn();
            }
        });

        // The sign-up button is shown only when the config lists the oneIdSignup login type;
        // otherwise it is set to GONE and takes no space.
        if(shouldDisplaySignupButton()) {
            _signUpButton.setText(MessageHelper.getLocalizedString(getString(R.string.buttonSignupTrial)));
            _signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    horizonApp.getAnalyticsManager().trackOneIdSignup();
                    getAuthActivity().showSignUp();
                }
            });
        } else {
            _signUpButton.setVisibility(View.GONE);
        }

        _termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizonApp.getAnalyticsManager().trackTermsOfUse();
                getAuthActivity().navigateToTOS();
            }
        });
    }

    protected boolean shouldDisplaySignupButton() {
        ConfigAvailablePlatformLogins platformLogins = horizonApp.getConfig().getAvailablePlatformLogins();
        // A missing platform-logins config is treated as an empty list, so the loop never runs and
        // the method returns false.
        List<ConfigLoginType>  availLoginTypes = (platformLogins != null ? platformLogins.getLoginType() : new ArrayList<ConfigLoginType>());

        for(int i = 0; i < availLoginTypes.size(); i++) {
            String loginTypeStr = availLoginTypes.get(i).getType();

            // Calling equals on the constant's string means a null type from config simply fails
            // to match.
            if(ConfigLoginType.Type.oneIdSignup.toString().equals(loginTypeStr)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleBackPressed() {
        // A second press while the window is open records the cancel and finishes the auth
        // activity.
        if (shouldExit) {
            horizonApp.getAnalyticsManager().trackCancelCreateAccount();
            getAuthActivity().finish();
        }
        else {
            Toast.makeText(getContext(), MessageHelper.getLocalizedString(getString(R.string.pressBackAgainExit)), Toast.LENGTH_SHORT).show();
            shouldExit = true;
            // The Handler binds to the calling thread's looper, and the runnable closes the exit
            // window after 3000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldExit = false;
                }
            }, 3000);
        }

        // Returns true in both branches, so the fragment always consumes the back press itself.
        return true;
    }

    // ===========================================================
    // Private Methods
    // ===========================================================

    private void tryAddViewWithKey(ViewGroup root, LayoutInflater inflater, String key, boolean addLogo) {

        // A missing message, or one with null or empty data, produces no panel at all.
        LocalizedMessage msg = MessageHelper.getLocalizedMessage(key);
        if (msg == null) {
            return;
        }

        if (msg.getData() == null || msg.getData().size() == 0) {
            return;
        }

        // Inflating with attachToRoot false takes layout params from root without adding the view
        // yet; it is added only after it is fully set up.
        final View groupView = inflater.inflate(R.layout.frag_welcome_item, root, false);

        ImageView logo = (ImageView) groupView.findViewById(R.id.welcome_item_logo);
        NetworkImageView image = (NetworkImageView) groupView.findViewById(R.id.welcome_item_image);
        TextView title = (TextView) groupView.findViewById(R.id.welcome_item_title);
        TextView desc = (TextView) groupView.findViewById(R.id.welcome_item_desc);
        TextView legal = (TextView) groupView.findViewById(R.id.welcome_item_legal);

        logo.setVisibility(addLogo ? View.VISIBLE : View.GONE);

        title.setText(msg.getTitle());

        // The description always uses the first data entry.
        desc.setText(msg.getData().get(0).getText());
        legal.setText(legalFooter);

        Point size = new Point();
        getAuthActivity().getWindowManager().getDefaultDisplay().getSize(size);

        int width = size.x;
        int height = size.y;

        // In landscape the image width becomes the screen height, so 1920x1080 gives 1080. In
        // portrait it becomes 90% of the width, truncated, so 1080x1920 gives 972.
        if(width > height) {
            width = height;
        } else {
            width = (int) ((double)width * 0.9);
        }

        ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

        try {
            LocalizedData localizedData = msg.getData().get(0);
            String localizedImage = localizedData.getImage();
            // The first entry of the images list, when present, overrides the single image field.
            if (localizedData.getImages() != null && localizedData.getImages().size() > 0) {
                localizedImage = localizedData.getImages().get(0).getUrl();
            }
            image.setImageUrl(ImageAPIHelper.resizeImageUrl(localizedImage, width), imageLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final String imageUrl = ImageAPIHelper.resizeImageUrl(msg.getBackground().getUrl(), width);

            // Fetches the panel background asynchronously. Volley may call onResponse once at once
            // and again when loading finishes, and each call replaces the background.
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {

                    // Check if the fragment has become detached. If so don't try to use it
                    if (!isFragmentUIActive()) {
                        return;
                    }

                    try {
                        groupView.setBackground(new BitmapDrawable(getResources(), response.getBitmap()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Logs the failing URL with the error; the panel keeps its default background.
                    Log.e(WelcomeFragmentBase.TAG, imageUrl, error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fonts are applied before the panel is attached, and panels appear in the order they are
        // added.
        horizonApp.getFontManager().applyFonts(groupView);

        root.addView(groupView);
    }

}
