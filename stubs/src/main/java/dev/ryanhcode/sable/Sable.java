// Stand-in for Sable's entry point and its helper, which finds the sub-level that holds a block entity or point.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        private final List<SubLevel> subLevels = new ArrayList<>();

        private Helper() {
        }

        public void add(SubLevel subLevel) {
            this.subLevels.add(subLevel);
        }

        public List<SubLevel> getAll(Level level) {
            return this.subLevels.stream().filter(s -> s.getLevel() == level).toList();
        }

        public SubLevel getContaining(BlockEntity blockEntity) {
            return blockEntity.getLevel() == null ? null : this.getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
        }

        /** The sub-level whose plot holds the point, or null for a point in the world itself. */
        public SubLevel getContaining(Level level, Vec3 point) {
            return this.getContaining(level, BlockPos.containing(point.x, point.y, point.z));
        }

        /** The world velocity of a point on its body; zero off any sub-level. */
        public Vector3d getVelocity(Level level, Vector3dc point) {
            return this.getContaining(level, BlockPos.containing(point.x(), point.y(), point.z())) instanceof ServerSubLevel body
                    ? body.velocityAt(point) : new Vector3d();
        }

        private SubLevel getContaining(Level level, BlockPos pos) {
            return this.getAll(level).stream().filter(s -> s.contains(pos)).findFirst().orElse(null);
        }
    }
}
