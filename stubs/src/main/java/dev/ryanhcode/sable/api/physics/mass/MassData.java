// Stand-in for Sable's mass data: a mass spread evenly over the sub-level's box of blocks.
package dev.ryanhcode.sable.api.physics.mass;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassData {
    private final Vector3d centerOfMass;
    private final Vector3d size;
    private double mass;

    public MassData(double mass, Vector3dc centerOfMass, Vector3dc size) {
        this.mass = mass;
        this.centerOfMass = new Vector3d(centerOfMass);
        this.size = new Vector3d(size);
    }

    public double getMass() {
        return this.mass;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public Vector3dc getCenterOfMass() {
        return this.centerOfMass;
    }

    /** A torque divided by the principal moments of inertia of a solid box, in place. */
    public Vector3d applyInverseInertia(Vector3d torque) {
        double sx = this.size.x * this.size.x;
        double sy = this.size.y * this.size.y;
        double sz = this.size.z * this.size.z;
        return torque.div(this.mass * (sy + sz) / 12.0, this.mass * (sx + sz) / 12.0, this.mass * (sx + sy) / 12.0);
    }

    /** How readily the body gives way to an impulse along the normal at the point: 1/m + (r x n) . I^-1 (r x n). */
    public double getInverseNormalMass(Vector3dc point, Vector3dc normal) {
        Vector3d arm = new Vector3d(point).sub(this.centerOfMass).cross(normal);
        return 1.0 / this.mass + arm.dot(this.applyInverseInertia(new Vector3d(arm)));
    }
}
