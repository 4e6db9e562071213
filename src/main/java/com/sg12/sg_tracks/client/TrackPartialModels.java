/*
 * Static holders for the nine partial models under the mod's "block/track/" folder, which the
 * renderer picks among per part, size and wheel visibility, as the render tests show. Calling the
 * empty init loads the class, which runs every field initialiser and so creates all the entries at
 * once.
 */
package com.sg12.sg_tracks.client;

import com.sg12.sg_tracks.SgTracks;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class TrackPartialModels {
    public static final PartialModel COGS = block("cogs");
    public static final PartialModel WHEELS = block("wheels");
    public static final PartialModel TRACK_LINK = block("track_link");
    public static final PartialModel TRACK_LINK_SHORT = block("track_link_short");
    public static final PartialModel TRACK_LINK_DOWN = block("track_link_down");
    public static final PartialModel TRACK_LINK_DOWN_SHORT = block("track_link_down_short");
    public static final PartialModel WRAPPED_LINK = block("wrapped_link");
    public static final PartialModel WRAPPED_LINK_SHORT = block("wrapped_link_short");
    public static final PartialModel TRACK_BRIDGE_LINK = block("track_bridge_link");

    private TrackPartialModels() {
    }

    /**
     * For example "cogs" becomes sg_tracks:block/track/cogs.
     */
    private static PartialModel block(String name) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(SgTracks.MODID, "block/track/" + name));
    }

    /**
     * Loads the models before the client bakes them.
     */
    public static void init() {
    }
}
