/*
 * Lets the user pick an avatar from a grid of characters loaded from the "/avatar-selector" page.
 * Once the view exists it requests that page and gathers every CharacterItemModel from all of its
 * modules into an AvatarAdapter. A tap notifies the registered SelectedAvatarListeners in order,
 * records the change with analytics, and pops the fragment off the back stack. Failures are
 * handled by host activity: inside AuthActivity the user is shown the unexpected-error flow and
 * signed out, and anywhere else a dialog shows the error message through MainActivity.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.AvatarAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AvatarSelectFragment extends BaseAuthFragment
{
    private AvatarAdapter _adapter;

    @Inject
    private RenderingEngine _renderingEngine;

    @InjectView(R.id.avatarselect_list)
    private GridView _avatarList;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private final static String TAG = "AvatarSelectFragment";

    /**
     * Listeners are notified in registration order, and duplicates are allowed, so a listener
     * added twice is called twice.
     */
    public ArrayList<SelectedAvatarListener> avatarListeners = new ArrayList<SelectedAvatarListener>();

    public interface SelectedAvatarListener {

        public void onSelectAvatar(CharacterItemModel character);
    }

    public void addSelectedAvatarListener(SelectedAvatarListener entry) {
        avatarListeners.add(entry);
    }

    public void removeSelectedAvatarListener(SelectedAvatarListener entry) {
        // ArrayList.remove drops only the first matching entry, so one copy of a listener
        // registered twice remains.
        avatarListeners.remove(entry);
    }

    public void triggerSelectedAvatarListeners(CharacterItemModel character) {

        // iterate over a copy so null listeners can be removed while looping
        for (SelectedAvatarListener entry : new ArrayList<SelectedAvatarListener>(avatarListeners)) {
            if (entry != null) {
                entry.onSelectAvatar(character);
            } else {
                // Removal from the live list while looping over the copy; this is also how null
                // entries get dropped.
                removeSelectedAvatarListener(entry);
                Log.d("Error", "Null reference listener found in avatarListeners");
            }
        }
    }

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    @Override
    protected String getAnalyticsPageName()
    {
        return CTOPageNames.CHANGE_PICTURE;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.CHANGE_PICTURE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_avatarselect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Response.Listener<HorizonPage> success = new Response.Listener<HorizonPage>()
        {
            @Override
            public void onResponse(HorizonPage response)
            {
                // A response can arrive after the fragment has left the screen; returning then
                // avoids touching the grid.
                if (!isFragmentUIActive())
                {
                    return;
                }

                setupAdapter(response.getItems());
            }
        };

        Response.Listener<HorizonHttpError> error = new Response.Listener<HorizonHttpError>()
        {
            @Override
            public void onResponse(HorizonHttpError response)
            {
                // With no activity attached there is nothing to report to, and both branches below
                // need the activity.
                if (getActivity() == null)
                {
                    return;
                }

                // The host check comes first: in AuthActivity any error signs out, even one
                // without an error object, while elsewhere a dialog appears only when getError is
                // non-null and other errors pass silently.
                if (isInAuthActivity())
                {
                    getAuthActivity().showUnexpectedErrorAndSignout();
                }
                else if (response.getError() != null)
                {
                    MainActivity.getInstance().showDialog(getString(R.string.genericError), response.getError().getMessage(), android.R.drawable.ic_dialog_alert);
                }
            }
        };
        // The request is issued on every view creation, so returning to this screen fetches the
        // avatars again.
        horizonApp.getHttpClient().getPage(null, "/avatar-selector", success, error);

        // Clicks before the first successful response find _adapter unset, so the grid is only
        // usable once setupAdapter has run.
        _avatarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> avatarAdapter, View view, int position, long id) {
                // position indexes the filtered character list built in setupAdapter, not the raw
                // module items.
                CharacterItemModel character = _adapter.getItem(position);
                triggerSelectedAvatarListeners(character);
                horizonApp.getAnalyticsManager().trackProfileAvatarChange(character.getId(), character.getName());
                // Popping happens after listeners and analytics have seen the chosen character.
                getFragmentManager().popBackStack();
            }
        });
    }

    private boolean isInAuthActivity()
    {
        // This is an exact class comparison, so an instance of a subclass of AuthActivity does not
        // count as the auth flow.
        return getActivity().getClass() == AuthActivity.class;
    }

    /**
     * Flattens all modules in order, keeping only characters; e.g. modules [[A, X], [B]], where X
     * is not a character, give [A, B], so a grid position of 1 means B.
     */
    private void setupAdapter(List<BaseModuleModel> modules) {
        List<CharacterItemModel> characters = new ArrayList<>();

        for (BaseModuleModel module : modules)
        {
            for(BaseItemModel item : module.getItems())
            {
                if (item instanceof CharacterItemModel)
                {
                    characters.add((CharacterItemModel) item);
                }
            }
        }

        // Each response replaces the adapter, and the click listener reads _adapter at click time,
        // so taps always index the latest list.
        _adapter = new AvatarAdapter(characters, _renderingEngine);
        _avatarList.setAdapter(_adapter);
    }
}
