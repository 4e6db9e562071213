// Stand-in for Sable's event platform: it keeps the physics-tick hooks that mods hand it.
package dev.ryanhcode.sable.platform;

import dev.ryanhcode.sable.api.event.SablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SableEventPlatform {
    public static final SableEventPlatform INSTANCE = new SableEventPlatform();

    private final List<SablePrePhysicsTickEvent> physicsTickHooks = new ArrayList<>();

    private SableEventPlatform() {
    }

    public void onPhysicsTick(SablePrePhysicsTickEvent hook) {
        this.physicsTickHooks.add(hook);
    }

    public List<SablePrePhysicsTickEvent> getPhysicsTickHooks() {
        return Collections.unmodifiableList(this.physicsTickHooks);
    }

    public void firePhysicsTick(SubLevelPhysicsSystem physicsSystem, double timeStep) {
        for (SablePrePhysicsTickEvent hook : this.physicsTickHooks) {
            hook.prePhysicsTick(physicsSystem, timeStep);
        }
    }
}
