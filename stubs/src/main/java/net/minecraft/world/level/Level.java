// Stand-in for Minecraft's world: blocks, block entities and redstone signals in memory, ray casts through
// full-cube blocks, ticking through block tickers. Played sounds and block updates are kept for the host to read.
package net.minecraft.world.level;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements LevelReader {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Each sound played, as "sound (source) at pos". */
    public final List<String> playedSounds = new ArrayList<>();
    /** Each position whose update was sent to clients. */
    public final List<BlockPos> blockUpdates = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places the state; a new block that is an EntityBlock gets its block entity, as a chunk does. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = this.getBlockState(pos);
        if (state.isAir()) {
            this.blocks.remove(pos);
        } else {
            this.blocks.put(pos, state);
        }
        if (old.getBlock() == state.getBlock() && this.blockEntities.containsKey(pos)) {
            this.blockEntities.get(pos).setBlockState(state);
            return true;
        }
        this.blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                this.blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    /** Stand-in for a redstone source: the signal that the block at pos gives off. */
    public void setSignal(BlockPos pos, int signal) {
        this.signals.put(pos, signal);
    }

    public int getSignal(BlockPos pos, Direction direction) {
        return this.signals.getOrDefault(pos, 0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(this.blockEntities.values())) {
            BlockState state = blockEntity.getBlockState();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    /**
     * Marches the segment through block cells and returns the first non-air one, entered through the face the ray
     * crossed. A cast that ignores a sub-level reads its segment in that sub-level's frame and skips its blocks.
     */
    public BlockHitResult clip(ClipContext context) {
        SubLevel ignored = context.ignoredSubLevel;
        Vec3 from = ignored == null ? context.from : ignored.logicalPose().transformPosition(context.from);
        Vec3 to = ignored == null ? context.to : ignored.logicalPose().transformPosition(context.to);
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        BlockPos cell = BlockPos.containing(from.x, from.y, from.z);
        int[] pos = {cell.getX(), cell.getY(), cell.getZ()};
        double[] next = new double[3];
        double[] step = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = Math.abs(1.0 / delta[axis]);
            double toBoundary = delta[axis] > 0 ? pos[axis] + 1 - start[axis] : start[axis] - pos[axis];
            next[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY : toBoundary * step[axis];
        }
        Direction face = Direction.getNearest(delta[0], delta[1], delta[2]).getOpposite();
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos at = new BlockPos(pos[0], pos[1], pos[2]);
            if (!this.getBlockState(at).isAir() && (ignored == null || !ignored.contains(at))) {
                return new BlockHitResult(from.add(delta[0] * t, delta[1] * t, delta[2] * t), face, at, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += step[axis];
            pos[axis] += delta[axis] > 0 ? 1 : -1;
            face = Direction.get(delta[axis] > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE,
                    Direction.Axis.values()[axis]);
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta[0], delta[1], delta[2]), BlockPos.containing(to.x, to.y, to.z));
    }

    /** Clients are told of the change; the host keeps the position it sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        this.blockUpdates.add(pos);
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.playedSounds.add(sound.getLocation() + " (" + source + ") at " + pos);
    }
}
