/*
 * Shows a monster's ancestry as a three-level tree: the monster itself at the top, its two
 * parents' species in a row below, and two grandparents' species beneath each parent. The render
 * pass reads the parent and grandparent species lists from the MonsterInstance on every frame. If
 * either list is empty it stops early and prints a note, so a wild monster shows only itself.
 * drawLink draws the elbow connectors, and drawNode draws an entity preview with a width-trimmed
 * name, or a dash for an unknown slot. Closing returns to the screen that opened this one, and the
 * game keeps running while it is open.
 */
package com.aldabex.client;

import com.aldabex.data.MonsterInstance;
import com.aldabex.species.SpeciesRegistry;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * A small family tree: this monster over the species of its two parents,
 * which in turn sit over the species of its four grandparents.
 */
public class LineageScreen extends Screen {

    /**
     * Edge length in pixels of the monster's own preview; SMALL_ICON is used for every parent and
     * grandparent node.
     */
    private static final int ICON = 32;
    private static final int SMALL_ICON = 24;

    private final Screen parent;
    private final MonsterInstance monster;

    public LineageScreen(Screen parent, MonsterInstance monster) {
        super(Component.m_237115_("gui.aldabex.lineage"));
        this.parent = parent;
        this.monster = monster;
    }

    /**
     * Panel height; panelTop and closeY both derive from it, and the 26 extra pixels reserved in
     * panelTop are the 6-pixel gap plus the 20-pixel close button.
     */
    private static final int PANEL_H = 186;

    private int panelTop() {
        // Centres the panel and the button below it as one block, never higher than y=2; with
        // screen height 240, (240-186-26)/2 = 14, so the panel spans 14..200.
        return Math.max(2, (this.f_96544_ - PANEL_H - 26) / 2);
    }

    /** The close button sits just below the panel, clamped to the bottom of
     *  the screen. */
    private int closeY() {
        // With height 240 this gives min(206, 216) = 206. On a short screen of height 200,
        // panelTop is 2 and 2+186+6 = 194, but 200-24 = 176 wins, so render shortens the panel
        // fill to stop 4 pixels above the button.
        return Math.min(panelTop() + PANEL_H + 6, this.f_96544_ - 24);
    }

    @Override
    protected void m_7856_() {
        // An 80-pixel button centred by starting 40 left of the middle; pressing it runs the close
        // handler, which goes back to the parent screen.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.close"),
                        b -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 40, closeY(), 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        // Every later y in this method is measured from this row, 6 pixels inside the panel top.
        int top = panelTop() + 6;
        // The panel is at most 360 wide and keeps 10 pixels of margin on each side on narrow
        // screens; the node gaps below are fractions of this width.
        int panelW = Math.min(360, this.f_96543_ - 20);
        // The translucent fill ends at the panel bottom or 4 pixels above the close button,
        // whichever is higher.
        g.m_280509_(cx - panelW / 2, panelTop(), cx + panelW / 2, Math.min(panelTop() + PANEL_H, closeY() - 4), 0xD0101018);

        g.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFD700);

        List<ResourceLocation> parents = monster.getParentSpecies();
        List<ResourceLocation> grands = monster.getGrandparentSpecies();

        // -- self node -----------------------------------------------------
        int selfY = top + 14;
        // The self preview is centred on cx; the three text lines under it are 10 pixels apart,
        // starting 2 pixels below the icon.
        EntityPreview.render(g, monster.getSpecies(), cx - ICON / 2, selfY, ICON, false);
        g.m_280653_(this.f_96547_, monster.getDisplayComponent(), cx, selfY + ICON + 2, 0xFFFFFF);
        g.m_280653_(this.f_96547_,
                Component.m_237110_("gui.aldabex.generation_only", monster.getGeneration()),
                cx, selfY + ICON + 12, 0x9090A0);
        g.m_280653_(this.f_96547_, monster.getPersonality().label(), cx, selfY + ICON + 22, 0xFFC864);

        // No recorded parents is treated as a wild monster: a note replaces the tree, and super is
        // still called before returning so the close button is drawn.
        if (parents.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.aldabex.lineage_wild"),
                    cx, selfY + ICON + 30, 0x808088);
            super.m_88315_(g, mouseX, mouseY, partial);
            return;
        }

        // -- parents row ---------------------------------------------------
        int parentY = selfY + ICON + 28;
        // Parents sit a quarter of the panel width either side of centre; with panelW 360 that
        // puts them at cx-90 and cx+90.
        int parentGap = panelW / 4;
        // The connector starts at the personality line's height and ends 4 pixels above the parent
        // icons.
        drawLink(g, cx, selfY + ICON + 22, cx - parentGap, cx + parentGap, parentY - 4);
        drawNode(g, parents.get(0), cx - parentGap, parentY, SMALL_ICON, 0xCCE0FF);
        // The second parent slot is always drawn; when the list holds a single entry, this slot
        // becomes a dash.
        drawNode(g, parents.size() > 1 ? parents.get(1) : null, cx + parentGap, parentY, SMALL_ICON, 0xCCE0FF);

        if (grands.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.aldabex.lineage_two_gen"),
                    cx, parentY + SMALL_ICON + 24, 0x808088);
            super.m_88315_(g, mouseX, mouseY, partial);
            return;
        }

        // -- grandparents row ----------------------------------------------
        int grandY = parentY + SMALL_ICON + 26;
        // Grandparents sit an eighth of the panel width either side of their parent; with panelW
        // 360 the left pair lands at cx-135 and cx-45, the right pair at cx+45 and cx+135.
        int grandGap = panelW / 8;
        for (int side = 0; side < 2; side++) {
            int base = side == 0 ? cx - parentGap : cx + parentGap;
            // Each branch starts 12 pixels below its parent's icon, just under the parent's name
            // line.
            drawLink(g, base, parentY + SMALL_ICON + 12, base - grandGap, base + grandGap, grandY - 4);
            for (int i = 0; i < 2; i++) {
                // Indices 0 and 1 belong to the first parent and 2 and 3 to the second; slots past
                // the end of a shorter list are drawn as dashes.
                int index = side * 2 + i;
                ResourceLocation id = index < grands.size() ? grands.get(index) : null;
                drawNode(g, id, base + (i == 0 ? -grandGap : grandGap), grandY, SMALL_ICON, 0x9AA8C0);
            }
        }

        // This footer is only reached when both the parent and grandparent rows were drawn.
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.aldabex.lineage_limit"),
                cx, grandY + SMALL_ICON + 22, 0x707078);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    /** A little tree branch via straight vertical/horizontal segments. */
    private void drawLink(GuiGraphics g, int fromX, int fromY, int leftX, int rightX, int toY) {
        // A vertical stem runs from the start point down to the midpoint height, a bar spans
        // leftX..rightX, and two drops reach toY; for example, fromY 100 and toY 120 put the bar
        // at y 110.
        int mid = (fromY + toY) / 2;
        g.m_280509_(fromX, fromY, fromX + 1, mid, 0x60FFFFFF);
        g.m_280509_(leftX, mid, rightX + 1, mid + 1, 0x60FFFFFF);
        g.m_280509_(leftX, mid, leftX + 1, toY, 0x60FFFFFF);
        g.m_280509_(rightX, mid, rightX + 1, toY, 0x60FFFFFF);
    }

    private void drawNode(GuiGraphics g, ResourceLocation species, int cx, int y, int size, int color) {
        // Unknown species get a grey dash at the icon's mid-height instead of a preview.
        if (species == null) {
            g.m_280137_(this.f_96547_, "―", cx, y + size / 2, 0x606060);
            return;
        }
        EntityPreview.render(g, species, cx - size / 2, y, size, false);
        // The name under the icon is trimmed to at most 74 pixels wide.
        g.m_280137_(this.f_96547_, trim(nameOf(species), 74), cx, y + size + 2, color);
    }

    private String nameOf(ResourceLocation id) {
        // Uses the entity type's translated name, falling back to the id's path when the registry
        // has no type for the id.
        EntityType<?> type = SpeciesRegistry.typeOf(id);
        return type == null ? id.m_135815_() : type.m_20676_().getString();
    }

    private String trim(String s, int maxWidth) {
        if (this.f_96547_.m_92895_(s) <= maxWidth) return s;
        // Drops one trailing character at a time until the text plus the ellipsis fits; at least
        // one character is kept, so very narrow limits can still be exceeded.
        while (s.length() > 1 && this.f_96547_.m_92895_(s + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the tree is open.
        return false;
    }
}
