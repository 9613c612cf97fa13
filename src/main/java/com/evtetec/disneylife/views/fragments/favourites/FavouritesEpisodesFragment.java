/*
 * Renders a show's favourited episodes as one browse module through the injected RenderingEngine
 * and leaves the screen when the list becomes empty. The caller supplies the episode list through
 * setShow and the module action handler through setActionHandler before the fragment resumes. On
 * resume, if the UI is active, it registers as a listener with FavouritesOverviewFragment and
 * builds the module views. A deletion callback removes the matching episode by id and re-renders,
 * or clears the views and pops the back stack once none remain. Views are removed on pause and the
 * listener is unregistered on destroy.
 */
package com.evtetec.disneylife.views.fragments.favourites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FavouritesEpisodesFragment extends BaseAnalyticsFragment implements FavouritesListener {

    private static final String TAG = FavouritesEpisodesFragment.class.getSimpleName();

    /**
     * Shares the same ArrayList object the caller gave to setShow, so removals here also change
     * that list.
     */
    ArrayList<BaseItemModel> _episodeItems = new ArrayList<BaseItemModel>();
    private IHandleModuleActions _handleModuleActions;

    @InjectView(R.id.content_module_list)
    private LinearLayout _moduleList;

    @Inject
    private RenderingEngine _renderEngine;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_favourites_episodes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFragmentUIActive()) {
            return;
        }
        // Stays registered through pause until onDestroy, so deletions can arrive while paused;
        // onFavouritesDeleted filters them with isFragmentUIActive.
        FavouritesOverviewFragment.addFavouritesListener(this);
        update();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Views are rebuilt from _episodeItems by update on the next resume.
        _moduleList.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavouritesOverviewFragment.removeFavouritesListener(this);
    }

    @Override
    public void onFavouritesDeleted(String data) {
        if (!isFragmentUIActive()) {
            return;
        }
        Log.d(TAG, "onFavouritesDeleted() ");
        // Removes only the first episode whose id matches; breaking right after the removal ends
        // the for-each loop before its iterator can throw ConcurrentModificationException.
        for (BaseItemModel film : _episodeItems) {
            if (film.getId().equals(data)) {
                _episodeItems.remove(film);
                break;
            }
        }
        if (_episodeItems.size() > 0) {
            HorizonPage horizonPage = new HorizonPage();
            ArrayList<BaseModuleModel> modules = new ArrayList<>();
            // Builds a single Browse module of Show content tagged favorite from the remaining
            // episodes.
            modules.add(RenderingHelper.createBaseModule(_episodeItems, ModuleContentType.Show.getName(), "", ModuleType.Browse.getName(), "favorite"));
            horizonPage.setItems(modules);
            renderPage(horizonPage);
        } else {
            _moduleList.removeAllViews();

            // Pops only when resumed, so a deletion outside the resumed state just clears the
            // views.
            if (isResumed()) {
                Log.d(TAG, "Fragment is visible, isResumed: " + isResumed());
                getFragmentManager().popBackStack();
            }
        }
    }

    private void update() {
        // A null or empty list closes the screen at once instead of rendering an empty page.
        if (_episodeItems == null || _episodeItems.size() == 0) {
            getFragmentManager().popBackStack();
        } else {
            createHorizonPage(_episodeItems);
        }
    }

    private void createHorizonPage(ArrayList<BaseItemModel> items) {
        Log.d(TAG, "createHorizonPage");
        HorizonPage horizonPage = new HorizonPage();
        ArrayList<BaseModuleModel> modules = new ArrayList<>();
        // Repeats the emptiness check from update, so an empty list pops the back stack here too.
        if (_episodeItems.size() > 0) {
            modules.add(RenderingHelper.createBaseModule(_episodeItems, ModuleContentType.Show.getName(), "", ModuleType.Browse.getName(), "favorite"));
            horizonPage.setItems(modules);
            renderPage(horizonPage);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void renderPage(HorizonPage horizonPage) {
        // Clears old module views first so re-rendering after a deletion does not stack duplicate
        // modules.
        _moduleList.removeAllViews();
        // Passes _handleModuleActions, which stays null unless setActionHandler was called.
        List<BaseRenderingModuleView> newModules = _renderEngine.createModulesFromModel(horizonPage.getItems(), _moduleList, null, _handleModuleActions);
        for (BaseRenderingModuleView module : newModules) {
            _moduleList.addView(module);
        }
    }

    public void setShow(BaseItemModel selectedItem, ArrayList<BaseItemModel> items) {
        // Must be set before onResume, otherwise update finds the list empty and pops the back
        // stack.
        _episodeItems = items;
    }

    public void setActionHandler(IHandleModuleActions handleModuleActions) {
        _handleModuleActions = handleModuleActions;
    }

}
