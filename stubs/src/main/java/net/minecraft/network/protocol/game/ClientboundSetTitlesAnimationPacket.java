// Stand-in for Minecraft 1.20.1 (not the game): the fade-in, stay and fade-out ticks of a title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<Object> {
    private final int fadeIn, stay, fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public int getFadeIn() { return fadeIn; }
    public int getStay() { return stay; }
    public int getFadeOut() { return fadeOut; }

    @Override
    public String toString() { return "SetTitlesAnimation[" + fadeIn + ", " + stay + ", " + fadeOut + "]"; }
}
