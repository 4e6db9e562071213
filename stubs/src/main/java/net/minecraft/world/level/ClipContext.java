// Stand-in for Minecraft's ray-cast request, with Sable's mixin that lets a cast ignore one sub-level.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext implements ClipContextExtension {
    final Vec3 from;
    final Vec3 to;
    SubLevel ignoredSubLevel;

    /**
     * Drops block, fluid and collision arguments, which Minecraft keeps to pick shapes.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void sable$setIgnoredSubLevel(SubLevel subLevel) {
        this.ignoredSubLevel = subLevel;
    }

    public enum Block { COLLIDER }

    public enum Fluid { NONE }
}
