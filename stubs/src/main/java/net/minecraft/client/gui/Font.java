// Stand-in for Minecraft 1.20.1 (not the game): a fixed-width font (6 px a character, 9 px a line) that measures and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /**
     * Every code point counts 6 px here, formatting codes included; Minecraft uses each glyph's
     * own advance and skips § codes.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return m_92895_(text.getText());
    }

    /**
     * Styles are dropped, since each line gets Style.EMPTY, where Minecraft keeps the text's
     * styles.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.of(line, Style.EMPTY));
        return out;
    }

    public List<String> wrap(String text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.codePointCount(0, word.length()) > maxChars) {
                    if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                    int cut = word.offsetByCodePoints(0, maxChars);
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && candidate.codePointCount(0, candidate.length()) > maxChars) {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
