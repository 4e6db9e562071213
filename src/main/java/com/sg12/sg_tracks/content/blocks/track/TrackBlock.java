/*
 * A track block whose part is set on the block instance while its block state carries only a
 * horizontal facing. Placement turns it to face away from the placer, and on the server the new
 * block entity then copies tuning from its neighbours. A click with an empty main hand toggles
 * wheel visibility on the server, and the ticker forwards each tick of the track type to
 * TrackBlockEntity.tick. For the kinetic side it turns on its facing's axis and has shafts only on
 * the two faces along that axis.
 */
package com.sg12.sg_tracks.content.blocks.track;

import com.sg12.sg_tracks.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.IRotate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A kinetic track block turning on its facing's axis. Its part decides what its TrackBlockEntity does.
 */
public class TrackBlock extends Block implements EntityBlock, IRotate {
    /**
     * Horizontal only, so a track has one of four facings and never faces up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Fixed for the life of the block; drive and suspension are two separate block instances, not
     * two states of one block.
     */
    private final TrackPart part;

    public TrackBlock(Properties properties, TrackPart part) {
        super(properties);
        this.part = part;
    }

    public TrackPart getPart() {
        return this.part;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property; without it here, setValue(FACING, ...) would throw on this
        // block's states.
        builder.add(FACING);
    }

    /**
     * Faces the player who places it, so it faces away from the vehicle.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: a player looking north gets a track facing SOUTH.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs on the server only, and the pattern match skips the call when no track entity is at
        // pos.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof TrackBlockEntity track) {
            track.inheritSettingsFromNeighbors();
        }
    }

    /**
     * An empty hand hides or shows the wheels; a held item is left to its own use.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Anything held in the main hand returns PASS so the item's own use can run; PASS also
        // covers a missing track entity.
        if (!player.getMainHandItem().isEmpty() || !(level.getBlockEntity(pos) instanceof TrackBlockEntity track)) {
            return InteractionResult.PASS;
        }
        // The toggle runs only on the server; the client side just reports success.
        if (!level.isClientSide) {
            track.toggleWheelVisibility();
        }
        // Gives SUCCESS on the client and CONSUME on the server, which the empty-hand test
        // expects.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrackBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check gives the ticker to the track type and returns null, meaning no ticking,
        // for any other type; it is handed out on client and server alike.
        return type == ModBlockEntities.TRACK_BLOCK_ENTITY.get() ? (tickLevel, pos, tickState, be) -> ((TrackBlockEntity) be).tick() : null;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Example: a track facing SOUTH turns on the Z axis.
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Example: facing SOUTH gives shafts on the NORTH and SOUTH faces and none on EAST or
        // WEST.
        return face.getAxis() == this.getRotationAxis(state);
    }
}
