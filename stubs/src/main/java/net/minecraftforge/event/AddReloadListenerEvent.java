// Stand-in for Forge 47 (not the game): collects the data reload listeners, in the order added.
package net.minecraftforge.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {}

    /**
     * Adds the listener as given, unlike Forge, which wraps it first.
     */
    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** Plain: the listeners added, in order. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
