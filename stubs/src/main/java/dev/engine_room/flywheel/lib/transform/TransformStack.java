// Stand-in for Flywheel's transform stack: chained translations, rotations and scales.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public interface TransformStack<Self extends TransformStack<Self>> {
    static PoseTransformStack of(PoseStack stack) {
        return new PoseTransformStack(stack);
    }

    Self translate(float x, float y, float z);

    Self rotate(Quaternionf rotation);

    Self scale(float x, float y, float z);

    default Self center() {
        return this.translate(0.5f, 0.5f, 0.5f);
    }

    default Self uncenter() {
        return this.translate(-0.5f, -0.5f, -0.5f);
    }

    default Self rotateXDegrees(float degrees) {
        return this.rotate(new Quaternionf().rotateX((float) Math.toRadians(degrees)));
    }

    default Self rotateYDegrees(float degrees) {
        return this.rotate(new Quaternionf().rotateY((float) Math.toRadians(degrees)));
    }
}
