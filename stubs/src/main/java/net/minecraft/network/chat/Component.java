// Stand-in for Minecraft's chat component: literal or translated text with a style.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], false);
    }

    /** The text as the client shows it: translation keys resolved by the current language. */
    String getString();

    Style getStyle();

    MutableComponent copy();
}
