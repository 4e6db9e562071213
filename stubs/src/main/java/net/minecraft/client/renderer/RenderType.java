// Stand-in for Minecraft's render types that the mod draws in.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType CUTOUT = new RenderType();
    private static final RenderType CUTOUT_MIPPED = new RenderType();

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }
}
