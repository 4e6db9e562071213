/*
 * One test loads the mod and checks the result through the built-in registries: each track id
 * resolves to a TrackBlock whose item under the same id places that very block, the shared "track"
 * type creates an entity whose effective part matches its block's part and which the dispatcher
 * draws with TrackRenderer, both tool ids hold TrackTuningToolItem, and exactly one physics hook
 * is installed. The loop runs the same checks for the drive and the suspension track, so both
 * blocks have to be bound to the one entity type.
 */
package com.sg12.sg_tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sg12.sg_tracks.client.TrackRenderer;
import com.sg12.sg_tracks.content.blocks.track.TrackBlock;
import com.sg12.sg_tracks.content.blocks.track.TrackBlockEntity;
import com.sg12.sg_tracks.content.blocks.track.TrackPart;
import com.sg12.sg_tracks.content.item.TrackTuningToolItem;

import dev.ryanhcode.sable.platform.SableEventPlatform;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;

class ModLoadingTest {
    /**
     * Builds ids in the mod's namespace, for example "track" becomes sg_tracks:track.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(SgTracks.MODID, path);
    }

    @Test
    void loadingRegistersTracksToolsEntityTypeRendererAndPhysicsHook() {
        // The registry lookups below find the mod's entries only after this load.
        ModLoader.load();

        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("track"));
        BlockEntityRenderDispatcher dispatcher = new BlockEntityRenderDispatcher();
        for (String name : List.of("drive_track", "suspension_track")) {
            TrackBlock block = (TrackBlock) BuiltInRegistries.BLOCK.get(id(name));
            // assertSame demands the very same block instance, not just an equal one.
            assertSame(block, ((BlockItem) BuiltInRegistries.ITEM.get(id(name))).getBlock());
            TrackBlockEntity track = (TrackBlockEntity) type.create(new BlockPos(0, 64, 0), block.defaultBlockState());
            // The entity is created outside any level, so its effective part has to come from the
            // block state it was given.
            assertSame(block.getPart(), track.getEffectivePart());
            assertInstanceOf(TrackRenderer.class, dispatcher.getRenderer(track));
        }
        assertEquals(TrackPart.DRIVE, ((TrackBlock) BuiltInRegistries.BLOCK.get(id("drive_track"))).getPart());
        assertEquals(TrackPart.SUSPENSION, ((TrackBlock) BuiltInRegistries.BLOCK.get(id("suspension_track"))).getPart());
        assertInstanceOf(TrackTuningToolItem.class, BuiltInRegistries.ITEM.get(id("track_tuning_tool")));
        assertInstanceOf(TrackTuningToolItem.class, BuiltInRegistries.ITEM.get(id("track_block_tuning_tool")));
        // Exactly one: a second registration of the batch hook would fail this check.
        assertEquals(1, SableEventPlatform.INSTANCE.getPhysicsTickHooks().size());
    }
}
