// Stand-in for Minecraft's level renderer light lookup. The stand-in world has no light sources: sky light is full
// where no block stands above, and block light is 0.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public final class LevelRenderer {
    private static final int BUILD_HEIGHT = 320;

    private LevelRenderer() {
    }

    /** Packs sky light into bits 20-23 and block light into bits 4-7. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        for (int y = pos.getY() + 1; y < BUILD_HEIGHT; y++) {
            if (!level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                return 0;
            }
        }
        return 15 << 20;
    }
}
