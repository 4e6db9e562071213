// Stand-in for Minecraft's block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> possibleValues;

    protected Property(String name, Class<T> valueClass, List<T> possibleValues) {
        this.name = name;
        this.valueClass = valueClass;
        this.possibleValues = possibleValues;
    }

    public Class<T> getValueClass() {
        return this.valueClass;
    }

    public List<T> getPossibleValues() {
        return this.possibleValues;
    }

    /**
     * Only the name, while Minecraft also prints the value class and possible values.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
