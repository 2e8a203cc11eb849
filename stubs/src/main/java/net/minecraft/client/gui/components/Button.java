// Stand-in for Minecraft 1.20.1 (not the game): a push button running its action on click, Enter or Space.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    protected void clicked(double mx, double my) {
        press();
    }

    @Override
    public boolean onKey(int key, int scanCode, int modifiers) {
        // Unlike Minecraft, no click sound plays before the action.
        if (!f_93623_ || !visible || (key != 257 && key != 32 && key != 335)) return false;
        press();
        return true;
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
