// Stand-in for Minecraft 1.20.1 (not the game): what hovering over a piece of chat text shows.
package net.minecraft.network.chat;

import java.util.Objects;

/**
 * Holds one action and its value. Only show_text is defined in this stub, while Minecraft also has
 * show_item and show_entity.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    /** The value when this event has that action, else null. */
    public <T> T getValue(Action<T> action) { return this.action == action ? action.type.cast(value) : null; }

    @Override
    public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }

    @Override
    public int hashCode() { return Objects.hash(action, value); }

    @Override
    public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }

    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.class);

        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        public String getName() { return name; }

        @Override
        public String toString() { return "<action " + name + ">"; }
    }
}
