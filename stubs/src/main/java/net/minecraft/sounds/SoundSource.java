// Stand-in for Minecraft's sound categories that the mod plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, PLAYERS
}
