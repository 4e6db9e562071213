// Stand-in for Sable's physics-tick callback.
package dev.ryanhcode.sable.api.event;

import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;

@FunctionalInterface
public interface SablePrePhysicsTickEvent {
    void prePhysicsTick(SubLevelPhysicsSystem physicsSystem, double timeStep);
}
