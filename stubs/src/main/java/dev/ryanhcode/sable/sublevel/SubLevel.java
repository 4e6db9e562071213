// Stand-in for Sable's sub-level: a box of the level's blocks (its plot) that the pose places in the world.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SubLevel {
    protected final Level level;
    protected final BlockPos min;
    protected final BlockPos max;
    private final Pose3d pose = new Pose3d();

    public SubLevel(Level level, BlockPos min, BlockPos max) {
        this.level = level;
        this.min = min;
        this.max = max;
        Sable.HELPER.add(this);
    }

    public Level getLevel() {
        return this.level;
    }

    public Pose3d logicalPose() {
        return this.pose;
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= this.min.getX() && pos.getX() <= this.max.getX()
                && pos.getY() >= this.min.getY() && pos.getY() <= this.max.getY()
                && pos.getZ() >= this.min.getZ() && pos.getZ() <= this.max.getZ();
    }
}
