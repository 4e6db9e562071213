/*
 * Checks what survives a save and reload, that out-of-range saved steps load clamped, that the
 * client update tag carries the wheel angle and extension, and which partial models the renderer
 * draws and whether the belt scrolls. render swaps drawing for a consumer that records each
 * piece's model path, minus the "block/track/" folder, along with its uv scroll, so tests compare
 * plain lists of names and scroll values. A world string such as "DS" gives a drive followed by a
 * suspension, as the test names show.
 */
package com.sg12.sg_tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class SaveAndRenderTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test starts in a fresh
     * world.
     */
    private final TrackWorld world = new TrackWorld();
    private final HolderLookup.Provider registries = this.world.level.registryAccess();

    private record Piece(String model, float uvScroll) {
    }

    /**
     * Renders at partial tick 1.0, the value the scroll checks below are based on.
     */
    private List<Piece> render(TrackBlockEntity track) {
        List<Piece> drawn = new ArrayList<>();
        new BlockEntityRenderDispatcher().render(track, 1.0F, new PoseStack(), renderType ->
                (model, transform, light, uvScroll) -> drawn.add(new Piece(model.getPath().replace("block/track/", ""), uvScroll)));
        return drawn;
    }

    private List<String> models(TrackBlockEntity track) {
        return this.render(track).stream().map(Piece::model).toList();
    }

    /**
     * Loads into a fresh entity at the same position and state, so nothing but the saved tag
     * carries over.
     */
    private TrackBlockEntity loaded(CompoundTag tag, TrackBlockEntity like) {
        TrackBlockEntity loaded = new TrackBlockEntity(like.getBlockPos(), like.getBlockState());
        loaded.loadWithComponents(tag, this.registries);
        return loaded;
    }

    @Test
    void savedTuningLoadsBackAndClientsAlsoGetExtensionAndAngle() {
        TrackBlockEntity track = this.world.line("D")[0];
        track.adjustSizeBlock(1);
        track.adjustWidthBlock(3);
        track.adjustWheelWidthBlock(-2);
        track.adjustStiffnessBlock(-2);
        // The stiffness step of -2 is expected to come back as 0, while width 3 and wheel width -2
        // survive the round trip.
        track.setTrackPositionSystem(-0.4);
        track.toggleWheelVisibility();
        track.setSpeed(24.0F);
        // Ticking at speed 24 makes the wheel angle non-zero before the save.
        this.world.tick(5);

        TrackBlockEntity loaded = this.loaded(track.saveWithoutMetadata(this.registries), track);
        assertEquals(List.of(2, 3, -2, 0), List.of(loaded.getSizeStep(), loaded.getWidthStep(), loaded.getWheelWidthStep(), loaded.getStiffnessStep()));
        assertEquals(-0.4, loaded.getTrackPositionOffset());
        assertTrue(loaded.areWheelsHidden());
        // The full save is not expected to keep the wheel angle: the reloaded copy reads 0.
        assertEquals(0.0F, loaded.getLerpedAngle(1.0F));

        // The tuning calls are expected to have sent a block update for this position.
        assertTrue(this.world.level.blockUpdates.contains(track.getBlockPos()));
        TrackBlockEntity client = new TrackBlockEntity(track.getBlockPos(), track.getBlockState());
        client.handleUpdateTag(track.getUpdatePacket().getTag(), this.registries);
        assertNotEquals(0.0F, track.getLerpedAngle(1.0F));
        // The client copy built from the update tag reads, already at partial tick 0, the angle
        // the server shows at partial tick 1.
        assertEquals(track.getLerpedAngle(1.0F), client.getLerpedAngle(0.0F));
        assertEquals(track.getLerpedExtension(1.0F), client.getLerpedExtension(0.0F));
        assertEquals(2, client.getSizeStep());
    }

    @Test
    void outOfRangeSavedStepsLoadClamped() {
        TrackBlockEntity track = this.world.line("D")[0];
        CompoundTag tag = track.saveWithoutMetadata(this.registries);
        // Writes values outside the ranges straight into the tag: size 9 is expected to load as 4
        // and width -7 as -2.
        tag.putInt("SizeStep", 9);
        tag.putInt("WidthStep", -7);
        TrackBlockEntity loaded = this.loaded(tag, track);
        assertEquals(4, loaded.getSizeStep());
        assertEquals(-2, loaded.getWidthStep());
    }

    @Test
    void driveDrawsCogAndWrappedBeltAndTheSuspensionBesideItDrawsWheelBeltsAndBridge() {
        TrackBlockEntity[] line = this.world.line("DS");
        // The drive is expected to draw cogs, then a wrapped link, then a straight link, in that
        // order.
        assertEquals(List.of("cogs", "wrapped_link", "track_link"), this.models(line[0]));
        assertEquals(List.of("wheels", "track_link", "track_link_down", "track_bridge_link"), this.models(line[1]));
    }

    @Test
    void hiddenWheelsKeepTheBeltsAndSmallTracksUseShortLinks() {
        TrackBlockEntity[] line = this.world.line("DS");
        line[1].toggleWheelVisibility();
        // A size change made system-wide from the drive is expected to shorten the suspension's
        // links too, while hidden wheels drop only the wheels model.
        line[0].adjustSizeSystem(-1);
        assertEquals(List.of("cogs", "wrapped_link_short", "track_link_short"), this.models(line[0]));
        assertEquals(List.of("track_link_short", "track_link_down_short", "track_bridge_link"), this.models(line[1]));
    }

    @Test
    void aMovingLineScrollsItsBeltAndAStillOneDoesNot() {
        TrackBlockEntity[] line = this.world.line("DS");
        // No drive has a speed here, so the line is still.
        this.world.tick(3);
        // The bridge link keeps its fixed texture phase; the straight links rest unscrolled.
        assertEquals(List.of(new Piece("wheels", 0.0F), new Piece("track_link", 0.0F), new Piece("track_link_down", 0.0F)),
                this.render(line[1]).subList(0, 3));
        line[0].setSpeed(32.0F);
        this.world.tick(3);
        // Once the drive turns, every link piece, the bridge included, is expected to carry a
        // non-zero scroll.
        assertFalse(this.render(line[1]).stream().filter(piece -> piece.model().contains("link")).anyMatch(piece -> piece.uvScroll() == 0.0F));
    }
}
