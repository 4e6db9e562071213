// Stand-in for Minecraft's readable world.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
}
