// Stand-in for Minecraft's data component type: the key of a value an item stack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
