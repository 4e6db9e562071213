// Stand-in for Minecraft's collision context: the stand-in's blocks are full cubes for every entity.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() { };
    }
}
