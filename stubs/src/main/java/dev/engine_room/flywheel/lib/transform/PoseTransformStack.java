// Stand-in for Flywheel's transform stack over a pose stack.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public final class PoseTransformStack implements TransformStack<PoseTransformStack> {
    private final PoseStack stack;

    public PoseTransformStack(PoseStack stack) {
        this.stack = stack;
    }

    @Override
    public PoseTransformStack translate(float x, float y, float z) {
        this.stack.translate(x, y, z);
        return this;
    }

    @Override
    public PoseTransformStack rotate(Quaternionf rotation) {
        this.stack.mulPose(rotation);
        return this;
    }

    @Override
    public PoseTransformStack scale(float x, float y, float z) {
        this.stack.scale(x, y, z);
        return this;
    }
}
