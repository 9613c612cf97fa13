package com.evtetec.disneylife.rendering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.controls.images.MultiplaneImageView;
import com.evtetec.disneylife.views.controls.rendering.HorizonParticleSystem;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.multiplane.AnimationItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ColorLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ContentLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ImageLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.MultiplaneItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ParticleLayerItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws the layers of a multiplane module into the layout behind a content page, back to front by
 * z. Image layers move and fade with the page's scroll; colour and gradient layers stay put;
 * particle layers emit their named effect; the content layer is handed to the module actions.
 * Layers for another size class or a newer engine version, and video and audio layers, are skipped.
 */
public class MultiplaneEngine {

    private Context _context;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public MultiplaneEngine(Context context) {
        _context = context;
    }

    public void createMultiplaneElements(BaseModuleModel model, RelativeLayout layout, IHandleModuleActions moduleActions) {
        if (model == null || model.getItems() == null || layout == null) {
            return;
        }

        for (BaseItemModel item : model.getItems()) {
            if (!(item instanceof MultiplaneItemModel) || ((MultiplaneItemModel) item).getLayers() == null) {
                continue;
            }

            List<LayerItemModel> layers = new ArrayList<>(((MultiplaneItemModel) item).getLayers());
            layers.removeAll(Collections.singleton(null));
            // Later views draw on top, so the lowest z is added first.
            Collections.sort(layers, new Comparator<LayerItemModel>() {
                @Override
                public int compare(LayerItemModel a, LayerItemModel b) {
                    return Integer.compare(a.getZ(), b.getZ());
                }
            });

            for (LayerItemModel layer : layers) {
                if (!RenderingHelper.isInClass(layer.getSizeClass())
                        || layer.getMinimumVersion() > horizonApp.getBuildConfigMultiplaneEngineVersion()) {
                    continue;
                }

                switch (layer.getLayerType()) {
                    case Content:
                        if (moduleActions != null) {
                            moduleActions.setContentLayer((ContentLayerItemModel) layer);
                        }
                        break;
                    case Image:
                        layout.addView(createImageLayer((ImageLayerItemModel) layer));
                        break;
                    case Color:
                    case Gradient:
                        layout.addView(createColorLayer((ColorLayerItemModel) layer));
                        break;
                    case Particle:
                        // The layer's id names the effect in the particle config.
                        new HorizonParticleSystem(_context, layout, ((ParticleLayerItemModel) layer).getID());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private View createImageLayer(ImageLayerItemModel layer) {
        // A layer without a position sits on its anchors.
        if (layer.x == null) layer.x = (float) layer.getxAnchor();
        if (layer.y == null) layer.y = (float) layer.getyAnchor();

        MultiplaneImageView view = new MultiplaneImageView(_context, layer);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setAdjustViewBounds(true);
        view.setLayoutParams(createLayoutParams(layer));
        view.setAnchors(layer.getxAnchor(), layer.getyAnchor());
        placeLayer(view, layer);

        if (layer.getAnimations() != null && !layer.getAnimations().isEmpty() && layer.getAnimations().get(0) != null) {
            AnimationItemModel animation = layer.getAnimations().get(0);
            view.setAnimationModel(animation);
            view.setScrollMovement(animation.x != layer.x, animation.y != layer.y);
            // A layer that fades starts hidden and reaches the animation's alpha at the page's end.
            if (animation.alpha != null) {
                view.setInitialAnimation(0.f);
            }
        }

        int width = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : getScreenWidth();
        view.setImageUrl(ImageAPIHelper.resizeImageUrl(layer.getImageUrl(), width), horizonApp.getImageLoader());
        return view;
    }

    private View createColorLayer(ColorLayerItemModel layer) {
        View view = new View(_context);
        List<String> colors = layer.getColors();
        if (colors != null && colors.size() > 1) {
            int[] values = new int[colors.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = Color.parseColor(colors.get(i));
            }
            view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, values));
        } else if (colors != null && colors.size() == 1) {
            view.setBackground(new ColorDrawable(Color.parseColor(colors.get(0))));
        }
        view.setLayoutParams(createLayoutParams(layer));
        placeLayer(view, layer);
        return view;
    }

    /**
     * Sizes up to 10 are fractions of the screen, larger ones pixels; 0 fills the screen for a
     * colour layer and keeps the image's aspect for an image layer.
     */
    private RelativeLayout.LayoutParams createLayoutParams(LayerItemModel layer) {
        boolean image = layer instanceof ImageLayerItemModel;
        int width = toPixels(layer.getWidth(), getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        int height = toPixels(layer.getHeight(), getScreenHeight(),
                image ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(layer.getxAnchor() >= 1 ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(layer.getyAnchor() >= 1 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    /**
     * Moves the layer from its anchored edge to its position, a fraction of the screen (or pixels
     * beyond 10), as MultiplaneImageView does while scrolling.
     */
    private void placeLayer(View view, LayerItemModel layer) {
        if (layer.x != null) {
            float x = Math.abs(layer.x) > 10 ? layer.x / getScreenWidth() : layer.x;
            view.setTranslationX((x - layer.getxAnchor()) * getScreenWidth());
        }
        if (layer.y != null) {
            float y = Math.abs(layer.y) > 10 ? layer.y / getScreenHeight() : layer.y;
            view.setTranslationY((y - layer.getyAnchor()) * getScreenHeight());
        }
    }

    private static int toPixels(float size, int screenSize, int whenZero) {
        if (size <= 0) return whenZero;
        return size > 10 ? Math.round(size) : Math.round(size * screenSize);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
