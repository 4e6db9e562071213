// Stand-in for Catnip's transformable model buffer: it composes its transforms, then hands the piece to a buffer.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class SuperByteBuffer implements TransformStack<SuperByteBuffer> {
    private final ResourceLocation model;
    private final Matrix4f transform = new Matrix4f();
    private int light;
    private float uvScroll;

    public SuperByteBuffer(ResourceLocation model) {
        this.model = model;
    }

    @Override
    public SuperByteBuffer translate(float x, float y, float z) {
        this.transform.translate(x, y, z);
        return this;
    }

    @Override
    public SuperByteBuffer rotate(Quaternionf rotation) {
        this.transform.rotate(rotation);
        return this;
    }

    @Override
    public SuperByteBuffer scale(float x, float y, float z) {
        this.transform.scale(x, y, z);
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    /** Scrolls the UVs by the amount in V, within the entry's target sprite. */
    public SuperByteBuffer shiftUVScrolling(SpriteShiftEntry entry, float amount) {
        // This stub ignores the entry and only records the amount for renderInto; Catnip's buffer
        // remaps each UV using the entry's original and target sprites.
        this.uvScroll = amount;
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer buffer) {
        buffer.drawPiece(this.model, new Matrix4f(poseStack.last().pose()).mul(this.transform), this.light, this.uvScroll);
    }
}
