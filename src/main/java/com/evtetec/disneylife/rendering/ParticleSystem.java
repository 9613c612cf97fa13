/*
 * Custom view that emits, pools, simulates and draws particles, configured from layout attributes
 * or chained setters. Two handler loops run on the thread that built the view: an update loop
 * every 30 ms and an emission loop started by play. The update loop advances the system clock,
 * restarts everything on rotation and invalidates the view. The emission loop reclaims dead
 * particles and emits one new particle per randomized delay until the system lifetime passes.
 * onDraw steps and draws every live particle, while particles move from a pool filled by play to
 * the alive list in emit and back in removeDeadParticles. Positions and sizes are kept both as
 * screen fractions and as pixels, converted whenever the screen size is known.
 */
package com.evtetec.disneylife.rendering;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.utils.Vectors.Vector2;

import java.util.ArrayList;

public class ParticleSystem extends View {

    // CONSTANTS
    static final int MS_IN_S = 1000;
    /**
     * Milliseconds between update ticks; also the fixed deltaTime handed to particles, whatever
     * the real frame spacing.
     */
    static final int DEFAULT_UPDATE_PERIOD = 30;

    /**
     * Emission shapes read by getEmissionPoint; any other value falls back to the bare center
     * point.
     */
    public static final int POINT = 0;
    public static final int LINE = 1;
    public static final int RECTANGLE = 2;
    public static final int CIRCLE = 3;

    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    // VARIABLES
    int screenWidth, screenHeight, screenDensity;
    int deltaTime, currentOrientation;
    /**
     * Times are milliseconds; lifetime bounds the system aliveTime, which grows by deltaTime on
     * each update tick and ends the emission loop once it passes lifetime.
     */
    int lifetime = 100000;
    int minParticleLifetime = 5000, maxParticleLifetime = 5000;
    float minEmissionPerSecond = 5, maxEmissionPerSecond = 5;
    /**
     * Pool size built by play, and so the cap on particles alive at once.
     */
    int maxParticles = 100;
    int aliveTime;

    /**
     * Fractions of screen width and height; radius is half of width. The pixel fields below hold
     * the same sizes in pixels.
     */
    float width = 1, height = 1, radius = 1;
    int shape = POINT;
    int fadeInTime = 1000, fadeOutTime = 1000, minPeakAlpha = 255, maxPeakAlpha = 255;
    float minParticleSpinSpeed = 180, maxParticleSpinSpeed = 180, particleStartSpin = 0;
    int particleGrowTime = 0, particleShrinkTime = 0;
    float particleMinPeakScale = 1, particleMaxPeakScale = 1;
    Particle.ParticleColor startColor;
    Particle.ParticleColor endColor;

    boolean playOnAwake;
    boolean prewarm, randomStartSpin, randomDirection;
    /**
     * position is a screen fraction and pixelPosition the same point in pixels; velocities and
     * forces are in pixels per second and per second squared, as Particle uses them.
     */
    Vector2 position = new Vector2(0, 0);
    Vector2 minStartVelocity = new Vector2(0, 0);
    Vector2 maxStartVelocity = new Vector2(0, 0);
    Vector2 pixelPosition = new Vector2(0,0);
    Vector2 minForce = new Vector2(0, 0);
    Vector2 maxForce = new Vector2(0, 0);

    double pixelRadius, pixelWidth, pixelHeight;
    Drawable particleImage;
    Bitmap particleBitmap;
    Handler updateHandler, emissionHandler;
    Runnable updateRunnable;

    /**
     * A particle sits in one of these lists: emit moves it from pooled to alive and
     * removeDeadParticles moves inactive ones back.
     */
    ArrayList<Particle> aliveParticles = new ArrayList<>();
    ArrayList<Particle> pooledParticles = new ArrayList<>();

    // SYSTEM
    Display display;

    public ParticleSystem(Context context) {
        this(context, null);
    }

    public ParticleSystem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout editor preview skips setup, so no handlers or screen data exist in that case.
        if (isInEditMode()) return;

        // init system attributes
        initAttributes(context, attrs);

        // prep for display update
        this.deltaTime = DEFAULT_UPDATE_PERIOD;
        this.updateHandler = new Handler();
        // Self-reposting runnable, so the update loop keeps going until its callbacks are removed.
        this.updateRunnable = new Runnable() {
            @Override
            public void run() {
                update();
                updateHandler.postDelayed(this, DEFAULT_UPDATE_PERIOD);
            }
        };
        this.updateHandler.post(this.updateRunnable);

        // init system orientation info
        this.display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.currentOrientation = display.getOrientation();

        // init screen dimensions
        initializeScreenDimensions();
        // XML placement arrives in pixels, so it is turned into screen fractions here, e.g. an x
        // of 540 on a 1080 wide screen becomes 0.5; this divides by the screen size and so must
        // follow initializeScreenDimensions.
        this.position = new Vector2(this.pixelPosition.x / this.screenWidth, this.pixelPosition.y / this.screenHeight);
        this.width = (float)(this.pixelWidth / this.screenWidth);
        this.height = (float)(this.pixelHeight / this.screenHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // updateHandler is null when the constructor returned early in edit mode; removing before
        // posting keeps only one pending copy of the loop.
        if (this.updateHandler != null) {
            this.updateHandler.removeCallbacks(this.updateRunnable);
            this.updateHandler.post(this.updateRunnable);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends emission and drops all particles; removing the runnable then halts redraws until
        // the view is attached again.
        this.stop();
        if (this.updateHandler != null) this.updateHandler.removeCallbacks(this.updateRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Particle p;
        // Each particle is stepped by the fixed deltaTime just before it is drawn, so particle
        // time advances only as often as the view redraws.
        for (int i = 0; i < this.aliveParticles.size(); i++) {
            p = this.aliveParticles.get(i);
            p.update(deltaTime);
            p.draw(canvas);
        }
    }

    // API
    public ParticleSystem play() {
        // Resets the clock, adds maxParticles fresh particles to the pool from current settings,
        // optionally prewarms, then starts the emission loop. Each run reposts itself after 1000 /
        // rate ms, rate drawn between the min and max per second, e.g. 5 gives 200 ms; a drawn
        // rate of 0 yields float infinity, which the int cast turns into Integer.MAX_VALUE.
        this.aliveTime = 0;
        populatePool();

        if (prewarm) prewarm();

        this.emissionHandler = new Handler();
        this.emissionHandler.post(new Runnable() {
            @Override
            public void run() {

                // kill particles that have expired
                removeDeadParticles();

                // emit a new particle
                emit();

                // generate range emission delay
                int delay = (int)(MS_IN_S / Utils.randomRange(minEmissionPerSecond, maxEmissionPerSecond));

                // check for particle system termination
                if (!shouldStop()) emissionHandler.postDelayed(this, delay);
            }
        });

        return this;
    }

    public ParticleSystem playBurst(int burstSize) {
        // Emits up to burstSize particles at once without starting the emission loop; once the
        // pool is empty emit returns null, so before play fills the pool nothing is emitted.
        for (int i = 0; i < burstSize; i++) {
            emit();
        }
        return this;
    }

    public void stop() {
        // Pushes aliveTime past lifetime and drops the pending run, so the emission loop ends even
        // when play() resets aliveTime right after, as restart() does.
        this.aliveTime = this.lifetime + 1;
        if (this.emissionHandler != null) this.emissionHandler.removeCallbacksAndMessages(null);
        this.aliveParticles.clear();
        this.pooledParticles.clear();
    }

    public void restart() {
        stop();
        play();
    }

    // CONFIG
    public ParticleSystem setLifetime(int lifetime, int minParticleLifetime, int maxParticleLifetime) {
        // The particle lifetime range only reaches particles built by the next play or restart,
        // since newParticle reads it when filling the pool.
        this.lifetime = lifetime;
        this.minParticleLifetime = minParticleLifetime;
        this.maxParticleLifetime = maxParticleLifetime;
        return this;
    }

    /**
     * Rates and prewarm are read by play and each emission run; maxParticles applies at the next
     * pool fill.
     */
    public ParticleSystem setEmission(float minEmissionPerSecond, float maxEmissionPerSecond, int maxParticles, boolean prewarm, boolean randomDirection) {
        this.minEmissionPerSecond = minEmissionPerSecond;
        this.maxEmissionPerSecond = maxEmissionPerSecond;
        this.maxParticles = maxParticles;
        this.prewarm = prewarm;
        this.randomDirection = randomDirection;
        return this;
    }

    /**
     * width is a fraction of screen width, e.g. 0.2 on a 1080 pixel screen gives pixelWidth 216
     * and pixelRadius 108.
     */
    public ParticleSystem setSystemDimensions(int shape, float width) {
        this.shape = shape;
        this.width = width;
        this.radius = width / 2;
        this.pixelWidth = (int)(width * this.screenWidth);
        this.pixelRadius = this.pixelWidth / 2;
        return this;
    }

    /**
     * height scales by screen height, while the radius still comes from width alone.
     */
    public ParticleSystem setSystemDimensions(int shape, float width, float height) {
        this.shape = shape;
        this.width = width;
        this.height = height;
        this.radius = width / 2;
        this.pixelWidth = (int)(width * this.screenWidth);
        this.pixelHeight = (int)(height * this.screenHeight);
        this.pixelRadius = this.pixelWidth / 2;
        return this;
    }

    /**
     * Copied into particles when the pool is built, so these take effect at the next play.
     */
    public ParticleSystem setFading(int fadeInTime, int fadeOutTime, int minPeakAlpha, int maxPeakAlpha) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.minPeakAlpha = minPeakAlpha;
        this.maxPeakAlpha = maxPeakAlpha;
        return this;
    }

    public ParticleSystem setScaling(int particleGrowTime, int particleShrinkTime, float particleMinPeakScale, float particleMaxPeakScale) {
        this.particleGrowTime = particleGrowTime;
        this.particleShrinkTime = particleShrinkTime;
        this.particleMinPeakScale = particleMinPeakScale;
        this.particleMaxPeakScale = particleMaxPeakScale;
        return this;
    }

    /**
     * Spin speed is drawn when the pool is built; start spin and randomStartSpin are read on every
     * emit.
     */
    public ParticleSystem setSpin(float minParticleSpinSpeed, float maxParticleSpinSpeed, float particleStartSpin, boolean randomStartSpin) {
        this.minParticleSpinSpeed = minParticleSpinSpeed;
        this.maxParticleSpinSpeed = maxParticleSpinSpeed;
        this.particleStartSpin = particleStartSpin;
        this.randomStartSpin = randomStartSpin;
        return this;
    }

    /**
     * Fraction of the screen converted to pixels, e.g. (0.5, 0.25) on 1080 by 1920 gives (540,
     * 480); the vector is kept by reference and reapplied by reinitializeDimensions after
     * rotation.
     */
    public ParticleSystem setPosition(Vector2 position) {
        this.position = position;
        this.pixelPosition = new Vector2(position.x * this.screenWidth, position.y * this.screenHeight);
        return this;
    }

    /**
     * Read on every emit, with each component drawn separately between its min and max.
     */
    public ParticleSystem setParticleVelocity(Vector2 minStartVelocity, Vector2 maxStartVelocity) {
        this.minStartVelocity = minStartVelocity;
        this.maxStartVelocity = maxStartVelocity;
        return this;
    }

    /**
     * Read by newParticle, so each particle keeps one force for as long as it stays in the pool.
     */
    public ParticleSystem setParticleForce(Vector2 minForce, Vector2 maxForce) {
        this.minForce = minForce;
        this.maxForce = maxForce;
        return this;
    }

    /**
     * Particles take the bitmap when the pool is built, so a new image shows after the next play.
     */
    public ParticleSystem setParticleImage(Drawable image) {
        this.particleImage = image;
        this.particleBitmap = Utils.drawableToBitmap(particleImage);
        return this;
    }

    public ParticleSystem setParticleImage(Bitmap image) {
        this.particleImage = null;
        this.particleBitmap = image;
        return this;
    }

    /**
     * Every particle receives these same color objects and only reads them.
     */
    public ParticleSystem setParticleColor(int startColor, int endColor) {
        this.startColor = new Particle.ParticleColor(startColor);
        this.endColor = new Particle.ParticleColor(endColor);
        return this;
    }

    /**
     * Start and end are equal, so the tint stays constant over each particle's life.
     */
    public ParticleSystem setParticleColor(int r, int g, int b) {
        this.startColor = new Particle.ParticleColor(r, g, b, 255);
        this.endColor = new Particle.ParticleColor(r, g, b, 255);
        return this;
    }

    // CORE FUNCTIONALITY
    boolean shouldStop() {
        // Measured by update ticks, not by emission runs.
        return this.aliveTime > this.lifetime;
    }

    void update() {
        // Runs each update tick: advance the clock, rebuild layout on rotation, then request a
        // redraw, which steps the particles in onDraw.
        this.aliveTime += deltaTime;

        if (hasOrientationChanged()) {
            this.reinitializeDimensions();
        }

        this.invalidate();
    }

    void prewarm() {
        // calculate prewarm particle count
        int particleCount = Utils.clamp((int)(this.minEmissionPerSecond * this.minParticleLifetime / MS_IN_S), 0, this.maxParticles);

        Particle p;

        // emit particles
        for (int i = 0; i < particleCount; i++) {

            // emit new particle
            p = emit();

            if (p != null) {
                // simulate the particle for a random fraction of its lifetime
                p.prewarm(Utils.randomRange(0.0F, 1.0F) * p.lifeTime / MS_IN_S);
            }
        }
    }

    Particle emit() {
        Particle p;

        // Sets a fresh emission point, start spin and start velocity on the first pooled particle
        // and appends it to the alive list; other per-particle settings stay as newParticle made
        // them.
        if (this.pooledParticles.size() > 0) {

            // activate a pooled particle
            p = this.pooledParticles.remove(0);
            p.active = true;

            // apply spin attributes
            p.spinAngle = this.randomStartSpin ? Utils.randomRange(0.0F, 360.0F) : this.particleStartSpin;

            // place particle in scene
            p.position = getEmissionPoint();

            // configure base velocity
            p.velocity = new Vector2(Utils.randomRange(minStartVelocity.x, maxStartVelocity.x), Utils.randomRange(minStartVelocity.y, maxStartVelocity.y));

            // configure direction vector
            p.velocity = this.randomDirection ? Vector2.randomizeVelocityDirection(p.velocity) : p.velocity;

            // start particle update
            this.aliveParticles.add(p);

            return p;
        }
        else {
            return null;
        }
    }

    void populatePool() {
        for (int i = 0; i < this.maxParticles; i++) {
            this.pooledParticles.add(newParticle());
        }
    }

    void removeDeadParticles() {
        // Runs at the start of each emission run, so inactive particles stay in the alive list
        // until then and return to the pool before emit looks for one; without the index step
        // back, the particle after each removed one would be skipped.
        for (int i = 0; i < this.aliveParticles.size(); i++) {
            if (!this.aliveParticles.get(i).active) {
                this.pooledParticles.add(this.aliveParticles.remove(i));
                // the next particle shifted into this index
                i--;
            }
        }
    }

    Particle newParticle() {
        // Per-particle random draws cover peak alpha, spin speed, peak scale, lifetime and force;
        // fade, grow and shrink times and the color objects are system values.
        Particle p = new Particle(this.particleBitmap);

        // configure alpha
        p.peakAlpha = Utils.randomRange(this.minPeakAlpha, this.maxPeakAlpha);
        p.fadeInTime = this.fadeInTime;
        p.fadeOutTime = this.fadeOutTime;

        // configure color
        p.startColor = this.startColor;
        p.endColor = this.endColor;

        // configure spin
        p.spinSpeed = Utils.randomRange(this.minParticleSpinSpeed, this.maxParticleSpinSpeed);

        // configure growth
        p.growTime = this.particleGrowTime;
        p.shrinkTime = this.particleShrinkTime;
        p.peakScale = Utils.randomRange(this.particleMinPeakScale, this.particleMaxPeakScale);

        // configure life
        p.lifeTime = Utils.randomRange(this.minParticleLifetime, this.maxParticleLifetime);

        // configure forces
        p.force = new Vector2(Utils.randomRange(minForce.x, maxForce.x), Utils.randomRange(minForce.y, maxForce.y));

        return p;
    }

    Vector2 getEmissionPoint() {
        // Copies pixelPosition so the system center is not changed; the shape helpers take that
        // center plus the pixel sizes.
        Vector2 point = new Vector2(this.pixelPosition);

        switch(this.shape) {
            case POINT:
                break;
            case LINE:
                point = Utils.getPositionOnLine(point.x, point.y, this.pixelWidth);
                break;
            case RECTANGLE:
                point = Utils.getPositionInRectangle(point.x, point.y, this.pixelWidth, this.pixelHeight);
                break;
            case CIRCLE:
                point = Utils.getPositionInCircle(point.x, point.y, this.pixelRadius);
                break;
        }

        return point;
    }

    void initAttributes(Context context, AttributeSet attrs) {
        // try to pull attributes from xml design view
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParticleSystem, 0, 0);
        try {
            // PLACEMENT
            this.pixelRadius = a.getDimension(R.styleable.ParticleSystem_psys_radius, (float) this.pixelRadius);
            this.pixelWidth = a.getDimension(R.styleable.ParticleSystem_psys_width, (float) this.pixelWidth);
            this.pixelHeight = a.getDimension(R.styleable.ParticleSystem_psys_height, (float) this.pixelHeight);
            this.pixelHeight = a.getDimension(R.styleable.ParticleSystem_psys_height, (float)this.pixelHeight);
            this.shape = a.getInteger(R.styleable.ParticleSystem_psys_shape, this.shape);

            // SYSTEM CONFIG
            this.lifetime = a.getInteger(R.styleable.ParticleSystem_psys_lifetime, this.lifetime);
            this.minParticleLifetime = a.getInteger(R.styleable.ParticleSystem_psys_minParticleLifetime, this.minParticleLifetime);
            this.maxParticleLifetime = a.getInteger(R.styleable.ParticleSystem_psys_maxParticleLifetime, this.maxParticleLifetime);
            this.minEmissionPerSecond = a.getFloat(R.styleable.ParticleSystem_psys_minEmissionPerSecond, this.minEmissionPerSecond);
            this.maxEmissionPerSecond = a.getFloat(R.styleable.ParticleSystem_psys_maxEmissionPerSecond, this.maxEmissionPerSecond);
            this.maxParticles = a.getInteger(R.styleable.ParticleSystem_psys_maxParticles, this.maxParticles);

            // PARTICLES
            this.playOnAwake = a.getBoolean(R.styleable.ParticleSystem_psys_playOnAwake, this.playOnAwake);
            this.pixelPosition.set(a.getDimension(R.styleable.ParticleSystem_psys_position_x, (float) this.pixelPosition.x), a.getDimension(R.styleable.ParticleSystem_psys_position_y, (float) this.pixelPosition.y));
            this.minStartVelocity.set(a.getDimension(R.styleable.ParticleSystem_psys_minStartVelocity_x, (float) this.minStartVelocity.x), a.getDimension(R.styleable.ParticleSystem_psys_minStartVelocity_y, (float) this.minStartVelocity.y));
            this.maxStartVelocity.set(a.getDimension(R.styleable.ParticleSystem_psys_maxStartVelocity_x, (float) this.maxStartVelocity.x), a.getDimension(R.styleable.ParticleSystem_psys_maxStartVelocity_y, (float) this.maxStartVelocity.y));
            this.randomDirection = a.getBoolean(R.styleable.ParticleSystem_psys_randomDirection, this.randomDirection);
            // Force components are truncated to whole pixels and default to 0 rather than to the
            // current field value.
            this.minForce.set((int) a.getDimension(R.styleable.ParticleSystem_psys_minForce_x, 0), (int) a.getDimension(R.styleable.ParticleSystem_psys_minForce_y, 0));
            this.maxForce.set((int) a.getDimension(R.styleable.ParticleSystem_psys_maxForce_x, 0), (int) a.getDimension(R.styleable.ParticleSystem_psys_maxForce_y, 0));
            this.particleImage = a.getDrawable(R.styleable.ParticleSystem_psys_particleImage);
            if (this.particleImage != null) this.particleBitmap = Utils.drawableToBitmap(this.particleImage);
            this.fadeInTime = a.getInteger(R.styleable.ParticleSystem_psys_fadeInTime, this.fadeInTime);
            this.fadeOutTime = a.getInteger(R.styleable.ParticleSystem_psys_fadeOutTime, this.fadeOutTime);
            this.maxPeakAlpha = a.getInteger(R.styleable.ParticleSystem_psys_maxPeakAlpha, this.maxPeakAlpha);
            this.minPeakAlpha = a.getInteger(R.styleable.ParticleSystem_psys_minPeakAlpha, this.minPeakAlpha);
            // Colors default to opaque white, which leaves the image untinted under the lighting
            // filter.
            this.startColor = new Particle.ParticleColor(a.getColor(R.styleable.ParticleSystem_psys_startColor, 0xFFFFFFFF));
            this.endColor = new Particle.ParticleColor(a.getColor(R.styleable.ParticleSystem_psys_endColor, 0xFFFFFFFF));
            this.minParticleSpinSpeed = a.getFloat(R.styleable.ParticleSystem_psys_minParticleSpinSpeed, this.minParticleSpinSpeed);
            this.maxParticleSpinSpeed = a.getFloat(R.styleable.ParticleSystem_psys_maxParticleSpinSpeed, this.maxParticleSpinSpeed);
            this.particleStartSpin = a.getFloat(R.styleable.ParticleSystem_psys_particleStartSpin, this.particleStartSpin);
            this.randomStartSpin = a.getBoolean(R.styleable.ParticleSystem_psys_randomStartSpin, this.randomStartSpin);
            this.particleGrowTime = a.getInteger(R.styleable.ParticleSystem_psys_particleGrowTime, this.particleGrowTime);
            this.particleShrinkTime = a.getInteger(R.styleable.ParticleSystem_psys_particleShrinkTime, this.particleShrinkTime);
            this.particleMinPeakScale = a.getFloat(R.styleable.ParticleSystem_psys_particleMinPeakScale, this.particleMinPeakScale);
            this.particleMaxPeakScale = a.getFloat(R.styleable.ParticleSystem_psys_particleMaxPeakScale, this.particleMaxPeakScale);
        } finally {
            // clean up resources TypedArray took out
            a.recycle();
        }
    }

    /**
     * Caches the new orientation when it changes, so each change is reported only once.
     */
    boolean hasOrientationChanged() {
        if (this.currentOrientation != this.display.getOrientation()) {
            this.currentOrientation = this.display.getOrientation();
            return true;
        }
        return false;
    }

    void reinitializeDimensions() {
        // Screen size comes first, then the stored fractions become pixels for the new screen,
        // then restart rebuilds the pool and particles for the new layout.
        this.initializeScreenDimensions();
        this.setSystemDimensions(this.shape, this.width, this.height);
        this.setPosition(this.position);
        this.restart();
    }

    @SuppressWarnings("deprecation")
    void initializeScreenDimensions() {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;

        // Density is rounded up to a whole number, e.g. 2.625 becomes 3.
        this.screenDensity = (int)Math.ceil(this.getContext().getResources().getDisplayMetrics().density);

    }
}
