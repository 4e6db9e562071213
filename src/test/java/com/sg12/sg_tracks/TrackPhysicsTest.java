/*
 * Checks how tracks on a sub-level act on their body in one physics tick. Each test places tracks
 * through TrackWorld, makes them a body resting on stone ground, runs physicsTick, then reads one
 * of four results: the body's received impulses, its velocity, the drive's network stress or a
 * track's suspension extension.
 */
package com.sg12.sg_tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class TrackPhysicsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh level and player.
     */
    private final TrackWorld world = new TrackWorld();

    /** The impulse that reached the body in the last physics tick, checking that it came in one application. */
    private static Vector3d impulse(ServerSubLevel body) {
        assertEquals(1, body.getReceivedImpulses().size());
        return body.getReceivedImpulses().get(0);
    }

    @Test
    void poweredLineOnTheGroundPushesItsBodyUpAndAlongOncePerTick() {
        TrackBlockEntity[] line = this.world.line("DSSD");
        ServerSubLevel body = this.world.body(4, 200.0, 0.0);
        for (float speed : new float[]{32.0F, -32.0F}) {
            line[0].setSpeed(speed);
            line[3].setSpeed(speed);
            // Zeroing the velocity makes each pass start from rest, as the velocity check below
            // assumes.
            body.getVelocity().zero();
            this.world.physicsTick();
            Vector3d impulse = impulse(body);
            assertTrue(impulse.y > 0.0);
            // Speed 32 must give a negative x impulse, and -32 a positive one.
            assertEquals(-Math.signum(speed), Math.signum(impulse.x));
            assertEquals(impulse.y / 200.0, body.getVelocity().y, 1e-9);
        }
    }

    @Test
    void stressPushedToTheNetworkFollowsMassAndSpeed() {
        TrackBlockEntity drive = this.world.line("D")[0];
        drive.setNetwork(7L);
        drive.setSpeed(64.0F);
        ServerSubLevel body = this.world.body(1, 512.0, 0.0);
        this.world.physicsTick();
        assertEquals(12.8F, drive.getOrCreateNetwork().members.get(drive), 1e-4);

        // Doubling the mass from 512 to 1024 at speed 64 doubles the recorded stress, from 12.8 to
        // 25.6.
        body.getMassTracker().setMass(1024.0);
        this.world.physicsTick();
        assertEquals(25.6F, drive.getOrCreateNetwork().members.get(drive), 1e-4);
    }

    @Test
    void groundBeyondRestRadiusAndMarginQueuesNothing() {
        this.world.line("DSSD")[0].setSpeed(32.0F);
        // A lift of 1.1 raises the tracks that far above ground contact, out of reach.
        ServerSubLevel body = this.world.body(4, 200.0, 1.1);
        this.world.physicsTick();
        assertTrue(body.getReceivedImpulses().isEmpty());
    }

    @Test
    void anOppositeFacingTrackBehindCarriesTheSpringLoadTo22Percent() {
        this.world.line("D");
        ServerSubLevel alone = this.world.body(1, 200.0, 0.0);
        this.world.physicsTick();

        TrackWorld paired = new TrackWorld();
        paired.line("D");
        paired.player.setYRot(0.0F);
        paired.place(SgTracks.DRIVE_TRACK_ITEM, new BlockPos(0, TrackWorld.LINE_Y, -2));
        ServerSubLevel body = paired.body(1, 200.0, 0.0);
        paired.physicsTick();
        // Both bodies weigh 200, so the added track is the only difference between the two
        // impulses.
        assertEquals(0.22 * impulse(alone).y, impulse(body).y, 1e-9);
    }

    @Test
    void anUnpoweredTrackBrakesOutsideTheDeadbandOnly() {
        this.world.line("D");
        ServerSubLevel body = this.world.body(1, 200.0, 0.0);
        body.getVelocity().set(0.01, 0.0, 0.0);
        this.world.physicsTick();
        assertEquals(0.0, impulse(body).x);

        // Outside the deadband the brake opposes the +x motion, giving a negative x impulse.
        body.getVelocity().set(0.5, 0.0, 0.0);
        this.world.physicsTick();
        assertTrue(impulse(body).x < 0.0);
    }

    @Test
    void inALongSuspensionRunOnlyTheEndsAndEvenIndicesPush() {
        TrackBlockEntity[] run = this.world.line("SSSS");
        this.world.body(4, 200.0, 0.0);
        this.world.physicsTick();
        // Index counts from the east end: x = 2 is index 1, which only eases 70% toward the ground.
        double groundExtension = 0.36 - run[0].getScaledRadius();
        for (int x : new int[]{0, 1, 3}) {
            assertEquals(groundExtension, run[x].getLerpedExtension(1.0F), 1e-9);
        }
        // Track 2 starts at 0.65, and 0.65 + 0.7 * (ground - 0.65) equals the expected value.
        assertEquals(0.3 * 0.65 + 0.7 * groundExtension, run[2].getLerpedExtension(1.0F), 1e-9);
    }
}
