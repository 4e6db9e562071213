// Stand-in for Minecraft's compound NBT tag: named numbers; a missing or non-numeric entry reads as 0.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Number> entries = new LinkedHashMap<>();

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.entries.putAll(this.entries);
        return copy;
    }

    public boolean contains(String key) {
        return this.entries.containsKey(key);
    }

    public void putInt(String key, int value) {
        this.entries.put(key, value);
    }

    public void putLong(String key, long value) {
        this.entries.put(key, value);
    }

    public void putFloat(String key, float value) {
        this.entries.put(key, value);
    }

    public void putDouble(String key, double value) {
        this.entries.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.entries.put(key, (byte) (value ? 1 : 0));
    }

    public int getInt(String key) {
        // A float or double entry is truncated toward zero here, so -1.5 reads as -1; Minecraft's
        // numeric tags floor it to -2.
        return this.number(key).intValue();
    }

    public long getLong(String key) {
        return this.number(key).longValue();
    }

    public float getFloat(String key) {
        return this.number(key).floatValue();
    }

    public double getDouble(String key) {
        return this.number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return this.number(key).byteValue() != 0;
    }

    private Number number(String key) {
        return this.entries.getOrDefault(key, 0);
    }
}
