// Stand-in for Forge 47 (not the game): creates network channels.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class NetworkRegistry {
    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        // Only the local version is tested, once; Forge tests the remote side's version at login.
        return new SimpleChannel(name, clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version));
    }
}
