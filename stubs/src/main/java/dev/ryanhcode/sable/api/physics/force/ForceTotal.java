// Stand-in for Sable's force total: the sum of impulses and of their torques about the centre of mass.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ForceTotal {
    private final Vector3d impulse = new Vector3d();
    private final Vector3d torque = new Vector3d();

    public void applyImpulseAtPoint(ServerSubLevel subLevel, Vector3dc point, Vector3dc impulse) {
        this.impulse.add(impulse);
        this.torque.add(new Vector3d(point).sub(subLevel.getMassTracker().getCenterOfMass()).cross(impulse));
    }

    public Vector3dc getImpulse() {
        return this.impulse;
    }

    public Vector3dc getTorque() {
        return this.torque;
    }

    public void reset() {
        this.impulse.zero();
        this.torque.zero();
    }
}
