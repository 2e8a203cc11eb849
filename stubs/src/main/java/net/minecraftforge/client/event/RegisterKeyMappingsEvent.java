// Stand-in for Forge 47 (not the game): mod-bus event where mods hand over their key bindings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping key) {
        registered.add(key);
    }

    public List<KeyMapping> getRegistered() { return Collections.unmodifiableList(registered); }
}
