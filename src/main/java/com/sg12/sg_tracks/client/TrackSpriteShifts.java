/*
 * Holds one sprite shift from the belt texture to its scroll texture, which the renderer can use
 * to scroll the belt; init only loads the class so the entry exists from client construction
 * onwards.
 */
package com.sg12.sg_tracks.client;

import com.sg12.sg_tracks.SgTracks;

import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.minecraft.resources.ResourceLocation;

public final class TrackSpriteShifts {
    public static final SpriteShiftEntry BELT = SpriteShifter.get(
            ResourceLocation.fromNamespaceAndPath(SgTracks.MODID, "block/track/belt"),
            ResourceLocation.fromNamespaceAndPath(SgTracks.MODID, "block/track/belt_scroll"));

    private TrackSpriteShifts() {
    }

    public static void init() {
    }
}
