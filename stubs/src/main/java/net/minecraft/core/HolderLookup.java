// Stand-in for Minecraft's registry lookup: the stand-in host has no data-driven registries to hand over.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
