// Stand-in for Sable's read-only pose: maps points and directions between a sub-level's frame and the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public interface Pose3dc {
    Vec3 transformPosition(Vec3 position);

    Vec3 transformPositionInverse(Vec3 position);

    Vec3 transformNormal(Vec3 normal);

    Vector3d transformNormal(Vector3d normal);

    Vec3 transformNormalInverse(Vec3 normal);

    Vector3d transformNormalInverse(Vector3d normal);
}
