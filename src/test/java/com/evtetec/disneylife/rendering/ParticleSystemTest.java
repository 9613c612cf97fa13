/*
 * Checks the particle system's pool and its emission timing under Robolectric. The first case
 * moves particles by hand, through update and removeDeadParticles, and then reads the alive and
 * pooled lists. The second lets the main looper's clock run after a display rotation and then
 * counts the particles.
 */
package com.evtetec.disneylife.rendering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {

    @Test
    public void keepsAtMostItsPoolAliveAndPoolsParticlesThatOutliveTheirLifetime() {
        // The assertions below read the third argument of setEmission, 3, as the pool size. A
        // burst of 5 therefore leaves 3 particles alive and none pooled.
        ParticleSystem system = new ParticleSystem(RuntimeEnvironment.getApplication())
                .setLifetime(10000, 100, 100)
                .setEmission(1, 1, 3, false, false)
                .setParticleImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .play();

        system.playBurst(5);
        assertEquals(3, system.aliveParticles.size());
        assertEquals(0, system.pooledParticles.size());

        // Four ticks of 30 ms take each particle past its 100 ms.
        for (int tick = 0; tick < 4; tick++) {
            // Calls update directly instead of running the looper, so only the particles' age
            // changes here and no new particle is emitted while they age.
            for (Particle p : system.aliveParticles) {
                p.update(ParticleSystem.DEFAULT_UPDATE_PERIOD);
            }
        }
        // Only after this call do the expired particles move from aliveParticles to
        // pooledParticles.
        system.removeDeadParticles();

        assertEquals(0, system.aliveParticles.size());
        assertEquals(3, system.pooledParticles.size());
    }

    @Test
    public void keepsEmittingAtItsRateAfterTheScreenTurns() {
        ParticleSystem system = new ParticleSystem(RuntimeEnvironment.getApplication())
                .setEmission(10, 10, 100, false, false)
                .setParticleImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .play();

        // The rotation is set through Robolectric's display shadow; the comment below counts
        // emissions from the restart it causes.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Counting one particle at the restart and one at each 100 ms step up to 900 ms gives 10.
        // The next would fall at 1000 ms, after the 950 ms that idleFor runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));

        // One every 100 ms from the restart that the turn makes.
        assertEquals(10, system.aliveParticles.size());
    }
}
