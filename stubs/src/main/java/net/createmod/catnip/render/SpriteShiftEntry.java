// Stand-in for Catnip's sprite shift: an original texture and the taller one its UVs scroll over. A sprite is in the
// stand-in atlas only when its texture is on the class path.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class SpriteShiftEntry {
    private final TextureAtlasSprite original;
    private final TextureAtlasSprite target;

    SpriteShiftEntry(ResourceLocation original, ResourceLocation target) {
        this.original = sprite(original);
        this.target = sprite(target);
    }

    public TextureAtlasSprite getOriginal() {
        return this.original;
    }

    public TextureAtlasSprite getTarget() {
        return this.target;
    }

    private static TextureAtlasSprite sprite(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/textures/" + texture.getPath() + ".png";
        return SpriteShiftEntry.class.getClassLoader().getResource(path) == null ? null : new TextureAtlasSprite();
    }
}
