// Stand-in for Create's kinetic block entity: the speed and network that Create's propagation gives it, saving
// and client sync through write/read, as Create's smart and synced block entities do.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.KineticNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends BlockEntity {
    /**
     * One static map holds the networks of every level, while Create keeps its networks per level.
     */
    private static final Map<Long, KineticNetwork> NETWORKS = new HashMap<>();

    protected float lastStressApplied;
    protected Long network;
    protected float speed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Create ticks the entity's behaviours here; the stand-in's kinetic entities have none. */
    public void tick() {
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setNetwork(Long network) {
        this.network = network;
    }

    public boolean hasNetwork() {
        return this.network != null;
    }

    public KineticNetwork getOrCreateNetwork() {
        return NETWORKS.computeIfAbsent(this.network, id -> new KineticNetwork());
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", this.speed);
        if (this.network != null) {
            tag.putLong("Network", this.network);
        }
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        this.speed = tag.getFloat("Speed");
        this.network = tag.contains("Network") ? tag.getLong("Network") : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        this.write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        this.read(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        this.write(tag, registries, true);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        this.read(tag, registries, true);
    }
}
