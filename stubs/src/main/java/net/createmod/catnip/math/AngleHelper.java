// Stand-in for Catnip's angle helper.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public final class AngleHelper {
    private AngleHelper() {
    }

    /** The turn about Y, in degrees, that takes a south-facing model to face the direction. */
    public static float horizontalAngle(Direction facing) {
        return (float) Math.toDegrees(Math.atan2(facing.getStepX(), facing.getStepZ()));
    }
}
