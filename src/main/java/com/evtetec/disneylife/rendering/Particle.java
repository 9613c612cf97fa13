/*
 * Simulates and draws one sprite particle whose motion, spin, size, opacity and tint change with
 * its age. The owning system sets the configuration fields directly and sets active. Each frame it
 * then calls update with elapsed milliseconds, followed by draw. update advances aliveTime and
 * derives scale, alpha and color from it, and draw turns those into a matrix and a paint. Once
 * aliveTime passes lifeTime the particle marks itself inactive so the owner can pool it again, and
 * prewarm can jump a fresh particle forward in time before its first frame.
 */
package com.evtetec.disneylife.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evtetec.disneylife.utils.Easing;
import com.evtetec.disneylife.utils.Vectors.Vector2;

public class Particle {

    // CONSTANTS
    static final int MS_IN_S = 1000;

    // CONFIG
    boolean active;
    /**
     * Times here are milliseconds compared against aliveTime; alpha and peakAlpha are 0 to 255
     * paint alpha; the half image sizes are the pivot for rotation and scaling.
     */
    int alpha, peakAlpha, fadeInTime, fadeOutTime, halfImageWidth, halfImageHeight;
    int lifeTime, aliveTime;
    /**
     * spinAngle is in degrees, as Matrix.postRotate takes, so spinSpeed is degrees per second;
     * growTime and shrinkTime are milliseconds.
     */
    float spinAngle, spinSpeed, scale, peakScale, growTime, shrinkTime;
    /**
     * startColor and endColor can be the same objects for many particles and are only read here;
     * currentColor is this particle's own working tint.
     */
    ParticleColor startColor, endColor, currentColor = new ParticleColor(0xFFFFFFFF);
    Bitmap image;
    Paint paint = new Paint();
    Matrix matrix = new Matrix();
    /**
     * force acts as an acceleration in pixels per second squared, velocity in pixels per second,
     * position in pixels; none is created here, so reset and update need them assigned first.
     */
    Vector2 force, velocity, position;

    /**
     * Mutable ARGB color split into 0 to 255 channels so each channel can be interpolated on its
     * own.
     */
    public static class ParticleColor {
        public int r;
        public int g;
        public int b;
        public int a;

        public ParticleColor(int color) {
            this.r = Color.red(color);
            this.g = Color.green(color);
            this.b = Color.blue(color);
            this.a = Color.alpha(color);
        }

        public ParticleColor(int r, int g, int b, int a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
        }

        public void set(int r, int g, int b, int a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
        }

        public void set(int color) {
            this.r = Color.red(color);
            this.g = Color.green(color);
            this.b = Color.blue(color);
            this.a = Color.alpha(color);
        }

        public int getIntValue() {
            return Color.argb(this.a, this.r, this.g, this.b);
        }

    }

    /**
     * Integer division truncates the half sizes, so a 25 pixel wide image pivots at 12.
     */
    public Particle(Bitmap image) {
        this.image = image;
        this.halfImageWidth = this.image.getWidth()/2;
        this.halfImageHeight = this.image.getHeight()/2;
    }

    /**
     * Returns the particle to an idle state; it expects position, velocity and startColor to be
     * assigned already, as emit and newParticle in the owning system do.
     */
    public void reset() {
        this.position.set(0, 0);
        this.velocity.set(0, 0);
        this.aliveTime = 0;
        this.alpha = 0;
        this.currentColor.set(startColor.r, startColor.g, startColor.b, startColor.a);
        this.active = false;
    }

    void update(int deltaTime) {
        // exit update if not active
        if (!this.active) return;

        // The death check runs before any motion so an expired particle is not moved, and force
        // runs before move so the position step uses the updated velocity; a 30 ms delta becomes
        // dt 0.03 s.
        this.aliveTime += deltaTime;
        float dt = (float)deltaTime / MS_IN_S;

        // check if particle should die
        if (shouldDie()) {
            destroy();
            return;
        }

        // apply force to particle
        force(dt);
        // apply velocity to particle
        move(dt);
        // spin particle
        spin(dt);
        // grow/shrink particle image
        scale();
        // fade in/out particle image
        fade();
        // interpolate particle color
        color();
    }

    void force(float dt) {
        this.velocity.add(Vector2.multiply(this.force, dt));
    }

    /**
     * Fast-forwards by timeOffset seconds in one step with the constant acceleration formula d = v
     * t + a t^2 / 2, e.g. v 100, a 20, t 2 gives 200 + 40 = 240 pixels. aliveTime is set so scale,
     * fade and color resume at the matching phase, and the closing force call brings velocity to v
     * + a t.
     */
    void prewarm(float timeOffset) {

        double vX = this.velocity.x;
        double vY = this.velocity.y;

        double aX = this.force.x;
        double aY = this.force.y;
        double aT = timeOffset;

        // calculate new position after simulating [timeOffset] seconds of force acceleration
        double dX = vX * aT + 0.5 * aX * (aT * aT);
        double dY = vY * aT + 0.5 * aY * (aT * aT);

        // adjust particle alive time
        this.aliveTime = (int)(timeOffset * MS_IN_S);

        // update particle position
        this.position.set(this.position.x + dX, this.position.y + dY);

        force(timeOffset);
    }

    void move(float dt) {
        this.position.add(Vector2.multiply(this.velocity, dt));
    }

    void spin(float dt) {
        this.spinAngle += this.spinSpeed * dt;
    }

    void scale() {
        // Eases from 0 up to peakScale during the first growTime ms, from peakScale down to 0
        // during the last shrinkTime ms, and holds peakScale between; a growTime of 0 skips
        // growing. E.g. lifeTime 5000, shrinkTime 1000, aliveTime 4500 leaves 500 ms, so the
        // shrink easing gets 500 ms elapsed of 1000.
        if (this.aliveTime < this.growTime) {
            this.scale = Easing.Sine.easeInOut(this.aliveTime, 0, this.peakScale, this.growTime);
        }
        else if ((this.lifeTime - this.aliveTime) < this.shrinkTime) {
            this.scale = Easing.Sine.easeInOut((this.shrinkTime - (this.lifeTime - this.aliveTime)), this.peakScale, -this.peakScale, this.shrinkTime);
        }
        else {
            this.scale = this.peakScale;
        }
    }

    void fade() {
        // Same three-phase scheme as scale, applied to alpha; when fade-in and fade-out windows
        // overlap, the fade-in branch wins because it is checked first.
        if (this.aliveTime < this.fadeInTime) {
            this.alpha = (int)Easing.Sine.easeInOut(this.aliveTime, 0, this.peakAlpha, this.fadeInTime);
        }
        else {
            if ((this.lifeTime - this.aliveTime) < this.fadeOutTime) {
                this.alpha = (int)Easing.Sine.easeInOut((this.fadeOutTime - (this.lifeTime - this.aliveTime)), this.peakAlpha, -this.peakAlpha, this.fadeOutTime);
            }
            else {
                this.alpha = this.peakAlpha;
            }
        }
    }

    void color() {
        // Each RGB channel eases from startColor to endColor across the whole lifeTime; alpha is
        // pinned to 255 because opacity comes from the paint alpha set by fade.
        this.currentColor.a = 255;
        this.currentColor.r = (int)Easing.Sine.easeInOut(this.aliveTime, startColor.r, endColor.r - startColor.r, this.lifeTime);
        this.currentColor.g = (int)Easing.Sine.easeInOut(this.aliveTime, startColor.g, endColor.g - startColor.g, this.lifeTime);
        this.currentColor.b = (int)Easing.Sine.easeInOut(this.aliveTime, startColor.b, endColor.b - startColor.b, this.lifeTime);
    }

    void draw(Canvas canvas) {
        // Rotation and scaling pivot on the image center, then the translation places the bitmap's
        // top-left corner at the truncated position. LightingColorFilter multiplies each RGB
        // channel by the tint channel / 255 and adds nothing, so white leaves the image unchanged.
        this.matrix.reset();
        this.matrix.postRotate(this.spinAngle, halfImageWidth, halfImageHeight);
        this.matrix.postScale(this.scale, this.scale, halfImageWidth, halfImageHeight);
        this.matrix.postTranslate((int)this.position.x, (int)this.position.y);
        LightingColorFilter lightingFilter = new LightingColorFilter(this.currentColor.getIntValue(), 0);
        this.paint.setColorFilter(lightingFilter);
        this.paint.setAlpha(this.alpha);
        canvas.drawBitmap(this.image, this.matrix, this.paint);
    }

    boolean shouldDie() {
        // Strictly greater, so a particle whose aliveTime equals lifeTime still gets one more
        // update.
        return this.aliveTime > this.lifeTime;
    }

    void destroy() {
        this.active = false;
    }
}
