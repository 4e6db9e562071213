// Stand-in for Sable's server sub-level: a rigid body with mass and velocity that takes the impulses handed to it.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ServerSubLevel extends SubLevel {
    private final MassData massData;
    /** World-frame linear velocity, in blocks per second. */
    private final Vector3d velocity = new Vector3d();
    /** World-frame angular velocity, in radians per second. */
    private final Vector3d angularVelocity = new Vector3d();
    /** The world-frame impulses that reached the body in the current step, one per application. */
    private final List<Vector3d> receivedImpulses = new ArrayList<>();
    private final Vector3d pendingTorque = new Vector3d();

    public ServerSubLevel(ServerLevel level, BlockPos min, BlockPos max, double mass) {
        super(level, min, max);
        this.massData = new MassData(mass,
                new Vector3d((min.getX() + max.getX() + 1) / 2.0, (min.getY() + max.getY() + 1) / 2.0, (min.getZ() + max.getZ() + 1) / 2.0),
                new Vector3d(max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1));
    }

    public MassData getMassTracker() {
        return this.massData;
    }

    public Vector3d getVelocity() {
        return this.velocity;
    }

    public List<Vector3d> getReceivedImpulses() {
        return this.receivedImpulses;
    }

    public BlockPos getPlotMin() {
        return this.min;
    }

    public BlockPos getPlotMax() {
        return this.max;
    }

    /** The world velocity of a point given in this sub-level's frame. */
    public Vector3d velocityAt(Vector3dc localPoint) {
        Vector3d arm = this.logicalPose().transformNormal(new Vector3d(localPoint).sub(this.massData.getCenterOfMass()));
        return new Vector3d(this.angularVelocity).cross(arm).add(this.velocity);
    }

    /** Takes an impulse and torque given in this sub-level's frame. */
    public void receive(Vector3dc impulse, Vector3dc torque) {
        this.receivedImpulses.add(this.logicalPose().transformNormal(new Vector3d(impulse)));
        this.pendingTorque.add(torque);
    }

    /** Starts a physics step with nothing received. */
    public void beginStep() {
        this.receivedImpulses.clear();
        this.pendingTorque.zero();
    }

    /** Changes the velocities by what the body received in this step. */
    public void integrate() {
        for (Vector3d impulse : this.receivedImpulses) {
            this.velocity.fma(1.0 / this.massData.getMass(), impulse);
        }
        this.angularVelocity.add(this.logicalPose().transformNormal(this.massData.applyInverseInertia(new Vector3d(this.pendingTorque))));
    }
}
