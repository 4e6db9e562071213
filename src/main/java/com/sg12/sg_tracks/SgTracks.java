/*
 * Holds the deferred registers and holders that other classes read through get(): two track
 * blocks, which differ only in their TrackPart, a block item for each, and two tuning tool items
 * made by two factory methods of one class. The item suppliers call DRIVE_TRACK.get() and
 * SUSPENSION_TRACK.get(), so they depend on the blocks being registered before the items. The
 * constructor attaches all three registers to the mod event bus, which fills them, and then
 * installs a single physics-tick hook.
 */
package com.sg12.sg_tracks;

import com.sg12.sg_tracks.content.blocks.track.TrackBlock;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;
import com.sg12.sg_tracks.content.blocks.track.TrackPart;
import com.sg12.sg_tracks.content.item.TrackTuningToolItem;

import dev.ryanhcode.sable.platform.SableEventPlatform;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the track blocks, their items, the tuning tools and the track block entity type, and hands the batched
 * track impulses to Sable's physics tick.
 */
@Mod(SgTracks.MODID)
public class SgTracks {
    /**
     * Namespace of every id registered here and of the model and texture paths used on the client.
     */
    public static final String MODID = "sg_tracks";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);

    /**
     * Both blocks use default properties; the TrackPart passed in is the only thing that sets them
     * apart.
     */
    public static final DeferredHolder<Block, TrackBlock> DRIVE_TRACK = BLOCKS.register("drive_track",
            () -> new TrackBlock(BlockBehaviour.Properties.of(), TrackPart.DRIVE));
    public static final DeferredHolder<Block, TrackBlock> SUSPENSION_TRACK = BLOCKS.register("suspension_track",
            () -> new TrackBlock(BlockBehaviour.Properties.of(), TrackPart.SUSPENSION));

    public static final DeferredHolder<Item, BlockItem> DRIVE_TRACK_ITEM = ITEMS.register("drive_track",
            () -> new BlockItem(DRIVE_TRACK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> SUSPENSION_TRACK_ITEM = ITEMS.register("suspension_track",
            () -> new BlockItem(SUSPENSION_TRACK.get(), new Item.Properties()));
    /**
     * The two tools share TrackTuningToolItem and differ only in the factory method used, system
     * or block.
     */
    public static final DeferredHolder<Item, TrackTuningToolItem> TRACK_TUNING_TOOL = ITEMS.register("track_tuning_tool",
            () -> TrackTuningToolItem.system(new Item.Properties()));
    public static final DeferredHolder<Item, TrackTuningToolItem> TRACK_BLOCK_TUNING_TOOL = ITEMS.register("track_block_tuning_tool",
            () -> TrackTuningToolItem.block(new Item.Properties()));

    /**
     * The mod loader passes the mod's own event bus; the registers take their entries only once
     * they are attached to it.
     */
    public SgTracks(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        // Runs after the tracks' physics ticks have queued their impulses.
        SableEventPlatform.INSTANCE.onPhysicsTick((physicsSystem, timeStep) ->
                TrackBlockEntity.applyAllBatchedForces(physicsSystem.getLevel(), timeStep));
    }
}
