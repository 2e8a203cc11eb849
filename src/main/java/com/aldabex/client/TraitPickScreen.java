/*
 * Lets the player choose exactly four traits for a fused offspring from the candidates that
 * FusionService offers for the two parents, then sends the choice to the server. The constructor
 * keeps only the parents' UUIDs, the form and the catalyst. It fetches the candidate-to-rank map
 * once and sorts the ids by descending rank. Rendering, clicking and scrolling all work out the
 * visible window from scroll and rows(), so they agree on which candidate each row shows. Clicking
 * a row toggles it in picked, and confirm is enabled only at four picks; confirm sends a fuse
 * action and closes all screens, while the second button returns to the parent.
 */
package com.aldabex.client;

import com.aldabex.data.MonsterInstance;
import com.aldabex.fusion.FusionService;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;
import com.aldabex.trait.TraitInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Picks which four of the parents' candidate traits the fused offspring
 * inherits. Candidates are listed highest rank first; exactly four must be
 * checked to confirm.
 */
public class TraitPickScreen extends Screen {

    /**
     * Confirm is enabled only at exactly this count, and further picks are refused once it is
     * reached.
     */
    private static final int CAP = 4;
    /**
     * Each row box is ROW-2 = 20 pixels tall, leaving a 2-pixel gap under it.
     */
    private static final int ROW = 22;

    private final Screen parent;
    private final UUID parentA;
    private final UUID parentB;
    private final FusionService.Form form;
    private final ResourceLocation catalyst;

    /**
     * Candidates in display order; every id here is a key of ranks, so the rank lookups in render
     * always find a value.
     */
    private final List<ResourceLocation> candidates = new ArrayList<>();
    private final Map<ResourceLocation, Integer> ranks;
    /**
     * Insertion order is kept, so traits reach the server in the order they were clicked.
     */
    private final Set<ResourceLocation> picked = new LinkedHashSet<>();

    /**
     * Index of the first visible candidate.
     */
    private int scroll = 0;
    private Button confirm;

    public TraitPickScreen(Screen parent, MonsterInstance a, MonsterInstance b,
                           FusionService.Form form, ResourceLocation catalyst) {
        super(Component.m_237115_("gui.aldabex.pick_traits"));
        this.parent = parent;
        this.parentA = a.getUuid();
        this.parentB = b.getUuid();
        this.form = form;
        this.catalyst = catalyst;
        // Highest rank first; every candidate counts the same toward the four.
        this.ranks = FusionService.candidateTraits(a, b);
        candidates.addAll(ranks.keySet());
        // Sorts by rank, highest first; List.sort is stable, so equal ranks keep the map's
        // iteration order.
        candidates.sort((x, y) -> Integer.compare(ranks.get(y), ranks.get(x)));
    }

    private int listTop() {
        // Anchored so title, rows and confirm always fit (short lists centre,
        // long lists start below the header).
        int contentH = 36 + rows() * ROW + 28;
        // With height 240 and 6 rows: contentH = 36+132+28 = 196, so the top is max(28, 22+36) =
        // 58.
        return Math.max(28, (this.f_96544_ - contentH) / 2 + 36);
    }

    private int rows() {
        // Height 200 fits (200-100)/22 = 4 rows; the result is capped at 6 and at the candidate
        // count, so it is 0 when there are no candidates.
        int fit = Math.max(1, (this.f_96544_ - 100) / ROW);
        return Math.min(candidates.size(), Math.min(6, fit));
    }

    @Override
    protected void m_7856_() {
        int w = 220;
        int x = (this.f_96543_ - w) / 2;
        // The buttons sit 8 pixels below the last visible row.
        int y = listTop() + rows() * ROW + 8;
        // A resize can show more rows; keep the scroll inside the list.
        scroll = Math.min(scroll, Math.max(0, candidates.size() - rows()));

        confirm = Button.m_253074_(Component.m_237115_("gui.aldabex.pick_confirm"), b -> {
                    QmNetwork.toServer(ActionPacket.fuse(parentA, parentB, form,
                            new ArrayList<>(picked), catalyst));
                    // A null screen closes the UI entirely instead of returning to the parent.
                    f_96541_.m_91152_(null);
                })
                .m_252987_(x, y, w / 2 - 2, 20).m_253136_();
        // Runs on every init, so after a resize the rebuilt button stays enabled if four traits
        // are still picked.
        updateConfirm();
        this.m_142416_(confirm);
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.aldabex.confirm.release.no"), b -> this.m_7379_())
                .m_252987_(x + w / 2 + 2, y, w / 2 - 2, 20).m_253136_());
    }

    private void updateConfirm() {
        // The null check covers calls made before init has created the button.
        if (confirm != null) confirm.f_93623_ = picked.size() == CAP;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int w = 220;
        int x = (this.f_96543_ - w) / 2;

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, listTop() - 24, 0xFFD700);
        // The pick count turns green once four are chosen.
        g.m_280653_(this.f_96547_,
                Component.m_237110_("gui.aldabex.pick_count", picked.size(), CAP),
                this.f_96543_ / 2, listTop() - 12, picked.size() == CAP ? 0x77CC77 : 0xE0E0E0);

        for (int i = 0; i < rows(); i++) {
            // scroll is kept within 0..size-rows, so scroll+i stays inside the list.
            ResourceLocation id = candidates.get(scroll + i);
            int rank = ranks.get(id);
            int rowY = listTop() + i * ROW;
            boolean on = picked.contains(id);
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + ROW;
            g.m_280509_(x, rowY, x + w, rowY + ROW - 2,
                    on ? 0x50FFD700 : (hover ? 0x30FFFFFF : 0x40000000));
            g.m_280056_(this.f_96547_, on ? "☑" : "☐", x + 4, rowY + 2, on ? 0xFFD700 : 0x808088, false);
            // Name and rank on the first line, description on the second.
            g.m_280614_(this.f_96547_, MonsterInstance.formatTrait(id, rank), x + 18, rowY + 2, 0xFFFFFF, false);
            g.m_280614_(this.f_96547_, TraitInfo.description(id, rank), x + 18, rowY + 11, 0x8A8A9A, false);
        }

        // Shown only when the list scrolls; it passes the 1-based first and last visible positions
        // and the total, so scroll 2 with 6 rows of 10 candidates gives 3, 8 and 10.
        if (candidates.size() > rows()) {
            g.m_280653_(this.f_96547_,
                    Component.m_237110_("gui.aldabex.range",
                            scroll + 1, scroll + rows(), candidates.size()),
                    this.f_96543_ / 2, listTop() + rows() * ROW - 4, 0x707080);
        }
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int w = 220;
        int x = (this.f_96543_ - w) / 2;
        for (int i = 0; i < rows(); i++) {
            int rowY = listTop() + i * ROW;
            // The hit box leaves out the 2-pixel gap at the bottom of each row.
            if (mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + ROW - 2) {
                ResourceLocation id = candidates.get(scroll + i);
                // A successful remove unpicks the id; otherwise it is added only while fewer than
                // four are picked, so a fifth pick is ignored, yet the click is still consumed.
                if (!picked.remove(id) && picked.size() < CAP) {
                    picked.add(id);
                }
                updateConfirm();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = Math.max(0, candidates.size() - rows());
        // Each wheel event moves at most one row whatever its size; positive delta scrolls up, and
        // the result is clamped to 0..size-rows.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public void m_7379_() {
        // Cancelling returns to the parent screen without sending anything.
        f_96541_.m_91152_(parent);
    }
}
