// Stand-in for Minecraft 1.20.1 (not the game): a component that can be appended to and styled.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object[] args) {
        Object[] kept = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < kept.length; i++) {
            Object a = args[i];
            kept[i] = a instanceof Component || a instanceof Number || a instanceof Boolean || a instanceof String ? a : String.valueOf(a);
        }
        return new MutableComponent(null, key, kept);
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) { return m_7220_(literal(text)); }

    /** Host-side: replaces the style. */
    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public Style getStyle() { return style; }

    /**
     * Returns a read-only view, unlike Minecraft, where getSiblings hands back the sibling list
     * itself, so callers there can add to it.
     */
    @Override
    public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    @Override
    public String getTranslationKey() { return key; }

    @Override
    public Object[] getArgs() { return args.clone(); }

    @Override
    public String getContentsString() {
        if (key == null) return literal;
        return format(Language.getInstance().getOrDefault(key), args);
    }

    /** Fills %s, %n$s (and %d) with the arguments, %% gives %; a broken pattern is shown as it is. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%') {
                out.append(c);
                continue;
            }
            int j = i + 1;
            if (j < pattern.length() && pattern.charAt(j) == '%') {
                out.append('%');
                i = j;
                continue;
            }
            int index = -1;
            int k = j;
            while (k < pattern.length() && Character.isDigit(pattern.charAt(k))) k++;
            if (k > j && k < pattern.length() && pattern.charAt(k) == '$') {
                index = Integer.parseInt(pattern.substring(j, k)) - 1;
                j = k + 1;
            }
            // Accepts %d as well as %s. Minecraft's translation formatter accepts only %s and %%,
            // and on a %d it shows the translated pattern unformatted.
            if (j >= pattern.length() || (pattern.charAt(j) != 's' && pattern.charAt(j) != 'd')) return pattern;
            if (index < 0) index = next++;
            if (index >= args.length) return pattern;
            Object a = args[index];
            // Component arguments are flattened to plain strings, so their styles are lost, unlike
            // Minecraft, which keeps them as styled parts of the text.
            out.append(a instanceof Component comp ? comp.getString() : String.valueOf(a));
            i = j;
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(literal, m.literal) && java.util.Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && siblings.equals(m.siblings) && style.equals(m.style);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(literal, key, Arrays.hashCode(args), siblings, style); }

    @Override
    public String toString() {
        String own = key == null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return own + (style.equals(Style.EMPTY) ? "" : "[" + style + "]") + (siblings.isEmpty() ? "" : siblings.toString());
    }
}
