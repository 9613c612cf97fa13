/*
 * Shared base for the app's fragments. Each instance is registered with NavigationManager from
 * construction until onDestroy. Fonts are applied to every created view, and on resume a
 * subclass's header name is sent to the page-changed listeners. It also holds the module action
 * handler that subclasses hand to the rendering code, and it forwards progress and keyboard calls
 * to a BaseActivity host.
 */
package com.evtetec.disneylife.views.fragments;

import android.os.Bundle;
import android.view.View;

import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.BaseActivity;

import javax.inject.Inject;

import roboguice.fragment.RoboFragment;

public class BaseFragment extends RoboFragment {
    private static final String TAG = "BaseFragment";
    public BaseFragment() {
        // Registration runs in the constructor, before any lifecycle callback, and is paired with
        // fragmentClosed in onDestroy.
        NavigationManager.fragmentOpened(this);
    }

    @Inject
    protected AuthManager _authManager;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        horizonApp.getFontManager().applyFonts(view);
    }

    protected IHandleModuleActions _handleModuleActions;
    protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public void setModuleActionHandler(IHandleModuleActions handleModuleActions) {
        this._handleModuleActions = handleModuleActions;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getHeaderName returns null here, so only subclasses that override it with a non-empty
        // name announce a header on resume.
        if (!StringUtils.isEmpty(getHeaderName())) {
            setHeaderName(getHeaderName());
        }
    }

    protected void setHeaderName(String headerName) {
        // A WebviewFragment always announces an empty header, whatever name is passed in.
        if (this instanceof WebviewFragment) {
            headerName = "";
        }
        NavigationManager.invokePageChangedListeners(this, headerName);
    }

    protected String getHeaderName() {
        return null;
    }

    @SuppressWarnings("unused")
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _handleModuleActions = null;
        NavigationManager.fragmentClosed(this);
    }

    protected int getBackgroundRadius() {
        return RenderingHelper.getBackgroundRadius(getActivity());
    }

    protected int getBackgroundWidth() {
        return RenderingHelper.getBackgroundWidth(getActivity());
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and is not being removed; asynchronous
        // callbacks use this to skip UI work once the fragment has left.
        return isAdded() && !isDetached() && !isRemoving();
    }

    public void hideKeyboard() {
        ( (BaseActivity) getActivity()).hideKeyboard();
    }

    protected void showProgressIndicator() {
        // The instanceof check turns these into no-ops when the host is not a BaseActivity or when
        // getActivity returns null.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressIndicator();
        }
    }

    protected void hideProgressIndicator() {
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgressIndicator();
        }
    }

}
