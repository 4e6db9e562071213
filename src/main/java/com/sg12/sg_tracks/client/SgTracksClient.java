/*
 * Client-only entry for the same mod id: it touches the model and sprite holders so that their
 * static fields are created while the mod is constructed, then binds TrackRenderer to the track
 * block entity type when renderers are registered.
 */
package com.sg12.sg_tracks.client;

import com.sg12.sg_tracks.ModBlockEntities;
import com.sg12.sg_tracks.SgTracks;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@Mod(value = SgTracks.MODID, dist = Dist.CLIENT)
public class SgTracksClient {
    public SgTracksClient(IEventBus modEventBus) {
        // Both init methods are empty; calling them loads each class, and class loading runs its
        // static field initialisers.
        TrackPartialModels.init();
        TrackSpriteShifts.init();
        modEventBus.addListener(SgTracksClient::registerRenderers);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The shared type covers both track blocks, so drive and suspension tracks are drawn by
        // the same renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.TRACK_BLOCK_ENTITY.get(), TrackRenderer::new);
    }
}
