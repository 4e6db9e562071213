// Stand-in for Minecraft's built-in registries, in the order the host fills them.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>();
    /**
     * Unknown names give null here; Minecraft's defaulted BLOCK and ITEM registries give air.
     */
    public static final Registry<Block> BLOCK = Registry.register(REGISTRY, Registries.BLOCK.location(), new Registry<>());
    public static final Registry<Item> ITEM = Registry.register(REGISTRY, Registries.ITEM.location(), new Registry<>());
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            Registry.register(REGISTRY, Registries.BLOCK_ENTITY_TYPE.location(), new Registry<>());

    private BuiltInRegistries() {
    }
}
