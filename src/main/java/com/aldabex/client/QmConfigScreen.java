/*
 * Settings screen for the partner HUD that edits the client config entries directly. The toggle,
 * cycle and reset buttons each change config values, save the config spec and then rebuild the
 * widgets so their labels show the new values. The two offset sliders write and save on every
 * value change without a rebuild. Offsets range from 0 to MAX_OFFSET pixels and are held by each
 * slider as a fraction of that maximum. Both Done and closing return to the screen that opened
 * this one.
 */
package com.aldabex.client;

import com.aldabex.QmConfig;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client settings: HUD on/off, anchor corner, pixel offsets. Every change is
 * saved to the client config right away.
 */
public class QmConfigScreen extends Screen {

    /**
     * Pixel value at the right end of both offset sliders; a slider fraction of 1.0 means 400
     * pixels.
     */
    private static final int MAX_OFFSET = 400;

    private final Screen parent;

    public QmConfigScreen(Screen parent) {
        super(Component.m_237115_("gui.aldabex.settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int w = 200;
        int x = (this.f_96543_ - w) / 2;
        // Controls start 60 pixels above centre but never above y=28, which leaves room for the
        // title drawn 24 pixels higher; render repeats this formula so the title and hint line up.
        int y = Math.max(28, this.f_96544_ / 2 - 60);

        this.m_142416_(Button.m_253074_(
                        Component.m_237110_("gui.aldabex.settings.hud_enabled",
                                onOff(QmConfig.HUD_ENABLED.get())), b -> {
                    // Flip, save, rebuild: the label is built only in init, so without the rebuild
                    // it would keep showing the old state.
                    QmConfig.HUD_ENABLED.set(!QmConfig.HUD_ENABLED.get());
                    QmConfig.SPEC.save();
                    rebuild();
                })
                .m_252987_(x, y, w, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
                        Component.m_237110_("gui.aldabex.settings.anchor",
                                anchorLabel(QmConfig.HUD_ANCHOR.get())), b -> {
                    QmConfig.Anchor[] all = QmConfig.Anchor.values();
                    // Cycles through the anchors in declaration order, and the modulo wraps from
                    // the last constant back to the first.
                    QmConfig.Anchor next = all[(QmConfig.HUD_ANCHOR.get().ordinal() + 1) % all.length];
                    QmConfig.HUD_ANCHOR.set(next);
                    QmConfig.SPEC.save();
                    rebuild();
                })
                .m_252987_(x, y + 24, w, 20).m_253136_());

        // Offset sliders save whenever their value changes.
        this.m_142416_(new OffsetSlider(x, y + 48, w, 20, true));
        this.m_142416_(new OffsetSlider(x, y + 72, w, 20, false));

        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.aldabex.settings.reset"), b -> {
                    // Reset values are the top-left corner, 6-pixel offsets and the HUD switched
                    // on; the rebuild also recreates the sliders so they move to 6.
                    QmConfig.HUD_ANCHOR.set(QmConfig.Anchor.TOP_LEFT);
                    QmConfig.HUD_OFFSET_X.set(6);
                    QmConfig.HUD_OFFSET_Y.set(6);
                    QmConfig.HUD_ENABLED.set(true);
                    QmConfig.SPEC.save();
                    rebuild();
                })
                .m_252987_(x, y + 100, w / 2 - 2, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(x + w / 2 + 2, y + 100, w / 2 - 2, 20).m_253136_());
    }

    private void rebuild() {
        // Clearing first keeps init from adding a second copy of every widget; init then reads
        // each value back from the config.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        // Must match the y formula in init so the title and hint stay aligned with the widgets.
        int y = Math.max(28, this.f_96544_ / 2 - 60);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y - 24, 0xFFD700);
        // The hint sits in the 8-pixel gap between the bottom of the Y slider, at y+92, and the
        // button row at y+100.
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.aldabex.settings.hint"),
                this.f_96543_ / 2, y + 92, 0x808088);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    private Component onOff(boolean value) {
        return Component.m_237115_(value ? "options.on" : "options.off");
    }

    private Component anchorLabel(QmConfig.Anchor anchor) {
        // The key comes from the lowercased constant name, so TOP_RIGHT becomes
        // gui.aldabex.settings.anchor.top_right; Locale.ROOT keeps the lowercasing independent of
        // the system locale.
        return Component.m_237115_("gui.aldabex.settings.anchor."
                + anchor.name().toLowerCase(Locale.ROOT));
    }

    /**
     * A slider bound to one offset entry: X when horizontal, otherwise Y.
     */
    private class OffsetSlider extends AbstractSliderButton {

        private final boolean horizontal;

        OffsetSlider(int x, int y, int w, int h, boolean horizontal) {
            // Starts at the stored offset divided by MAX_OFFSET; an offset of 6 gives 0.015.
            super(x, y, w, h, Component.m_237119_(),
                    (horizontal ? QmConfig.HUD_OFFSET_X.get() : QmConfig.HUD_OFFSET_Y.get()) / (double) MAX_OFFSET);
            this.horizontal = horizontal;
            // The slider is created with an empty label, so the text is set once here; later value
            // changes refresh it again.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Converts the fraction back to whole pixels, so 0.5 shows as 200.
            int px = (int) Math.round(this.f_93577_ * MAX_OFFSET);
            this.m_93666_(Component.m_237110_(horizontal
                    ? "gui.aldabex.settings.offset_x" : "gui.aldabex.settings.offset_y", px));
        }

        @Override
        protected void m_5697_() {
            int px = (int) Math.round(this.f_93577_ * MAX_OFFSET);
            if (horizontal) {
                QmConfig.HUD_OFFSET_X.set(px);
            } else {
                QmConfig.HUD_OFFSET_Y.set(px);
            }
            // Saves on each applied value, not only when the screen closes.
            QmConfig.SPEC.save();
        }
    }
}
