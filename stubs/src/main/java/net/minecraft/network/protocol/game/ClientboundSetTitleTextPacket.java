// Stand-in for Minecraft 1.20.1 (not the game): the title text shown on screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) { this.text = text; }

    public Component getText() { return text; }

    @Override
    public String toString() { return "SetTitleText[" + text.getString() + "]"; }
}
