// Stand-in for Sable's pose: a position and an orientation (unrotated until Sable turns the body); a sub-level point
// p lies at orientation * p + position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();

    public Vector3d position() {
        return this.position;
    }

    @Override
    public Vec3 transformPosition(Vec3 position) {
        return JOMLConversion.toMojang(this.orientation.transform(JOMLConversion.toJOML(position)).add(this.position));
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 position) {
        return JOMLConversion.toMojang(this.orientation.transformInverse(JOMLConversion.toJOML(position).sub(this.position)));
    }

    @Override
    public Vec3 transformNormal(Vec3 normal) {
        return JOMLConversion.toMojang(this.transformNormal(JOMLConversion.toJOML(normal)));
    }

    /** Rotates the vector in place. */
    @Override
    public Vector3d transformNormal(Vector3d normal) {
        return this.orientation.transform(normal);
    }

    @Override
    public Vec3 transformNormalInverse(Vec3 normal) {
        return JOMLConversion.toMojang(this.transformNormalInverse(JOMLConversion.toJOML(normal)));
    }

    /** Rotates the vector in place. */
    @Override
    public Vector3d transformNormalInverse(Vector3d normal) {
        return this.orientation.transformInverse(normal);
    }
}
