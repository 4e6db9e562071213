// Stand-in for Sable's physics system of a level: each step, the actors on every sub-level queue their work, the
// physics-tick hooks run, then each body's velocity takes the impulses that reached it.
package dev.ryanhcode.sable.physics;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.platform.SableEventPlatform;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    private final ServerLevel level;

    public SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    public void tick(double timeStep) {
        List<ServerSubLevel> bodies = Sable.HELPER.getAll(this.level).stream()
                .filter(ServerSubLevel.class::isInstance).map(ServerSubLevel.class::cast).toList();
        for (ServerSubLevel body : bodies) {
            body.beginStep();
            RigidBodyHandle handle = RigidBodyHandle.of(body);
            BlockPos min = body.getPlotMin();
            BlockPos max = body.getPlotMax();
            for (int x = min.getX(); x <= max.getX(); x++) {
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int z = min.getZ(); z <= max.getZ(); z++) {
                        if (this.level.getBlockEntity(new BlockPos(x, y, z)) instanceof BlockEntitySubLevelActor actor) {
                            actor.sable$physicsTick(body, handle, timeStep);
                        }
                    }
                }
            }
        }
        SableEventPlatform.INSTANCE.firePhysicsTick(this, timeStep);
        // In this stub a step only adds the received impulses to the velocities and never moves a
        // pose; Sable's engine also simulates gravity, contacts and motion.
        bodies.forEach(ServerSubLevel::integrate);
    }
}
