// Stand-in for Minecraft 1.20.1 (not the game): a yes/no dialog that calls back with the answer.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesText;
    private final Component noText;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesText, Component noText) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
    }

    @Override
    protected void m_7856_() {
        int y = Math.min(f_96544_ / 6 + 96, f_96544_ - 24);
        m_142416_(Button.m_253074_(yesText, b -> callback.accept(true)).m_252987_(f_96543_ / 2 - 155, y, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(noText, b -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, y, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : f_96547_.m_92923_(message, f_96543_ - 50)) {
            g.m_280649_(f_96547_, line, (f_96543_ - f_96547_.width(line)) / 2, y, 0xFFFFFF, false);
            y += f_96547_.lineHeight;
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
