// Stand-in for Minecraft 1.20.1 (not the game): the subtitle text shown on screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }

    public Component getText() { return text; }

    @Override
    public String toString() { return "SetSubtitleText[" + text.getString() + "]"; }
}
