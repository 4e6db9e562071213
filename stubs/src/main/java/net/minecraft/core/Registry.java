// Stand-in for Minecraft's registry: names mapped to the values registered under them.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) {
        // Unlike Minecraft, this stub never freezes and accepts null values without throwing.
        if (registry.byName.putIfAbsent(name, value) != null) {
            throw new IllegalStateException("Adding duplicate key '" + name + "' to registry");
        }
        return value;
    }

    public T get(ResourceLocation name) {
        return this.byName.get(name);
    }

    public Set<ResourceLocation> keySet() {
        return this.byName.keySet();
    }
}
