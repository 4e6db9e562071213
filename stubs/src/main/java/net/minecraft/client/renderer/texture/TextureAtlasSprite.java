// Stand-in for Minecraft's atlas sprite: the stand-in atlas gives each texture the whole UV square.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public float getV0() {
        return 0.0f;
    }

    public float getV1() {
        return 1.0f;
    }
}
