// Stand-in for Sable's block physics properties. The stand-in loads no per-block property configuration, so every
// block has the default friction.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsBlockPropertyHelper {
    private static final double DEFAULT_FRICTION = 1.0;

    private PhysicsBlockPropertyHelper() {
    }

    public static double getFriction(BlockState state) {
        return DEFAULT_FRICTION;
    }
}
