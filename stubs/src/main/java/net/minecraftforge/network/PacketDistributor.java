// Stand-in for Forge 47 (not the game): who a message is sent to.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("player");

    private final String name;

    private PacketDistributor(String name) { this.name = name; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, input); }

    @Override
    public String toString() { return name; }

    public static class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Supplier<?> input;

        PacketTarget(PacketDistributor<?> distributor, Supplier<?> input) {
            this.distributor = distributor;
            this.input = input;
        }

        /** Plain: the distributor (e.g. PLAYER). */
        public PacketDistributor<?> getDistributor() { return distributor; }

        /** Plain: the distributor's input (for PLAYER, the ServerPlayer). */
        public Object getInput() { return input.get(); }
    }
}
