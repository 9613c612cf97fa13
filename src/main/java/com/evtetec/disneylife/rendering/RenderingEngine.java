/*
 * Turns server module models into inflated Android views. createModulesFromModel walks a list of
 * models. It sends Multiplane models to the MultiplaneEngine, which places them in a separate
 * RelativeLayout, and hands every other model to createModuleFromModel. That method picks a layout
 * by module type, inflates it, initialises it with this engine and applies app fonts. One inflater
 * and one MultiplaneEngine, both built from the injected Context, serve all calls.
 */
package com.evtetec.disneylife.rendering;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IEpgModuleActions;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingItemView;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView;
import com.evtetec.disneylife.views.controls.rendering.EpgModuleView;
import com.evtetec.disneylife.views.controls.rendering.ProfileAvatarView;
import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.EpgModuleModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Guice keeps one instance per injector, so the inflater and MultiplaneEngine are shared by every
 * caller of that injector.
 */
@Singleton
public class RenderingEngine {
    private static String TAG = RenderingEngine.class.getSimpleName();

    private Context _context;

    /**
     * Application singleton read once when the engine is built; here it is used only for its font
     * manager.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private LayoutInflater _inflater;

    private MultiplaneEngine _multiplaneEngine;

    /**
     * The injected Context feeds both the MultiplaneEngine and the system LayoutInflater used by
     * every create method.
     */
    @Inject
    RenderingEngine(Context context)
    {
        _context = context;
        _multiplaneEngine = new MultiplaneEngine(_context);
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProfileAvatarView createProfileView(ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters and the caller must add
        // the returned view itself.
        ProfileAvatarView profileAvatarView = (ProfileAvatarView) _inflater.inflate(R.layout.frag_profileselect_item, parent, false);
        horizonApp.getFontManager().applyFonts(profileAvatarView);
        return profileAvatarView;
    }

    public void createMultiplaneElements(BaseModuleModel model, RelativeLayout layout, IHandleModuleActions moduleActions) {
        _multiplaneEngine.createMultiplaneElements(model, layout, moduleActions);
    }

    /**
     * Builds views for the non-Multiplane models in order and numbers them from 1. Multiplane
     * models are placed into layout, take no number and add nothing to the result. A null list
     * returns an empty list.
     */
    public List<BaseRenderingModuleView> createModulesFromModel(List<BaseModuleModel> models, ViewGroup container, RelativeLayout layout, IHandleModuleActions templateActions)
    {
        List<BaseRenderingModuleView> rval = new ArrayList<BaseRenderingModuleView>();
        if(models == null) return rval;
        int i = 1;
        BaseRenderingModuleView baseView = null;
        BaseModuleModel model = null;
        for (BaseModuleModel baseModel : models) {
            model = baseModel;
            if (model.getModuleType() == ModuleType.Multiplane) {
                createMultiplaneElements(model, layout, templateActions);
            } else {
                // The position is set before the view is built, so init already sees it. The
                // counter also advances when no view comes back: [Hero, Multiplane, Slider,
                // Unknown, Series] numbers its four non-Multiplane models 1 to 4 and returns three
                // views.
                model.setModulePosition(i);
                baseView = createModuleFromModel(model, container, templateActions);
                if (baseView != null) {
                    rval.add(baseView);
                }
                i++;
            }
        }
        return rval;
    }

    /*
    * Inflates the layout matching the module type and initialises it.
    * Returns null for module types without a layout.
    */
    public BaseRenderingModuleView createModuleFromModel(BaseModuleModel model, ViewGroup parent, IHandleModuleActions templateActions)
    {
        BaseRenderingModuleView rval;
        int id = 0;

        switch (model.getModuleType())
        {
            case Hero: id = R.layout.module_hero; break;
            case HeroFull: id = R.layout.module_hero_full; break;
            case Slider: id = R.layout.module_slider; break;
            case ContentDetail: id = R.layout.module_detail; break;
            case Songs: id = R.layout.module_album; break;
            case CharacterCatalog: id = R.layout.module_character; break;
            case Billboard: id = R.layout.module_billboard; break;
            case GamesRedemption: id = R.layout.module_apps; break;
            case Browse: id = R.layout.module_browse; break;
            case Series: id = R.layout.module_series; break;
            case ResumeActivitySlider: id = R.layout.module_continue_watching; break;
            case AsyncSlider: id = R.layout.module_slider_async; break;
            case EndCard: id = R.layout.module_end_card; break;
            default: return null;
        }
        // The root of each layout must be a BaseRenderingModuleView, or this cast throws
        // ClassCastException.
        rval = (BaseRenderingModuleView)_inflater.inflate(id, parent, false);
        // init runs before fonts are applied, so anything init adds to the view is already present
        // when the font manager walks it.
        rval.init(model, this, templateActions);
        horizonApp.getFontManager().applyFonts(rval);
        return rval;
    }

    /**
     * EPG variant: always inflates module_epg and passes the channel, date label and first-inflate
     * flag through to EpgModuleView.init, in the same inflate, init, fonts order as the generic
     * overload.
     */
    public EpgModuleView createModuleFromModel(ChannelModel channel, EpgModuleModel model, ViewGroup parent, TextView channelDateText, boolean firstInflate, IEpgModuleActions templateActions) {
        EpgModuleView rval;
        rval = (EpgModuleView)_inflater.inflate(R.layout.module_epg, parent, false);
        rval.init(channel, model, this, channelDateText, firstInflate,  templateActions);
        horizonApp.getFontManager().applyFonts(rval);
        return rval;
    }

    /**
     * Unlike module views, tiles get no init call here, so the caller binds their data. The cast
     * to T is unchecked, so a T that does not match the layout root fails with ClassCastException
     * where the result is assigned.
     */
    public <T extends BaseRenderingItemView> T createTileView(@LayoutRes int layoutId, ViewGroup container)
    {
        BaseRenderingItemView rval;
        rval = (BaseRenderingItemView) _inflater.inflate(layoutId, container, false);

        horizonApp.getFontManager().applyFonts(rval);

        return (T) rval;
    }
}
