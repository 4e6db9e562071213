// Stand-in for Sable's handle on a sub-level's rigid body.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return new RigidBodyHandle(subLevel);
    }

    /** Adds the total's impulse and torque to the body for this step, then empties the total. */
    public void applyForcesAndReset(ForceTotal total) {
        this.subLevel.receive(total.getImpulse(), total.getTorque());
        total.reset();
    }
}
