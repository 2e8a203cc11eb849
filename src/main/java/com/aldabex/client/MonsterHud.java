/*
 * Draws a small status panel for the currently summoned partner, hooked to the post-render event
 * of the hotbar overlay so it runs after the hotbar each frame. Before drawing, it checks that a
 * summon is active, the HUD is enabled in config, a level exists, the GUI is visible and no screen
 * is open. It then finds the partner entity by the id held in ClientSummonData and gives up unless
 * that entity is living and alive. The position comes from the configured anchor corner and
 * offsets. Name, species, mana, level and behavior come from ClientSummonData, while health is
 * read from the entity itself.
 */
package com.aldabex.client;

import com.aldabex.QmConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Partner HUD: icon, name, HP bar, an optional mana bar, level and the
 * current behavior. Drawn after the HOTBAR overlay. Anchor, offsets and the
 * on/off switch come from the client config.
 */
@Mod.EventBusSubscriber(modid = "aldabex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MonsterHud {

    private static final int ICON = 28;
    private static final int PANEL_W = 116;
    private static final int PANEL_H = 34;
    /**
     * Extra panel height added only when the mana bar is shown.
     */
    private static final int MANA_ROW = 6;

    @SubscribeEvent
    public static void onRender(RenderGuiOverlayEvent.Post event) {
        // The Post event fires for each overlay layer; this filter draws the panel only after the
        // hotbar layer.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        if (!ClientSummonData.active() || !QmConfig.HUD_ENABLED.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing to draw without a level, with the GUI hidden or while a screen is open.
        if (mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        // Looks the partner up in the client level by numeric entity id; a missing entity fails
        // the instanceof check below and nothing is drawn.
        Entity entity = mc.f_91073_.m_6815_(ClientSummonData.getEntityId());
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();
        int ox = QmConfig.HUD_OFFSET_X.get();
        int oy = QmConfig.HUD_OFFSET_Y.get();

        int maxMana = ClientSummonData.getMaxMana();
        // A max mana of zero or less hides the mana row, which also keeps the mana division below
        // from dividing by zero.
        boolean showMana = maxMana > 0;
        int panelH = PANEL_H + (showMana ? MANA_ROW : 0);
        int x, y;
        // Offsets are measured inward from the chosen corner; for example, TOP_RIGHT on a 480-wide
        // screen with ox 6 gives x = 480-116-6 = 358.
        switch (QmConfig.HUD_ANCHOR.get()) {
            case TOP_RIGHT -> { x = screenW - PANEL_W - ox; y = oy; }
            case BOTTOM_LEFT -> { x = ox; y = screenH - panelH - oy; }
            case BOTTOM_RIGHT -> { x = screenW - PANEL_W - ox; y = screenH - panelH - oy; }
            case TOP_LEFT -> { x = ox; y = oy; }
            default -> { x = ox; y = oy; }
        }

        g.m_280509_(x, y, x + PANEL_W, y + panelH, 0x90000000);
        EntityPreview.render(g, ClientSummonData.getSpecies(), x + 2, y + 3, ICON, true);

        int tx = x + ICON + 6;
        g.m_280614_(mc.f_91062_, ClientSummonData.getDisplayName(), tx, y + 4, 0xFFFFFF, true);

        // HP bar.
        float ratio = Math.max(0f, Math.min(1f, living.m_21223_() / Math.max(1f, living.m_21233_())));
        int barX = tx;
        int barW = 76;
        int barY = y + 15;
        g.m_280509_(barX, barY, barX + barW, barY + 4, 0xFF303030);
        g.m_280509_(barX, barY, barX + (int) (barW * ratio), barY + 4, colorFor(ratio));

        int textY = y + 22;
        if (showMana) {
            // The mana fraction is clamped the same way, so mana above the maximum still fills the
            // bar exactly.
            float mana = Math.max(0f, Math.min(1f, (float) ClientSummonData.getMana() / maxMana));
            int manaY = barY + 6;
            g.m_280509_(barX, manaY, barX + barW, manaY + 3, 0xFF202838);
            g.m_280509_(barX, manaY, barX + (int) (barW * mana), manaY + 3, 0xFF4488DD);
            // Moves the level line down so it stays below the mana bar.
            textY += MANA_ROW;
        }

        String line = "Lv" + ClientSummonData.getLevel() + "  " + ClientSummonData.getBehavior().shortLabel().getString();
        g.m_280056_(mc.f_91062_, line, tx, textY, 0xAAAAAA, true);
    }

    private static int colorFor(float ratio) {
        // Green above half and yellow above a quarter, otherwise red; boundary values take the
        // lower colour, so exactly 0.5 is yellow.
        if (ratio > 0.5f) return 0xFF44DD44;
        return ratio > 0.25f ? 0xFFDDCC44 : 0xFFDD4444;
    }
}
