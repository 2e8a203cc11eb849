// Stand-in for Forge 47 (not the game): mod-bus registration event; each DeferredRegister fills its entries when it is posted.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's event, which is posted once per registry with its key, this one carries no
 * registry.
 */
public class RegisterEvent extends Event {
    public RegisterEvent() {}
}
