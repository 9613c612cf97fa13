/*
 * Shows the favourited songs of one album as rendered module rows under an album cover and header
 * title. The caller supplies the album and its song list through setAlbum, and optionally a module
 * action handler through setActionHandler, before the fragment resumes. On resume it registers
 * itself with FavouritesOverviewFragment for deletion callbacks and renders the songs. It renders
 * by wrapping the list in a single Songs module inside a HorizonPage, which the rendering engine
 * turns into views. Each deletion removes the matching song and re-renders, and the fragment pops
 * itself off the back stack once no songs remain.
 */
package com.evtetec.disneylife.views.fragments.favourites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.FavouritedContentAdapter;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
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

public class FavouritesSongsFragment extends BaseAnalyticsFragment implements FavouritesListener
{
    /**
     * The fully qualified class name, used both as the log tag and as the fragment name.
     */
    private final static String TAG = FavouritesSongsFragment.class.getName();
    private FavouritedContentAdapter _adapter;
    private BaseItemModel _album;

    @InjectView(R.id.content_module_list)
    private LinearLayout _moduleList;

    @Inject private RenderingEngine _renderEngine;

    private IHandleModuleActions _handleModuleActions;

    @InjectView(R.id.header)
    private View header;

    @InjectView(R.id.albumCover)
    private NetworkImageView albumCover;

    /**
     * setAlbum replaces this with the caller's own list object, so the removals in
     * onFavouritesDeleted change that shared list too.
     */
    ArrayList<BaseItemModel> _songItems = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        return inflater.inflate(R.layout.frag_favourites_songs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration runs before the UI-active check, so it happens on every resume, and onPause
        // balances it on every pause.
        FavouritesOverviewFragment.addFavouritesListener(this);
        // Falls back to the generic favourites title when there is no album or its name is empty.
        if(_album != null && !StringUtils.isEmpty(_album.getName())) {
            setHeaderName(_album.getName());
        } else {
            setHeaderName(getString(R.string.favourites));
        }

        if (!isFragmentUIActive())
        {
            return;
        }

        update();
    }

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        FavouritesOverviewFragment.removeFavouritesListener(this);
    }

    @Override
    public void onFavouritesDeleted(String id)
    {
        // Deletions that arrive while the UI is inactive are ignored, so the list is left
        // unchanged.
        if (!isFragmentUIActive())
        {
            return;
        }

        Log.d(TAG, "onFavouritesDeleted() ");
        //remove from favs
        for (BaseItemModel modelItem : _songItems)
        {
            if (modelItem.getId().equals(id))
            {
                _songItems.remove(modelItem);
                break;
            }
        }

        if(_songItems.size() > 0) {
            HorizonPage page;
            ArrayList<BaseModuleModel> modules;

            BaseModuleModel module;
            modules = new ArrayList<>();
            // Rebuilds the same single Songs module page as createHorizonPage, now from the
            // shortened list.
            module = RenderingHelper.createBaseModule(_songItems, ModuleContentType.Album.getName(), "", ModuleType.Songs.getName(), null);
            modules.add(module);
            page = new HorizonPage();
            page.setItems(modules);

            renderPage(page);

        } else {
            // With nothing left, the rendered rows are cleared and the fragment leaves the back
            // stack.
            _moduleList.removeAllViews();
            getFragmentManager().popBackStack();
        }
    }

    private void update()
    {
        // A null or empty list renders nothing, so the module container keeps whatever it already
        // held.
        if (_songItems != null && _songItems.size() != 0)
        {
            createHorizonPage(_songItems);
        }
    }

    private void createHorizonPage(ArrayList<BaseItemModel> songItemModelArrayList)
    {
        Log.d(TAG, "createHorizonPage");
        HorizonPage page;
        ArrayList<BaseModuleModel> modules;

        page = new HorizonPage();
        modules = new ArrayList<>();
        if(_songItems.size() > 0) {
            modules.add(RenderingHelper.createBaseModule(_songItems, ModuleContentType.Album.getName(), "", ModuleType.Songs.getName(), null));
            page.setItems(modules);
            renderPage(page);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void renderPage(HorizonPage page)
    {
        // Clearing first keeps repeated renders, after each resume or deletion, from stacking
        // duplicate rows.
        _moduleList.removeAllViews();

        // Each module in the page becomes one view, and module actions go to the handler from
        // setActionHandler, which is null if that was never called.
        List<BaseRenderingModuleView> moduleViews = _renderEngine.createModulesFromModel(page.getItems(), _moduleList, null, _handleModuleActions);

        ViewGroup container = _moduleList;

        for (BaseRenderingModuleView moduleView : moduleViews)
        {
            container.addView(moduleView);
        }

        // The cover is resized to COVER_WIDTH and loaded through the app-wide image loader; this
        // reads _album, so setAlbum must have run before any render.
        albumCover.setImageUrl(ImageAPIHelper.resizeImageUrl(_album.getThumbnail(), FavouritesSongsFragment.COVER_WIDTH), HorizonApp.getInstance().getImageLoader());
    }

    private static final int COVER_WIDTH = 512;

    /**
     * Stores both references without copying; call before the fragment resumes so update has songs
     * to render.
     */
    public void setAlbum(BaseItemModel album, ArrayList<BaseItemModel> items)
    {
        _album = album;
        _songItems = items;
    }

    public void setActionHandler(IHandleModuleActions actionHandler) {
        _handleModuleActions = actionHandler;
    }
}
