/*
 * Tests the two tuning tools on tracks placed through TrackWorld. Sneak-use in the air steps a
 * tool through its modes with a gold action-bar message. Plain use on a track changes one tuning
 * step and reports it in gray: the system tool changes every track in the line, the block tool
 * only the clicked one. Each report must come with exactly one crafter click sound.
 */
package com.sg12.sg_tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TuningToolTest {
    private final TrackWorld world = new TrackWorld();
    /**
     * These are the player's and level's own lists, so clearing them here empties what later uses
     * append to.
     */
    private final List<Component> messages = this.world.player.actionBarMessages;
    private final List<String> sounds = this.world.level.playedSounds;

    /**
     * useItem with no block hit stands for a right-click in the air, which cycles modes while
     * sneaking.
     */
    private InteractionResult useInAir(ItemStack tool) {
        this.world.player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        return this.world.player.gameMode.useItem(this.world.player, this.world.level, tool, InteractionHand.MAIN_HAND);
    }

    private InteractionResult useOn(ItemStack tool, TrackBlockEntity track) {
        return this.world.use(tool, track.getBlockPos(), Direction.UP, Vec3.atCenterOf(track.getBlockPos()));
    }

    /**
     * Each sneak-use advances one mode from Size. For the system tool, 1 use gives Track Width, 3
     * give Position and 5 give Reset. For the block tool, 2 give Stiffness. Sneak is released
     * afterwards so that later uses tune instead of cycling.
     */
    private ItemStack cycledTo(Supplier<? extends Item> tool, int sneakUses) {
        ItemStack stack = new ItemStack(tool.get());
        this.world.player.setShiftKeyDown(true);
        for (int i = 0; i < sneakUses; i++) {
            this.useInAir(stack);
        }
        this.world.player.setShiftKeyDown(false);
        return stack;
    }

    /** The last action-bar message, checked to be the newest sound's only companion and of the colour. */
    private String lastMessage(int messagesBefore, ChatFormatting colour) {
        // messagesBefore is the count before the action, and both lists must grow by exactly one,
        // which keeps messages and sounds index-aligned.
        assertEquals(messagesBefore + 1, this.messages.size());
        assertEquals(messagesBefore + 1, this.sounds.size());
        assertTrue(this.sounds.get(messagesBefore).startsWith("create:crafter_click"));
        Component message = this.messages.get(messagesBefore);
        assertEquals(Style.EMPTY.withColor(colour), message.getStyle());
        return message.getString();
    }

    @Test
    void sneakUseInTheAirCyclesEachToolsModesWhilePlainUsePasses() {
        ItemStack system = new ItemStack(SgTracks.TRACK_TUNING_TOOL.get());
        // Without sneaking, use in the air passes and posts nothing.
        assertEquals(InteractionResult.PASS, this.useInAir(system));
        assertTrue(this.messages.isEmpty());

        this.world.player.setShiftKeyDown(true);
        // Six sneak-uses cycle back to Size, so a new tool starts in Size mode.
        for (String mode : List.of("Track Width", "Wheel Width", "Position", "Stiffness", "Reset", "Size")) {
            this.useInAir(system);
            assertEquals("Mode: " + mode, this.lastMessage(this.messages.size() - 1, ChatFormatting.GOLD));
        }
        ItemStack block = new ItemStack(SgTracks.TRACK_BLOCK_TUNING_TOOL.get());
        // The block tool has only three modes and also starts from Size.
        for (String mode : List.of("Wheel Width", "Stiffness", "Size")) {
            this.useInAir(block);
            assertEquals("Mode: " + mode, this.lastMessage(this.messages.size() - 1, ChatFormatting.GOLD));
        }
    }

    @Test
    void systemToolTunesTheWholeLineAndBlockToolOneBlock() {
        TrackBlockEntity[] line = this.world.line("DSSD");
        // A new system tool is in Size mode, and one use on any track sets all four tracks to step
        // 2, Large.
        this.useOn(new ItemStack(SgTracks.TRACK_TUNING_TOOL.get()), line[1]);
        assertEquals("Size: Large", this.lastMessage(0, ChatFormatting.GRAY));
        for (TrackBlockEntity track : line) {
            assertEquals(2, track.getSizeStep());
        }

        // The block tool then raises only line[2], from 2 to 4 (Huge), while line[1] keeps 2.
        this.useOn(new ItemStack(SgTracks.TRACK_BLOCK_TUNING_TOOL.get()), line[2]);
        assertEquals("Size: Huge", this.lastMessage(1, ChatFormatting.GRAY));
        assertEquals(4, line[2].getSizeStep());
        assertEquals(2, line[1].getSizeStep());
    }

    @Test
    void aStepPastTheRangeIsSilentAndSneakingStepsDown() {
        TrackBlockEntity track = this.world.line("D")[0];
        ItemStack stiffness = this.cycledTo(SgTracks.TRACK_BLOCK_TUNING_TOOL, 2);
        this.messages.clear();
        this.sounds.clear();
        // From the default stiffness of 2, four uses reach 6. The fifth would pass the top, so it
        // changes nothing and sends no message or sound.
        for (int i = 0; i < 5; i++) {
            this.useOn(stiffness, track);
        }
        assertEquals(6, track.getStiffnessStep());
        assertEquals(4, this.messages.size());
        assertEquals(4, this.sounds.size());

        // Sneaking while using the tool on the track steps down, from 6 to 5, with the fifth
        // message.
        this.world.player.setShiftKeyDown(true);
        this.useOn(stiffness, track);
        assertEquals(5, track.getStiffnessStep());
        assertEquals("Stiffness: 5", this.messages.get(4).getString());
    }

    @Test
    void positionMapsTheClickAlongTheFacingAxis() {
        TrackBlockEntity track = this.world.line("D")[0];
        ItemStack position = this.cycledTo(SgTracks.TRACK_TUNING_TOOL, 3);
        BlockPos pos = track.getBlockPos();
        this.messages.clear();
        // A top-face click 0.4 past the block centre along z, the facing axis, gives offset 0.6,
        // shown with two decimals.
        this.world.use(position, pos, Direction.UP, new Vec3(0.5, pos.getY() + 1.0, 0.9));
        assertEquals(0.6, track.getTrackPositionOffset(), 1e-9);
        assertEquals("Position: 0.60", this.messages.get(0).getString());
        // A click on the south face, further along z at 1.2, gives 0.75.
        this.world.use(position, pos, Direction.SOUTH, new Vec3(0.5, pos.getY() + 0.5, 1.2));
        assertEquals(0.75, track.getTrackPositionOffset(), 1e-9);
    }

    @Test
    void resetRestoresTuningAndWheelsButNotSize() {
        TrackBlockEntity track = this.world.line("D")[0];
        track.adjustSizeBlock(1);
        track.adjustWidthBlock(2);
        track.adjustWheelWidthBlock(-1);
        track.adjustStiffnessBlock(3);
        track.setTrackPositionSystem(0.5);
        track.toggleWheelVisibility();
        this.messages.clear();
        this.useOn(this.cycledTo(SgTracks.TRACK_TUNING_TOOL, 5), track);
        assertEquals("Reset: Defaults restored", this.messages.get(this.messages.size() - 1).getString());
        // Size keeps its tuned 2, while width, wheel width and stiffness return to 0, 0 and 2.
        assertEquals(List.of(2, 0, 0, 2), List.of(track.getSizeStep(), track.getWidthStep(), track.getWheelWidthStep(), track.getStiffnessStep()));
        assertEquals(0.0, track.getTrackPositionOffset());
        assertFalse(track.areWheelsHidden());
    }

    @Test
    void aBlockToolHoldingASystemOnlyModeTunesSizeAndOtherBlocksPass() {
        TrackBlockEntity track = this.world.line("D")[0];
        ItemStack block = new ItemStack(SgTracks.TRACK_BLOCK_TUNING_TOOL.get());
        // Copies the custom data of a system tool set to Track Width onto a block tool, giving it
        // a mode that the block tool's own cycle lacks.
        block.set(DataComponents.CUSTOM_DATA, this.cycledTo(SgTracks.TRACK_TUNING_TOOL, 1).getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY));
        this.useOn(block, track);
        // That mode tunes size instead, from the default to 2, and leaves width at 0.
        assertEquals(2, track.getSizeStep());
        assertEquals(0, track.getWidthStep());

        BlockPos hull = new BlockPos(0, TrackWorld.LINE_Y - 1, 0);
        // Using the tool on the stone hull, which holds no track, passes.
        assertEquals(InteractionResult.PASS, this.world.use(block, hull, Direction.UP, Vec3.atCenterOf(hull)));
    }
}
