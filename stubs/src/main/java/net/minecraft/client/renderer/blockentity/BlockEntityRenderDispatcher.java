// Stand-in for Minecraft's block entity render dispatcher: it builds the registered renderers and draws an entity
// with its type's renderer and the light at its position.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    /** Minecraft's packed "no overlay": v = 10, u = 0. */
    private static final int NO_OVERLAY = 10 << 16;

    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers =
            BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) this.renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = this.getRenderer(blockEntity);
        if (renderer != null && blockEntity.getLevel() != null) {
            int light = LevelRenderer.getLightColor(blockEntity.getLevel(), blockEntity.getBlockPos());
            renderer.render(blockEntity, partialTick, poseStack, bufferSource, light, NO_OVERLAY);
        }
    }
}
