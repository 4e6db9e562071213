/*
 * Exercises track blocks placed through real clicks: facing and the neighbour vote on placement,
 * speed and angle shared along a line, a full redstone signal stopping one drive, which drive a
 * suspension follows, the sign flip for lines facing along X, and the empty-hand wheel toggle.
 * Each test builds its tracks in a fresh world, so tunings and speeds never leak between tests.
 * angleStep reads how far the wheel angle moved during the last tick as the difference between the
 * angles at partial ticks 1 and 0.
 */
package com.sg12.sg_tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg12.sg_tracks.content.blocks.track.TrackBlock;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TrackBlockTest {
    private final TrackWorld world = new TrackWorld();

    /**
     * Partial tick 1 minus partial tick 0 gives the last tick's change of angle, which is negative
     * for a line spinning at a positive speed.
     */
    private static double angleStep(TrackBlockEntity track) {
        return track.getLerpedAngle(1.0F) - track.getLerpedAngle(0.0F);
    }

    @Test
    void placedTrackFacesItsPlacerAndTakesTheMajorityTuningOfItsNeighbours() {
        TrackBlockEntity west = this.world.line("D")[0];
        west.adjustSizeBlock(1);
        west.setTrackPositionSystem(0.75);
        TrackBlockEntity east = this.world.place(SgTracks.SUSPENSION_TRACK_ITEM, new BlockPos(2, TrackWorld.LINE_Y, 0));
        east.setTrackPositionSystem(-0.3);
        TrackBlockEntity farEast = this.world.place(SgTracks.DRIVE_TRACK_ITEM, new BlockPos(3, TrackWorld.LINE_Y, 0));
        farEast.adjustSizeBlock(1);

        // Placed at x 1, the gap between the first track at x 0 and the second at x 2.
        TrackBlockEntity placed = this.world.place(SgTracks.SUSPENSION_TRACK_ITEM, new BlockPos(1, TrackWorld.LINE_Y, 0));

        assertEquals(Direction.SOUTH, placed.getBlockState().getValue(TrackBlock.FACING));
        assertEquals(2, placed.getSizeStep());
        // (0.75 - 0.3 - 0.3) / 3 = 0.05, a mean over the three other tracks with two of them at
        // -0.3, so the vote reaches past the adjacent blocks.
        assertEquals((0.75 - 0.3 - 0.3) / 3, placed.getTrackPositionOffset(), 1e-9);
    }

    @Test
    void voteTiesGoToTheSmallerStep() {
        TrackBlockEntity west = this.world.line("D")[0];
        west.adjustSizeBlock(1);
        this.world.place(SgTracks.DRIVE_TRACK_ITEM, new BlockPos(2, TrackWorld.LINE_Y, 0));

        // The two tracks beside the gap vote different sizes; the tie is expected to resolve to
        // the smaller step, 0.
        assertEquals(0, this.world.place(SgTracks.SUSPENSION_TRACK_ITEM, new BlockPos(1, TrackWorld.LINE_Y, 0)).getSizeStep());
    }

    @Test
    void poweredDrivesSpinTheWholeLineAndFullRedstoneAboveStopsABlock() {
        TrackBlockEntity[] line = this.world.line("DSSD");
        line[0].setSpeed(32.0F);
        line[3].setSpeed(32.0F);
        // Twenty ticks with both end drives at 32 rpm, after which all four tracks are expected to
        // share speed and angle.
        this.world.tick(20);

        for (TrackBlockEntity track : line) {
            assertEquals(32.0F, track.getSharedTrackSpeed(Direction.SOUTH));
            assertEquals(line[0].getLerpedAngle(1.0F), track.getLerpedAngle(1.0F), 1e-9);
            assertEquals(line[0].getSharedTrackAngle(Direction.SOUTH, 1.0F), track.getSharedTrackAngle(Direction.SOUTH, 1.0F));
        }
        assertTrue(angleStep(line[0]) < -1.0);

        // A full-strength signal of 15 in the block above the first drive is expected to stop that
        // block alone.
        this.world.level.setSignal(line[0].getBlockPos().above(), 15);
        this.world.tick(100);
        assertEquals(0.0, angleStep(line[0]), 1e-6);
        // The suspension beside the stopped drive is still expected to spin.
        assertTrue(angleStep(line[1]) < -1.0);
    }

    @Test
    void suspensionTakesTheNearestPoweredDriveClockwiseFirstAndXFacingLinesNegate() {
        TrackBlockEntity[] line = this.world.line("DSSSD");
        line[0].setSpeed(16.0F);
        line[4].setSpeed(48.0F);
        // x 1 is nearer the 16 rpm drive; x 2 lies two blocks from both drives and still takes 16,
        // so in this layout the tie goes to the drive at x 0.
        assertEquals(16.0F, line[1].getSharedTrackSpeed(Direction.SOUTH));
        assertEquals(16.0F, line[2].getSharedTrackSpeed(Direction.SOUTH));
        assertEquals(48.0F, line[3].getSharedTrackSpeed(Direction.SOUTH));
        // x 5 stays empty, so the track at x 6 is cut off from both drives and is expected to read
        // speed 0.
        TrackBlockEntity beyondGap = this.world.place(SgTracks.SUSPENSION_TRACK_ITEM, new BlockPos(6, TrackWorld.LINE_Y, 0));
        assertEquals(0.0F, beyondGap.getSharedTrackSpeed(Direction.SOUTH));

        // Yaw 90 faces west, so tracks placed now face EAST and their line runs along Z.
        this.world.player.setYRot(90.0F);
        TrackBlockEntity drive = this.world.place(SgTracks.DRIVE_TRACK_ITEM, new BlockPos(0, TrackWorld.LINE_Y, 5));
        TrackBlockEntity suspension = this.world.place(SgTracks.SUSPENSION_TRACK_ITEM, new BlockPos(0, TrackWorld.LINE_Y, 6));
        drive.setSpeed(32.0F);
        assertEquals(Direction.EAST, suspension.getBlockState().getValue(TrackBlock.FACING));
        // A drive at +32 gives -32 to its neighbour in a line facing along X, the sign flip the
        // test name refers to.
        assertEquals(-32.0F, suspension.getSharedTrackSpeed(Direction.EAST));
    }

    @Test
    void emptyHandClickTogglesWheelsAndAHeldItemDoesNot() {
        TrackBlockEntity track = this.world.line("D")[0];
        BlockPos pos = track.getBlockPos();
        Vec3 click = Vec3.atCenterOf(pos);

        // A server-side empty-hand click is expected to return CONSUME, and a second click shows
        // the wheels again.
        assertEquals(InteractionResult.CONSUME, this.world.use(ItemStack.EMPTY, pos, Direction.SOUTH, click));
        assertTrue(track.areWheelsHidden());
        this.world.use(ItemStack.EMPTY, pos, Direction.SOUTH, click);
        assertFalse(track.areWheelsHidden());

        // With the tool held the block passes, and the tool's own use is expected to answer
        // without touching the wheels.
        assertNotEquals(InteractionResult.PASS, this.world.use(new ItemStack(SgTracks.TRACK_TUNING_TOOL.get()), pos, Direction.SOUTH, click));
        assertFalse(track.areWheelsHidden());
    }
}
