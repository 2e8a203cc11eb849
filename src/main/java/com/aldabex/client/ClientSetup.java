package com.aldabex.client;

import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Key bindings: one opens the monster room, one summons or recalls the last
 * monster. The room itself opens when the server's reply to OPEN arrives.
 */
@Mod.EventBusSubscriber(modid = "aldabex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientSetup {

    /**
     * The default keys are M here and R for the quick toggle; players can rebind both in the
     * controls menu.
     */
    public static final KeyMapping OPEN_UI = new KeyMapping(
            "key.aldabex.open_ui", GLFW.GLFW_KEY_M, "key.categories.aldabex");
    public static final KeyMapping QUICK_TOGGLE = new KeyMapping(
            "key.aldabex.quick_toggle", GLFW.GLFW_KEY_R, "key.categories.aldabex");

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // A mapping that is not registered here never appears in the controls menu and never
        // fires.
        event.register(OPEN_UI);
        event.register(QUICK_TOGGLE);
    }

    /** The tick handler lives on the game bus, so it needs its own subscriber. */
    @Mod.EventBusSubscriber(modid = "aldabex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class KeyHandler {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Presses are handled once per tick, in the end phase only.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Presses are ignored while any screen is open, so typing M or R there sends nothing.
            // Each queued press sends its own packet.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;
            while (OPEN_UI.m_90859_()) QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.OPEN));
            while (QUICK_TOGGLE.m_90859_()) QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.QUICK_TOGGLE));
        }
    }
}
