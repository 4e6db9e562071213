// Stand-in for NeoForge's deferred holder: resolves its value from the registry once it is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    public ResourceLocation getId() {
        return this.id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // The registry is looked up on every call, while NeoForge binds the holder once and keeps
        // it.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(this.registryKey.location());
        R value = registry == null ? null : registry.get(this.id);
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + this.id);
        }
        return (T) value;
    }
}
