// Stand-in for Blaze3D's vertex sink. The stand-in renderer has no geometry, so a buffer receives each drawn
// piece whole: its model, final transform, packed light and UV scroll (0 when unscrolled).
package com.mojang.blaze3d.vertex;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

@FunctionalInterface
public interface VertexConsumer {
    void drawPiece(ResourceLocation model, Matrix4f transform, int light, float uvScroll);
}
