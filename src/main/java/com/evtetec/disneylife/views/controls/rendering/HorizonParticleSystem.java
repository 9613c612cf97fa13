/*
 * Builds particle-effect views from a server-supplied particle config that is held in one static
 * map and shared by every instance. The constructor reads the display size and density, then calls
 * initialize, which either builds the effect straight away or first starts the config download.
 * When the download succeeds, the callback replaces the shared map and calls initialize again on
 * the waiting instance, which then builds the effect. addParticles reads only the first layer of
 * the named effect and makes one ParticleSystem per cell. Each system is started, kept in
 * particleSystems and, when a parent view was given, added to it.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Base64;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.ParticleSystem;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.utils.Vectors.Vector2;
import com.evtetec.horizonhttp.datamodel.config.ParticleConfig;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizonParticleSystem {

    static final int MAX_PARTICLES = 50;
    static final int MS_IN_S = 1000;
    static final float SPIN_MULTIPLIER = 45;
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Shared across all instances and filled by the first successful config download; empty until
     * then, which is how initializeConfig tells that a download is still needed.
     */
    static HashMap<String, ParticleConfig.ParticleEffect> configParticleEffects = new HashMap<String, ParticleConfig.ParticleEffect>();
    ArrayList<ParticleSystem> particleSystems = new ArrayList<>();
    ViewGroup parentView;
    Context context;

    String particleEffectName;

    int screenWidth, screenHeight;
    int screenDensity;

    public HorizonParticleSystem(Context context, ViewGroup parentView, String name) {
        this.parentView = parentView;
        this.context = context;
        particleEffectName = name;

        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        // Density is rounded up to a whole number, so 1.5 becomes 2 and 2.625 becomes 3; every
        // velocity and scale below is multiplied by this integer.
        screenDensity = (int) Math.ceil(context.getResources().getDisplayMetrics().density);

        initialize(particleEffectName);
    }

    public void initialize(String particleEffectName) {
        this.particleEffectName = particleEffectName;

        if (!initializeConfig(this)) {
            addParticles(configParticleEffects.get(particleEffectName));
        }
    }

    /**
     * Lets callers start the config download before any system exists; no instance is rebuilt when
     * the response arrives.
     */
    public static void initializeConfig() {
        initializeConfig(null);
    }

    public ArrayList<ParticleSystem> getParticleSystems() {
        return particleSystems;
    }

    private void addParticles(ParticleConfig.ParticleEffect particleEffect) {
        // A missing effect name, an effect with no layers or a first layer with no cells yields no
        // particle systems, and no error is raised.
        if (particleEffect == null) return;

        if (particleEffect.layers == null || particleEffect.layers.length == 0) {
            return;
        }
        if (particleEffect.layers[0].particleCells == null) {
            return;
        }

        // Test version number
        if(particleEffect.layers[0].minimumVersion > horizonApp.getBuildConfigMultiplaneEngineVersion()){
            return ;
        }

        // Only the first layer is used; each of its cells becomes its own ParticleSystem.
        for (ParticleConfig.ParticleCell cell : particleEffect.layers[0].particleCells) {
            createParticleSystem(particleEffect.layers[0], cell);
        }
    }

    private ParticleSystem createParticleSystem(ParticleConfig.ParticleLayer layer, ParticleConfig.ParticleCell cell) {
        Bitmap particleBitmap = createBitmapFromBase64(cell.imageData);
        int systemShape = getShape(layer);
        // The lifetime is converted from seconds to milliseconds before the cast: 2.7
        // s becomes 2700 ms.
        int cellLifeTime = (int) (cell.lifetime * MS_IN_S);
        Vector2 position = getPosition(layer);
        // The direction comes from the acceleration components rather than from a separate angle.
        // With an acceleration of (0, 3), the direction is (0, 1).
        Vector2 direction = new Vector2(cell.xAcceleration, cell.yAcceleration).normalize();
        // The configured velocity is spread by half its range on each side and scaled by density.
        // With direction (0, 1), velocity 20, range 10 and density 2, y runs from (20-5)*2=30 to
        // (20+5)*2=50 and x from -10 to 10.
        Vector2 minimumVelocity = new Vector2((direction.x * cell.velocity - cell.velocityRange / 2) * screenDensity,
                (direction.y * cell.velocity - cell.velocityRange / 2) * screenDensity);
        Vector2 maximumVelocity = new Vector2((direction.x * cell.velocity + cell.velocityRange / 2) * screenDensity,
                (direction.y * cell.velocity + cell.velocityRange / 2) * screenDensity);
        // The acceleration bounds are widened by the full velocityRange, not by half of it, and
        // they are not multiplied by density.
        Vector2 minimumAcceleration = new Vector2(cell.xAcceleration - cell.velocityRange,
                cell.yAcceleration - cell.velocityRange);
        Vector2 maximumAcceleration = new Vector2(cell.xAcceleration + cell.velocityRange,
                cell.yAcceleration + cell.velocityRange);
        // Alpha is converted from 0..1 to 0..255 and clamped. With alpha 0.8 and range 0.4, the
        // bounds are 0.6*255=153 and 1.0*255=255.
        int minimumAlpha = Utils.clamp((int) ((cell.alpha - cell.alphaRange / 2) * 255), 0, 255);
        int maximumAlpha = Utils.clamp((int) ((cell.alpha + cell.alphaRange / 2) * 255), 0, 255);
        float minimumScale = (cell.scale - cell.scaleRange / 2) * screenDensity;
        float maximumScale = (cell.scale + cell.scaleRange / 2) * screenDensity;
        // Spin is multiplied by 45, so spin 1 with spinRange 2 gives a rotation range from 0 to
        // 90.
        float minimumRotation = (cell.spin - cell.spinRange / 2) * SPIN_MULTIPLIER;
        float maximumRotation = (cell.spin + cell.spinRange / 2) * SPIN_MULTIPLIER;

        // Color.parseColor throws IllegalArgumentException when cell.color is not a recognised
        // color string. The particle cap scales the limit of 50 by the image-API width factor,
        // truncated to an int.
        ParticleSystem particleSystem = new ParticleSystem(context)
                //How long it takes for particles to become alive and die
                .setLifetime(1000000, cellLifeTime, cellLifeTime)
                        //Configure how particles are created
                .setEmission(cell.birthRate, cell.birthRate, (int) (RenderingHelper.getImageApiWidthMod() * MAX_PARTICLES), true, shouldBeRandomDirection())
                        //Size of system and shape
                .setSystemDimensions(systemShape, layer.width, layer.height)
                        //Position of system
                .setPosition(position)
                        //Alpha fade in and out
                .setFading(1000, 1000, minimumAlpha, maximumAlpha)
                        //Color change
                .setParticleColor(Color.parseColor(cell.color), Color.parseColor(cell.color))
                        //Particle scaling
                .setScaling(0, 0, minimumScale, maximumScale)
                        //bitmap of particle
                .setParticleImage(particleBitmap)
                        //Particle rotation
                .setSpin(minimumRotation, maximumRotation, 0, true)
                        //Set the velocity
                .setParticleVelocity(minimumVelocity, maximumVelocity)
                        //Set the acceleration
                .setParticleForce(minimumAcceleration, maximumAcceleration)
                        //Start the particle system
                .play();

        particleSystems.add(particleSystem);

        if (parentView != null) {
            parentView.addView(particleSystem);
        }

        return particleSystem;
    }

    /**
     * Converts the URL-safe Base64 alphabet to the standard one and strips spaces before decoding.
     * A null string throws, malformed Base64 throws IllegalArgumentException, and bytes that are
     * not an image make BitmapFactory return null.
     */
    private Bitmap createBitmapFromBase64(String base64Data) {
        base64Data = base64Data.replace(" ", "");
        base64Data = base64Data.replace("-", "+");
        base64Data = base64Data.replace("_", "/");
        byte[] imageData = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * Moves the emitter origin from the layer's corner to its centre line. For a circle at (100,
     * 50) with width 40, the result is (120, 70); y is also offset by width because a circle is
     * taken to be as tall as it is wide.
     */
    private Vector2 getPosition(ParticleConfig.ParticleLayer particleLayer) {
        Vector2 position = new Vector2(particleLayer.x, particleLayer.y);

        switch (particleLayer.emitterShape) {
            case "circle":
                position.set(position.x + particleLayer.width / 2.0, position.y + particleLayer.width / 2.0);
                break;
            case "line":
                position.set(position.x + particleLayer.width / 2.0, position.y);
                break;
        }

        return position;
    }

    /**
     * Maps the shape name to the numeric code that setSystemDimensions takes. Any other name gives
     * 0, and a null name throws, as the switch in getPosition does too.
     */
    private int getShape(ParticleConfig.ParticleLayer particleLayer) {
        int systemShape = 0;
        switch (particleLayer.emitterShape) {
            case "line":
                systemShape = 1;
                break;
            case "sphere":
            case "circle":
            case "rectangle":
                systemShape = 2;
                break;
        }
        return systemShape;
    }

    /**
     * Returns true when a download was started, telling initialize not to build yet; returns false
     * when the map already holds effects. While the first request is in flight the map is still
     * empty, so each further call starts another request.
     */
    private static boolean initializeConfig(final HorizonParticleSystem reinitializeSystem) {
        if (configParticleEffects.size() == 0) {
            horizonApp.getHttpClient().getParticleConfig(new Response.Listener<ParticleConfig>() {
                @Override
                public void onResponse(ParticleConfig particleConfig) {
                    configParticleEffects = particleConfig.particleEffects;

                    if (reinitializeSystem != null) {
                        reinitializeSystem.initialize(reinitializeSystem.particleEffectName);
                    }
                }
            }, new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError response) {
                    Log.d("PARTICLE_SYSTEMS", response.getError().toString());
                }
            });

            return true;
        }
        return false;
    }

    /**
     * The result is passed as the last argument of setEmission; only these five effect names get
     * true. A null effect name throws here.
     */
    private boolean shouldBeRandomDirection() {
        switch (particleEffectName) {
            case "effect_dust_front":   return true;
            case "effect_dust":         return true;
            case "effect_fog":          return true;
            case "effect_cloud":        return true;
            case "effect_fireflies":    return true;
            default:                    return false;
        }
    }
}
