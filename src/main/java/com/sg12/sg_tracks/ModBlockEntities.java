/*
 * Registers one block entity type, "track", under the mod's namespace and binds it to both the
 * drive and the suspension track blocks, so both create a TrackBlockEntity.
 */
package com.sg12.sg_tracks;

import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SgTracks.MODID);

    /**
     * The supplier runs at registration time and calls get() on the block holders, so it needs
     * those blocks registered already; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrackBlockEntity>> TRACK_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("track", () -> BlockEntityType.Builder
                    .of(TrackBlockEntity::new, SgTracks.DRIVE_TRACK.get(), SgTracks.SUSPENSION_TRACK.get())
                    .build(null));
}
