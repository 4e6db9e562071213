// Stand-in for Minecraft's mutable component. Translations fill %s and %n$s from their arguments, as the client does.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final Object[] args;
    private final boolean translated;
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args, boolean translated) {
        this.text = text;
        this.args = args;
        this.translated = translated;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = this.style.withColor(format);
        return this;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this.text, this.args, this.translated);
        copy.style = this.style;
        return copy;
    }

    @Override
    public String getString() {
        if (!this.translated) {
            return this.text;
        }
        Matcher matcher = FORMAT.matcher(Language.getInstance().getOrDefault(this.text));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            // Every letter is filled like %s here; Minecraft supports only s and %, otherwise
            // showing the translation unfilled.
            if (!"%".equals(matcher.group(2))) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A missing argument gives empty text here, where Minecraft shows the translation
                // unfilled.
                Object arg = index < this.args.length ? this.args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
