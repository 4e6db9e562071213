package com.sg12.sg_tracks;

import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * A loaded mod, a server level and a player who looks north, so that the tracks he places face south and their
 * line runs along X. Tracks stand at y = 100 on a hull row at y = 99.
 */
final class TrackWorld {
    static final int LINE_Y = 100;

    final ServerLevel level = new ServerLevel();
    final ServerPlayer player = new ServerPlayer(this.level);

    TrackWorld() {
        ModLoader.load();
        this.player.setYRot(180.0F);
    }

    /** Places tracks at x = 0, 1, ... from a pattern of D (drive) and S (suspension). */
    TrackBlockEntity[] line(String parts) {
        TrackBlockEntity[] tracks = new TrackBlockEntity[parts.length()];
        for (int x = 0; x < tracks.length; x++) {
            tracks[x] = this.place(parts.charAt(x) == 'D' ? SgTracks.DRIVE_TRACK_ITEM : SgTracks.SUSPENSION_TRACK_ITEM, new BlockPos(x, LINE_Y, 0));
        }
        return tracks;
    }

    /** The player clicks the top of a hull block under pos with the item. */
    TrackBlockEntity place(Supplier<? extends Item> item, BlockPos pos) {
        BlockPos hull = new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
        this.level.setBlock(hull, Blocks.STONE.defaultBlockState(), 3);
        this.use(new ItemStack(item.get()), hull, Direction.UP, Vec3.atCenterOf(pos).subtract(0.0, 0.5, 0.0));
        return (TrackBlockEntity) this.level.getBlockEntity(pos);
    }

    /** The player right-clicks a face of the block at pos, at the click point, holding the stack. */
    InteractionResult use(ItemStack stack, BlockPos pos, Direction face, Vec3 click) {
        this.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return this.player.gameMode.useItemOn(this.player, this.level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(click, face, pos, false));
    }

    /**
     * Makes the blocks from x = 0 to length - 1 (tracks and hull) one sub-level and poses it so that the tracks stand
     * just on stone ground whose top is at y = 64 in the world, plus the lift.
     */
    ServerSubLevel body(int length, double mass, double lift) {
        for (int x = -2; x <= length + 1; x++) {
            for (int z = -3; z <= 3; z++) {
                this.level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        ServerSubLevel body = new ServerSubLevel(this.level, new BlockPos(0, LINE_Y - 1, 0), new BlockPos(length - 1, LINE_Y, 0), mass);
        body.logicalPose().position().set(0.0, 64 - LINE_Y + lift, 0.0);
        return body;
    }

    void physicsTick() {
        new SubLevelPhysicsSystem(this.level).tick(0.05);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.level.tickBlockEntities();
        }
    }
}
