// Stand-in for Minecraft 1.20.1 (not the game): a slider whose value (0..1) follows a click along it, or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    public double getValue() { return f_93577_; }

    public void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    public void dragTo(double mx) {
        setValue((mx - (x + 4)) / (double) (width - 8));
    }

    @Override
    protected void clicked(double mx, double my) {
        dragTo(mx);
    }

    @Override
    public boolean onKey(int key, int scanCode, int modifiers) {
        if (key != 263 && key != 262) return false;
        setValue(f_93577_ + (key == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }
}
