package com.sg12.sg_tracks.example;

import com.sg12.sg_tracks.ModBlockEntities;
import com.sg12.sg_tracks.SgTracks;

import dev.ryanhcode.sable.platform.SableEventPlatform;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModLoader;

/**
 * Plays the host: loads the mod through the stand-in loader, builds a world and shows what the mod does in it.
 */
public final class TrackExample {
    private TrackExample() {
    }

    public static void main(String[] args) {
        ModLoader.load();
        System.out.println("Blocks: " + BuiltInRegistries.BLOCK.keySet());
        System.out.println("Items: " + BuiltInRegistries.ITEM.keySet());
        System.out.println("Block entity types: " + BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet());
        var drive = ModBlockEntities.TRACK_BLOCK_ENTITY.get().create(BlockPos.containing(0, 0, 0), SgTracks.DRIVE_TRACK.get().defaultBlockState());
        System.out.println("Renderer for a track: " + new BlockEntityRenderDispatcher().getRenderer(drive).getClass().getSimpleName());
        System.out.println("Physics-tick hooks with Sable: " + SableEventPlatform.INSTANCE.getPhysicsTickHooks().size());
    }
}
