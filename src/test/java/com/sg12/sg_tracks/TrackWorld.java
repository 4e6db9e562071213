package com.sg12.sg_tracks;

import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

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

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.level.tickBlockEntities();
        }
    }
}
