// Stand-in for Minecraft 1.20.1 (not the game): a chat text: literal or translatable contents, a style and appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

public interface Component extends Message, FormattedText {
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }

    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    MutableComponent m_6881_();

    /** Host-side: the style of this part. */
    Style getStyle();

    /** Host-side: the components appended to this one. */
    List<Component> getSiblings();

    /** Host-side: this part's own text, translated and formatted, without the siblings. */
    String getContentsString();

    /** Host-side: the translation key, or null for literal text. */
    String getTranslationKey();

    /** Host-side: the translation arguments (empty for literal text). */
    Object[] getArgs();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }
}
