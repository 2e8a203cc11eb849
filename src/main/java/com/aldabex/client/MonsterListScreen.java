/*
 * Client-side screen that shows the player's monsters, a fusion workbench, the bestiary and arena
 * status inside one centered panel, with the tab field choosing which content is drawn and which
 * controls exist. Each init, and each rebuild (which clears all widgets and re-runs init),
 * recomputes panel geometry from the scaled screen size, then adds the tab row, the sort/filter
 * dropdowns, the summon toggle and the current tab's controls. Rendering reads the client data
 * caches every frame, while player actions go to the server as ActionPacket messages. Fresh server
 * data arrives through onDataUpdated, which rebuilds unless a rename or an open dropdown would be
 * disturbed. Selection, fusion slots, list scroll and sort/filter choices are fields that outlive
 * rebuilds; the detail page's scroll offset is shared between drawing and hit-testing.
 */
package com.aldabex.client;

import com.aldabex.arena.ArenaRank;
import com.aldabex.bestiary.BestiaryEntry;
import com.aldabex.compat.IronsSpells;
import com.aldabex.compat.ModCompat;
import com.aldabex.data.Behavior;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.Personality;
import com.aldabex.fusion.FusionService;
import com.aldabex.level.LevelService;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.spell.SpellNames;
import com.aldabex.summon.SummonService;
import com.aldabex.trait.TraitInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

/**
 * The main monster screen, with four tabs.
 *
 * LIST    — owned monsters: details, rename, favorite, behavior, release.
 * FUSION  — pick two parents and a fusion form.
 * BESTIARY— every species seen or defeated, with the known fusion recipes.
 * ARENA   — rank, records, rules, and the challenge/start controls.
 *
 * LAYOUT
 * ------
 * Panel size and position derive from the scaled screen size on every init.
 * Dropdowns live in {@link #dropdowns}, which is the single source for their
 * rendering, click routing and scrolling.
 *
 * The Summon/Call-back toggle sits beside the panel when there is room,
 * otherwise under the panel's bottom-right corner.
 */
public class MonsterListScreen extends Screen {

    /**
     * The key is the lower-case constant name, used as the suffix of the tab label's translation
     * key; the ordinal picks the tab button's horizontal slot in init.
     */
    private enum Tab { LIST, FUSION, BESTIARY, ARENA;
        final String key;
        Tab() { this.key = name().toLowerCase(Locale.ROOT); }
        Component label() { return Component.m_237115_("gui.aldabex.tab." + key); }
    }

    /**
     * Each constant pairs a translation-key suffix with the comparator that visibleMonsters
     * applies after filtering. Descending orders are built with reversed(). List.sort is stable,
     * so monsters that compare equal keep the order in which ClientMonsterData.get() returns them.
     */
    private enum Sort {
        /**
         * Favorites map to 0 and the rest to 1, so favorites come first and each group otherwise
         * keeps the source order.
         */
        DEFAULT("default", Comparator.<MonsterInstance>comparingInt(m -> m.isFavorite() ? 0 : 1)),
        LEVEL_DESC("level_desc", Comparator.<MonsterInstance>comparingInt(MonsterInstance::getLevel).reversed()),
        LEVEL_ASC("level_asc", Comparator.comparingInt(MonsterInstance::getLevel)),
        /**
         * Ties on tier fall back to level, also highest first: two tier-3 monsters at levels 10
         * and 7 list the level-10 one first.
         */
        TIER_DESC("tier_desc", Comparator.<MonsterInstance>comparingInt(MonsterInstance::getTier).reversed()
                .thenComparing(Comparator.comparingInt(MonsterInstance::getLevel).reversed())),
        /**
         * No tie-breaker here, so monsters of equal tier stay in source order, unlike TIER_DESC.
         */
        TIER_ASC("tier_asc", Comparator.comparingInt(MonsterInstance::getTier)),
        /**
         * Compares the displayed name as a plain String, so ordering is by character code and
         * case-sensitive, not locale-aware.
         */
        NAME("name", Comparator.comparing(m -> m.getDisplayComponent().getString())),
        GENERATION("generation", Comparator.<MonsterInstance>comparingInt(MonsterInstance::getGeneration).reversed()),
        AWAKENING("awakening", Comparator.<MonsterInstance>comparingInt(MonsterInstance::getAwakening).reversed()),
        /**
         * Orders by the Personality enum's declaration order.
         */
        PERSONALITY("personality", Comparator.comparing(m -> m.getPersonality().ordinal())),
        HP("hp", Comparator.<MonsterInstance>comparingDouble(m -> m.getEffectiveStat(MonsterInstance.Stat.HP)).reversed()),
        ATK("atk", Comparator.<MonsterInstance>comparingDouble(m -> m.getEffectiveStat(MonsterInstance.Stat.ATK)).reversed()),
        /**
         * Sorts on the negation of canSummon; false orders before true, so summonable monsters
         * come first.
         */
        READY("ready", Comparator.<MonsterInstance, Boolean>comparing(m -> !m.canSummon()));

        final String key;
        final Comparator<MonsterInstance> comparator;
        Sort(String key, Comparator<MonsterInstance> comparator) { this.key = key; this.comparator = comparator; }
        Component label() { return Component.m_237115_("gui.aldabex.sort." + key); }
    }

    private enum Filter {
        ALL("all"), FAVORITE("favorite"), READY("ready"), RESTING("resting"), SUMMONED("summoned"),
        HURT("hurt"),
        T1("t1"), T2("t2"), T3("t3"), T4("t4"), T5("t5");
        final String key;
        Filter(String key) { this.key = key; }
        Component label() { return Component.m_237115_("gui.aldabex.filter." + key); }
        /**
         * Decides whether a monster stays in the list; visibleMonsters calls it once per monster
         * before sorting.
         */
        boolean keep(MonsterInstance m) {
            return switch (this) {
                case ALL -> true;
                case FAVORITE -> m.isFavorite();
                case READY -> m.canSummon();
                // The state check keeps summoned monsters out of this bucket, so only monsters
                // that are neither summoned nor summonable count as resting.
                case RESTING -> m.getState() != MonsterInstance.State.SUMMONED && !m.canSummon();
                case SUMMONED -> m.getState() == MonsterInstance.State.SUMMONED;
                // Uses the stored health ratio, not the live-entity value that healthRatioOf reads
                // for the row's health bar.
                case HURT -> m.healthRatio() < 1f;
                case T1 -> m.getTier() == 1;
                case T2 -> m.getTier() == 2;
                case T3 -> m.getTier() == 3;
                case T4 -> m.getTier() == 4;
                // Uses >= so any tier above 5 also lands in this bucket.
                case T5 -> m.getTier() >= 5;
            };
        }
    }

    /** Bestiary ordering. */
    private enum BSort {
        /**
         * These constants only carry a translation-key suffix; the actual ordering for each one is
         * chosen in visibleBestiary's switch.
         */
        TIER_ASC("tier_asc"), TIER_DESC("tier_desc"), NAME("name"), HP("hp"), ATK("atk"),
        DEFEATED("defeated_first"),
        /** Highest capture rate first. */
        RATE("rate");

        final String key;
        BSort(String key) { this.key = key; }
        Component label() { return Component.m_237115_("gui.aldabex.sort." + key); }
    }

    private enum BFilter {
        ALL("all"), DEFEATED("defeated"), SEEN_ONLY("seen"), RECRUITABLE("recruitable"),
        T1("t1"), T2("t2"), T3("t3"), T4("t4"), T5("t5");

        final String key;
        BFilter(String key) { this.key = key; }
        Component label() { return Component.m_237115_("gui.aldabex.filter." + key); }
        /**
         * Decides whether a bestiary entry stays in the list, applied before sorting in
         * visibleBestiary.
         */
        boolean keep(BestiaryEntry e) {
            return switch (this) {
                case ALL -> true;
                case DEFEATED -> e.defeated;
                // Every entry that is not defeated counts as seen-only, so DEFEATED and SEEN_ONLY
                // split the bestiary into two disjoint parts.
                case SEEN_ONLY -> !e.defeated;
                // Any positive capture rate counts as recruitable; zero or negative rates are
                // excluded.
                case RECRUITABLE -> e.captureRate > 0f;
                case T1 -> e.tier == 1;
                case T2 -> e.tier == 2;
                case T3 -> e.tier == 3;
                case T4 -> e.tier == 4;
                case T5 -> e.tier >= 5;
            };
        }
    }

    /**
     * The active tab; switching it resets the list scroll and rebuilds, since each tab adds
     * different widgets.
     */
    private Tab tab = Tab.LIST;
    /**
     * The monster list and the bestiary keep separate sort and filter choices, so switching tabs
     * does not carry one into the other.
     */
    private Sort sort = Sort.DEFAULT;
    private Filter filter = Filter.ALL;
    private BSort bSort = BSort.TIER_ASC;
    private BFilter bFilter = BFilter.ALL;

    /** Hit rows recorded while the detail page draws. */
    private final List<SpellRow> spellRows = new ArrayList<>();
    /**
     * Both hit lists are cleared and refilled by renderDetail every frame and read by the mouse
     * handlers; their coordinates are in scrolled content space, so callers add detailScroll to
     * the cursor's y before testing.
     */
    private final List<TraitRow> traitRows = new ArrayList<>();

    /**
     * Null on the arena tab, which has no list to sort or filter.
     */
    private Dropdown<?> sortBox;
    private Dropdown<?> filterBox;
    /** Rebuilt in {@link #m_7856_()}; rendering, clicks and scrolling of every dropdown go through this list. */
    private final List<Dropdown<?>> dropdowns = new ArrayList<>();

    /**
     * Measured in screen ticks; tick sends one REFRESH request each time the counter reaches this
     * value, about once per second at the client's usual 20 ticks per second.
     */
    private static final int REFRESH_INTERVAL = 20;
    /**
     * Reset to zero whenever refreshing is paused, so a refresh comes a full interval after the
     * pause ends.
     */
    private int refreshTimer;

    /**
     * While true, the list tab shows the name edit box, and both the periodic refresh and
     * data-driven rebuilds are held back.
     */
    private boolean renaming;
    /** The catalyst form's material. Cleared when either parent slot is emptied. */
    private ResourceLocation catalyst;

    /**
     * nameBoxFor records which monster the box's text belongs to, so a rebuild can carry typed
     * text forward only while the same monster stays selected.
     */
    private EditBox nameBox;
    private UUID nameBoxFor;

    /**
     * Index of the first visible list row, shared by the monster list and the bestiary; reset to 0
     * on a tab switch and on any sort or filter change.
     */
    private int scroll = 0;
    /**
     * selected, parentA and parentB hold monster UUIDs; onDataUpdated nulls any that no longer
     * resolve in ClientMonsterData.
     */
    private UUID selected;
    private UUID parentA;
    private UUID parentB;
    /**
     * A species id, resolved to its entry by findBestiary during rendering.
     */
    private ResourceLocation bestiarySelected;

    /**
     * Only the screen title is set here; all widgets are created in init, which runs again on
     * every rebuild.
     */
    public MonsterListScreen() {
        super(Component.m_237115_("gui.aldabex.title"));
    }

    //region layout constants (panel geometry is derived on each init from the GUI scale)
    private static final int ROW_HEIGHT = 22;
    /**
     * Width of the list column; the detail page begins 10 px to its right (contentX) and the
     * divider is drawn at LIST_WIDTH + 4.
     */
    private static final int LIST_WIDTH = 158;
    /**
     * Height of the tab buttons, which sit TAB_HEIGHT + 2 above the panel top; the sort/filter
     * toolbar starts TAB_HEIGHT below the panel top.
     */
    private static final int TAB_HEIGHT = 16;
    private static final int ICON = 18;

    /** Where the list rows start, measured down from the panel top. */
    private static final int LIST_HEADER = 34;
    /** Space reserved above the panel for the tab row. */
    private static final int CHROME_TOP = 18;
    /**
     * Width of the side-docked toggle; when it sits under the panel instead, addSummonToggle uses
     * 74.
     */
    private static final int SIDE_BUTTON_W = 72;
    /** Gap between the panel and the side-docked toggle. */
    private static final int SIDE_BUTTON_GAP = 4;
    private static final int SIDE_BUTTON_H = 22;

    /** Space kept below the panel for the toggle when it isn't side-docked. */
    private static final int CHROME_BOTTOM_FALLBACK = 26;
    /**
     * With the toggle beside the panel only a 4 px margin is kept below it, which lets the panel
     * grow taller.
     */
    private static final int CHROME_BOTTOM_SIDE = 4;

    /** Narrowest panel that still allows side-docking the toggle. */
    private static final int PANEL_MIN_W_FOR_SIDE = 300;
    /**
     * Cap on panel height; on tall windows the spare space is split evenly above and below the
     * panel.
     */
    private static final int PANEL_MAX_H = 270;
    /** Floor for the panel height so tiny windows stay usable; the toggle may overlap below this. */
    private static final int PANEL_MIN_H = 62;
    //endregion

    private int left;
    /**
     * Panel origin and size, recomputed in init from the scaled screen size and used by every
     * layout and hit-test helper.
     */
    private int top;
    private int panelW;
    private int panelH;

    /** Whether the summon toggle is docked beside the panel. */
    private boolean sideSummon;
    /** Toggle geometry, kept for drawing its label. */
    private int summonX, summonY, summonW, summonH;
    /**
     * A null first line means drawSummonLabel draws nothing; a null second line makes it draw the
     * first line alone, vertically centered.
     */
    private Component summonLine1;
    private Component summonLine2;
    /** Whether the toggle is active; picks the label colors. */
    private boolean summonEnabled;
    /** Gap between the panel bottom and the content below: 26 for the toggle row, 4 for the side column. */
    private int chromeBottom;

    /** Vertical scroll of the detail page. */
    private int detailScroll;
    /**
     * How far the last drawn detail content ran past the area bottom, plus a 4 px margin; the
     * mouse wheel clamps detailScroll to this.
     */
    private int detailScrollMax;
    /** Bottom of the content laid out in {@link #inDetailArea}, for measuring what wouldn't fit. */
    private int detailEnd;

    /** Hover area of one trait on the detail page. */
    private record TraitRow(ResourceLocation trait, int rank, int x0, int y0, int x1, int y1) {
        /**
         * Half-open on both axes, so two rows that share an edge cannot both claim the same pixel.
         */
        boolean contains(double mx, double my) { return mx >= x0 && mx < x1 && my >= y0 && my < y1; }
    }

    /**
     * Vertical bounds cover one 9 px text line plus a pixel above; x0 to x1 spans the full detail
     * width.
     */
    private record SpellRow(ResourceLocation spell, int x0, int y0, int x1, int y1) {
        /** The ✖ at the row's right edge confirms-then-forgets; the name text is display only. */
        boolean hitsForget(double mx, double my) {
            // Only the rightmost 12 pixels of the row respond; the ✖ glyph itself is drawn 8 px in
            // from the right edge.
            return my >= y0 && my < y1 && mx >= x1 - 12 && mx < x1;
        }
    }

    /**
     * Builds a fresh filtered and sorted copy on every call; render, click and scroll each call
     * it, so the index a click computes matches the order drawn as long as the data has not
     * changed between the frame and the click.
     */
    private List<MonsterInstance> visibleMonsters() {
        List<MonsterInstance> out = new ArrayList<>();
        for (MonsterInstance m : ClientMonsterData.get()) {
            if (filter.keep(m)) out.add(m);
        }
        if (sort.comparator != null) out.sort(sort.comparator);
        return out;
    }

    /**
     * Same filter-then-sort pattern for the bestiary. byName compares what nameOf returns: the
     * entity's display name, or the raw id when the species is unregistered.
     */
    private List<BestiaryEntry> visibleBestiary() {
        List<BestiaryEntry> out = new ArrayList<>();
        for (BestiaryEntry e : ClientBestiaryData.get()) {
            if (bFilter.keep(e)) out.add(e);
        }
        Comparator<BestiaryEntry> byName = Comparator.comparing(e -> nameOf(e.species));
        switch (bSort) {
            // Ties within a tier are broken alphabetically through byName; HP, ATK and RATE below
            // have no tie-breaker and keep source order on ties.
            case TIER_ASC -> out.sort(Comparator.comparingInt((BestiaryEntry e) -> e.tier).thenComparing(byName));
            case TIER_DESC -> out.sort(Comparator.comparingInt((BestiaryEntry e) -> e.tier).reversed().thenComparing(byName));
            case NAME -> out.sort(byName);
            case HP -> out.sort(Comparator.comparingDouble((BestiaryEntry e) -> e.hp).reversed());
            case ATK -> out.sort(Comparator.comparingDouble((BestiaryEntry e) -> e.atk).reversed());
            case RATE -> out.sort(Comparator.comparingDouble((BestiaryEntry e) -> e.captureRate).reversed());
            // The key is !defeated; false orders first, so defeated entries come before seen-only
            // ones, each group in name order.
            case DEFEATED -> out.sort(Comparator.comparing((BestiaryEntry e) -> !e.defeated).thenComparing(byName));
            default -> {}
        }
        return out;
    }

    @Override
    protected void m_7856_() {
        // The panel's size and position derive from Minecraft's scaled-screen size
        // (f_96543_/f_96544_), which IS the GUI scale — so changing the scale moves
        // and resizes the panel on the next init.
        //
        // Side-docking is a span comparison. The panel is centered, so it fits with
        // `need` to spare on either side iff panelW + 2*need <= screen width.
        int sideNeed = 78;
        // Example: at a scaled width of 480, sideW = min(400, 480 - 156) = 324, which is at least
        // 300, so the toggle docks beside a 324-wide panel with left = 78. At width 400, sideW =
        // 244 is too narrow, so panelW = min(400, 380) = 380 and left = 10.
        int sideW = Math.min(400, f_96543_ - sideNeed * 2);
        sideSummon = sideW >= PANEL_MIN_W_FOR_SIDE;
        panelW = sideSummon ? sideW : Math.min(400, f_96543_ - 20);
        left = (f_96543_ - panelW) / 2;

        // Whatever the toggle sits below the panel must not be pushed off-screen.
        chromeBottom = sideSummon ? CHROME_BOTTOM_SIDE : CHROME_BOTTOM_FALLBACK;
        // free is the height left after the tab row, the space under the panel and an 8 px margin.
        // Example: height 270 without side-docking gives free = 270 - 18 - 26 - 8 = 218, so panelH
        // = 218 and top = 22. Height 400 with side-docking gives free = 370, panelH = 270 and top
        // = 22 + 50 = 72.
        int free = f_96544_ - CHROME_TOP - chromeBottom - 8;
        // When free drops below 62 the panel is held at 62 px; the centering term would then be
        // negative, so Math.max pins top at 22.
        panelH = Math.max(PANEL_MIN_H, Math.min(PANEL_MAX_H, free));
        top = CHROME_TOP + 4 + Math.max(0, (free - panelH) / 2);

        detailScroll = 0; // a rebuild is a new screen; don't inherit the old one's offset

        int gear = ICON;
        // The four tabs share the panel width minus the gear button and a 2 px gap. Example:
        // panelW 324 gives tabArea 304 and tw 76, so each tab button is 74 wide with a 2 px gap
        // between them.
        int tabArea = panelW - gear - 2;
        int tw = tabArea / Tab.values().length;
        for (Tab t : Tab.values()) {
            Tab target = t;
            Button b = Button.m_253074_(t.label(), btn -> {
                // Clicking the tab already shown does nothing. A switch resets the list scroll and
                // rebuilds, because each tab adds its own widgets.
                if (tab != target) {
                    tab = target;
                    scroll = 0;
                    rebuild();
                }
            }).m_252987_(left + t.ordinal() * tw, top - TAB_HEIGHT - 2, tw - 2, TAB_HEIGHT).m_253136_();
            // The current tab's button is made inactive, which both marks it as current and keeps
            // it from firing.
            b.f_93623_ = tab != t;
            m_142416_(b);
        }

        // Settings shares the row with the tabs.
        Button settings = Button.m_253074_(Component.m_237113_("⚙"),
                b -> f_96541_.m_91152_(new QmConfigScreen(this)))
                .m_252987_(left + panelW - gear, top - TAB_HEIGHT - 2, gear, TAB_HEIGHT).m_253136_();
        settings.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("gui.aldabex.settings")));
        m_142416_(settings);

        // The dropdown list is this screen's own list, not a widget, so clearing the widgets does
        // not empty it; without this clear every rebuild would append another copy of each
        // dropdown.
        this.dropdowns.clear();
        this.summonLine1 = null;
        this.summonLine2 = null;
        initDropdowns();

        // When something is summoned and nothing is selected, the summoned monster becomes the
        // selection, so the detail page opens on it.
        MonsterInstance active = summonedMonster();
        if (active != null && selected == null) selected = active.getUuid();
        addSummonToggle(active);

        // The tab-specific controls are added after the toggle; the bestiary tab adds none because
        // it only displays data.
        switch (tab) {
            case LIST -> initListTab();
            case FUSION -> initFusionTab();
            case ARENA -> initArenaTab();
            default -> {} // BESTIARY is read-only
        }
    }

    /**
     * Adds the Summon / Call-back toggle. The button itself has no text; its
     * two-line label is drawn by {@link #drawSummonLabel}.
     */
    private void addSummonToggle(MonsterInstance active) {
        // Side-docked, the toggle sits SIDE_BUTTON_GAP right of the panel with its bottom flush
        // with the panel bottom; otherwise it is right-aligned under the panel, 2 px below it,
        // inside the 26 px kept by CHROME_BOTTOM_FALLBACK.
        int w = sideSummon ? SIDE_BUTTON_W : 74;
        int x = sideSummon ? left + panelW + SIDE_BUTTON_GAP : left + panelW - w;
        int y = sideSummon ? top + panelH - SIDE_BUTTON_H : top + panelH + 2;

        summonX = x; summonY = y; summonW = w; summonH = SIDE_BUTTON_H;
        summonEnabled = true;

        // Whenever a monster is summoned the toggle becomes a call-back button, whatever is
        // selected, and stays active; the early return skips the summon setup entirely.
        if (active != null) {
            summonLine1 = Component.m_237115_("gui.aldabex.call_back");
            // Fit to the button minus its padding.
            summonLine2 = Component.m_237113_(trim(active.getDisplayComponent().getString(), w - 6));
            Button back = Button.m_253074_(Component.m_237119_(),
                    b -> QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.RECALL)))
                    .m_252987_(x, y, w, SIDE_BUTTON_H).m_253136_();
            back.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.aldabex.call_back.tip", active.getDisplayComponent())));
            m_142416_(back);
            return;
        }

        // The monster is captured when the button is built, so the button acts on the selection at
        // build time; selecting a row rebuilds, which keeps the two in step.
        MonsterInstance sel = ClientMonsterData.find(selected);
        summonLine1 = Component.m_237115_("gui.aldabex.summon");
        summonLine2 = sel == null ? null : Component.m_237113_(trim(sel.getDisplayComponent().getString(), w - 6));
        Button summon = Button.m_253074_(Component.m_237119_(), b -> {
            if (sel != null) {
                QmNetwork.toServer(ActionPacket.target(ActionPacket.Action.SUMMON, sel.getUuid()));
            }
        }).m_252987_(x, y, w, SIDE_BUTTON_H).m_253136_();
        // Two cases leave the button inactive: nothing selected, or the selected monster cannot be
        // summoned yet, in which case the tooltip gives the reason and the remaining cooldown.
        if (sel == null) {
            summon.f_93623_ = false;
            summon.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.aldabex.select_hint")));
        } else if (!sel.canSummon()) {
            summon.f_93623_ = false;
            summon.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.aldabex.state.cooldown",
                    restingReason(sel), SummonService.duration(sel.remainingCooldown()))));
        }
        // Mirrors the button's active flag so drawSummonLabel can dim the text when the button is
        // inactive.
        summonEnabled = summon.f_93623_;
        m_142416_(summon);
    }

    /** Draws the toggle's label over the button after the widgets render. */
    private void drawSummonLabel(GuiGraphics g) {
        // Skips drawing when addSummonToggle has not set a label or the geometry has no width.
        if (summonLine1 == null || summonW <= 0) return;
        int cx = summonX + summonW / 2;
        int main = summonEnabled ? 0xFFFFFF : 0xA0A0A0;
        int sub = summonEnabled ? 0xFFE066 : 0x909090;
        if (summonLine2 == null) {
            // A single line is centered in the 22 px button by treating text as 8 px tall: (22 -
            // 8) / 2 puts it 7 px below the top. Two lines sit at +3 and +13.
            g.m_280653_(f_96547_, summonLine1, cx, summonY + (summonH - 8) / 2, main);
        } else {
            g.m_280653_(f_96547_, summonLine1, cx, summonY + 3, main);
            g.m_280653_(f_96547_, summonLine2, cx, summonY + 13, sub);
        }
    }

    /**
     * All arena controls are anchored to the panel bottom: a full-width row at -26, and, when
     * opponents exist, an opponent dropdown plus an 80 px challenge button at -48. arenaReserved
     * keeps the text area clear of exactly these rows.
     */
    private void initArenaTab() {
        int x = left + CONTENT_INSET;
        int rightW = panelW - CONTENT_INSET * 2;
        // During a match only the forfeit button is offered, in the row the start button would
        // use.
        if (ClientArenaData.inMatch()) {
            m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.arena_forfeit"),
                    b -> send(ActionPacket.Action.ARENA_FORFEIT))
                    .m_252987_(x, top + panelH - 26, rightW, ROW_HEIGHT - 4).m_253136_());
            return;
        }
        List<String> others = ClientArenaData.getCandidates();
        if (!others.isEmpty()) {
            // The stored opponent is kept while it is still a candidate; otherwise the first
            // candidate is chosen, so the dropdown always opens on a valid name.
            if (duelTarget == null || !others.contains(duelTarget)) duelTarget = others.get(0);
            Dropdown<String> opponent = new Dropdown<>(Component.m_237115_("gui.aldabex.arena_opponent_prefix"),
                    others, duelTarget, Component::m_237113_, v -> duelTarget = v);
            opponent.setBounds(x, top + panelH - 48, rightW - 84, ROW_HEIGHT - 4);
            dropdowns.add(opponent);
            m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.arena_challenge"), b -> {
                if (duelTarget != null) QmNetwork.toServer(ActionPacket.arenaChallenge(duelTarget));
            }).m_252987_(x + rightW - 80, top + panelH - 48, 80, ROW_HEIGHT - 4).m_253136_());
        }
        Button start = Button.m_253074_(Component.m_237115_("gui.aldabex.arena_start"),
                b -> send(ActionPacket.Action.ARENA_START))
                .m_252987_(x, top + panelH - 26, rightW, ROW_HEIGHT - 4).m_253136_();
        MonsterInstance fighter = summonedMonster();
        // Starting needs a summoned monster; without one the button is inactive and its tooltip
        // says why.
        if (fighter == null) {
            start.f_93623_ = false;
            start.m_257544_(Tooltip.m_257550_(Component.m_237115_("msg.aldabex.arena_need_summon")));
        }
        m_142416_(start);
    }

    /**
     * Shorthand for sending an action that carries no target.
     */
    private void send(ActionPacket.Action action) {
        QmNetwork.toServer(ActionPacket.simple(action));
    }

    /**
     * Name of the chosen duel opponent; kept across rebuilds and revalidated against the candidate
     * list in initArenaTab.
     */
    private String duelTarget;

    /**
     * Stacks rank, records and the wrapped rules from the top of the panel; each return path sets
     * detailEnd so inDetailArea can measure overflow and enable scrolling.
     */
    private void renderArena(GuiGraphics g) {
        int x = left + CONTENT_INSET;
        int y = top + 10;
        int w = panelW - CONTENT_INSET * 2;

        g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.tab.arena"), x, y, 0xFFD700, false);
        y += 14;
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.arena_rank", ClientArenaData.getRank().label()),
                x, y, 0xFFFFFF, false);
        y += 11;
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.arena_record",
                ClientArenaData.getClears(), ClientArenaData.getLosses()), x, y, 0xAAAAAA, false);
        y += 11;
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.arena_duel_record",
                ClientArenaData.getDuelWins(), ClientArenaData.getDuelLosses()), x, y, 0xAAAAAA, false);
        y += 16;

        // The rules text is wrapped to the content width and advances y by 10 px per wrapped line.
        for (var line : f_96547_.m_92923_(Component.m_237115_("gui.aldabex.arena_rules"), w)) {
            g.m_280649_(f_96547_, line, x, y, 0x8A8A9A, false);
            y += 10;
        }
        y += 6;

        // In a match only the duel or round status is shown, and the invite and candidate messages
        // are skipped.
        if (ClientArenaData.inMatch()) {
            Component status = ClientArenaData.inDuel()
                    ? Component.m_237115_("gui.aldabex.arena_in_duel")
                    : Component.m_237110_("gui.aldabex.arena_in_round",
                            ClientArenaData.getRound(), ArenaRank.ROUNDS);
            g.m_280614_(f_96547_, status, x, y, 0x55FF55, false);
            detailEnd = y;
            return;
        }

        String from = ClientArenaData.getInviteFrom();
        // An inviter name takes precedence over the no-opponents note, and the function stops
        // after the reply hint.
        if (!from.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.arena_invited", from), x, y, 0xFFD700, false);
            y += 11;
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.arena_reply_in_chat"), x, y, 0x9A9AAA, false);
            detailEnd = y;
            return;
        }
        // The no-opponents note is drawn without advancing y, so detailEnd records its top line.
        if (ClientArenaData.getCandidates().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.arena_alone"), x, y, 0x7A7A8A, false);
        }
        detailEnd = y;
    }

    /** Builds the sort/filter dropdowns for the current tab into {@link #dropdowns}.
     *  The arena tab has nothing to sort. */
    private void initDropdowns() {
        // Clearing both boxes on the arena tab keeps stale references from an earlier tab out of
        // use.
        if (tab == Tab.ARENA) { sortBox = null; filterBox = null; return; }
        // The toolbar spans top + 16 to top + 30, leaving 4 px above the first list row at top +
        // LIST_HEADER. The two 74 px boxes sit at left + 4 and left + 80, so together they end at
        // left + 154, inside LIST_WIDTH.
        int y = top + TAB_HEIGHT;
        int w = 74;
        Component sortPrefix = Component.m_237115_("gui.aldabex.sort_prefix");
        Component filterPrefix = Component.m_237115_("gui.aldabex.filter_prefix");

        if (tab == Tab.BESTIARY) {
            // Each selection writes its field and resets the list scroll; the click handler
            // rebuilds after a popup click, so the new order shows with fresh widgets.
            Dropdown<BSort> s = new Dropdown<>(sortPrefix, Arrays.asList(BSort.values()), bSort,
                    BSort::label, v -> { bSort = v; scroll = 0; });
            Dropdown<BFilter> f = new Dropdown<>(filterPrefix, Arrays.asList(BFilter.values()), bFilter,
                    BFilter::label, v -> { bFilter = v; scroll = 0; });
            s.setBounds(left + 4, y, w, 14);
            f.setBounds(left + 6 + w, y, w, 14);
            sortBox = s; filterBox = f;
        } else {
            Dropdown<Sort> s = new Dropdown<>(sortPrefix, Arrays.asList(Sort.values()), sort,
                    Sort::label, v -> { sort = v; scroll = 0; });
            Dropdown<Filter> f = new Dropdown<>(filterPrefix, Arrays.asList(Filter.values()), filter,
                    Filter::label, v -> { filter = v; scroll = 0; });
            s.setBounds(left + 4, y, w, 14);
            f.setBounds(left + 6 + w, y, w, 14);
            sortBox = s; filterBox = f;
        }
        dropdowns.add(sortBox);
        dropdowns.add(filterBox);
    }

    /** An open dropdown must not be yanked out from under its user by a data rebuild. */
    private boolean anyDropdownOpen() {
        for (Dropdown<?> d : dropdowns) if (d.isOpen()) return true;
        return false;
    }

    /**
     * Returns the first summoned monster in data order, or null when none is summoned.
     */
    private MonsterInstance summonedMonster() {
        for (MonsterInstance m : ClientMonsterData.get()) {
            if (m.getState() == MonsterInstance.State.SUMMONED) return m;
        }
        return null;
    }

    /** Left x of the detail page. */
    private int contentX() {
        // 10 px to the right of the list column, leaving room for the divider.
        return left + LIST_WIDTH + 10;
    }

    private int contentW() {
        // Keeps a 10 px margin on the right to match the left. Example: panelW 380 gives a 202 px
        // detail width.
        return panelW - LIST_WIDTH - 20;
    }

    /**
     * Horizontal margin for the arena tab, which spans the whole panel width.
     */
    private static final int CONTENT_INSET = 12;

    private void initListTab() {
        // With nothing selected the list tab adds no action widgets at all.
        MonsterInstance sel = ClientMonsterData.find(selected);
        if (sel == null) return;
        int bx = contentX();
        int bw = contentW();
        int half = bw / 2 - 2;
        // The action rows are anchored to the panel bottom.
        int nameY = top + panelH - 62;

        if (renaming) {
            // Text already typed for the same monster survives a rebuild; for any other monster
            // the box starts from the current nickname.
            String previous = (nameBox != null && sel.getUuid().equals(nameBoxFor))
                    ? nameBox.m_94155_() : sel.getNickname();
            nameBox = new EditBox(f_96547_, bx, nameY, bw - 84, 16,
                    Component.m_237115_("gui.aldabex.name"));
            // Caps the name at 24 characters.
            nameBox.m_94199_(24);
            nameBox.m_94144_(previous);
            nameBoxFor = sel.getUuid();
            m_142416_(nameBox);
            // Focuses the box so typing goes straight into it.
            m_7522_(nameBox);
            m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.rename_apply"), b -> {
                QmNetwork.toServer(ActionPacket.rename(sel.getUuid(), nameBox.m_94155_()));
                renaming = false;
                rebuild();
            }).m_252987_(bx + bw - 82, nameY, 40, 16).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.rename_cancel"), b -> {
                renaming = false;
                rebuild();
            }).m_252987_(bx + bw - 40, nameY, 40, 16).m_253136_());
        } else {
            int star = ICON;
            // The row splits into rename, an 18 px star and lineage. Example: bw 202 gives third =
            // (202 - 26) / 2 = 88, so rename spans 88, the star sits at bx + 92 and lineage fills
            // the remaining 88 from bx + 114.
            int third = (bw - star - 8) / 2;
            m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.rename"), b -> {
                renaming = true;
                // Clearing the owner forces the new box to start from the nickname rather than
                // leftover text.
                nameBoxFor = null;
                rebuild();
            }).m_252987_(bx, nameY, third, 16).m_253136_());
            // The star shows the favorite state at build time; the toggle request goes to the
            // server, and the glyph updates when the screen is next rebuilt.
            Button fav = Button.m_253074_(Component.m_237113_(sel.isFavorite() ? "★" : "☆"),
                    b -> QmNetwork.toServer(ActionPacket.favorite(sel.getUuid())))
                    .m_252987_(bx + third + 4, nameY, star, 16).m_253136_();
            fav.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.aldabex.favorite")));
            m_142416_(fav);
            Button lineage = Button.m_253074_(Component.m_237115_("gui.aldabex.lineage"),
                    b -> f_96541_.m_91152_(new LineageScreen(this, sel)))
                    .m_252987_(bx + third + star + 8, nameY, bw - third - star - 8, 16).m_253136_();
            // A monster without parent species has no lineage to show, so the button is made
            // inactive and its tooltip explains why.
            if (sel.getParentSpecies().isEmpty()) {
                lineage.f_93623_ = false;
                lineage.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.aldabex.lineage_wild")));
            }
            m_142416_(lineage);
        }

        // Behavior picker for the selected monster.
        Dropdown<Behavior> behaviorBox = new Dropdown<>(
                Component.m_237115_("gui.aldabex.behavior_prefix"),
                Arrays.asList(Behavior.values()), sel.getBehavior(), Behavior::label,
                v -> QmNetwork.toServer(ActionPacket.behavior(sel.getUuid(), v)));
        // The chosen behavior is sent to the server right away; the box's initial value comes from
        // the monster's current behavior.
        behaviorBox.setBounds(bx, top + panelH - 42, bw, 18);
        dropdowns.add(behaviorBox);

        Button release = Button.m_253074_(Component.m_237115_("gui.aldabex.release"),
                b -> confirmRelease(sel))
                .m_252987_(bx, top + panelH - 22, half, ICON).m_253136_();
        // A summoned monster cannot be released; the button is inactive for it.
        release.f_93623_ = sel.getState() != MonsterInstance.State.SUMMONED;
        m_142416_(release);

        // Puts the monster in a free fusion slot and jumps to the fusion tab; the list scroll is
        // not reset here, unlike the tab buttons.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.aldabex.send_to_fusion"), b -> {
            putInParentSlot(sel.getUuid());
            tab = Tab.FUSION;
            rebuild();
        }).m_252987_(bx + half + 4, top + panelH - 22, half, ICON).m_253136_());
    }

    private void initFusionTab() {
        MonsterInstance sel = ClientMonsterData.find(selected);
        int bx = contentX();
        int bw = contentW();
        // The parent buttons sit at -132 from the panel bottom, the catalyst dropdown at -112, its
        // fuse button at -92, and the four form buttons from -68 in 20 px steps.
        int y = top + panelH - 132;

        addParentButton(sel, true, bx, y, bw / 2 - 2);
        addParentButton(sel, false, bx + bw / 2 + 2, y, bw / 2 - 2);

        MonsterInstance a = ClientMonsterData.find(parentA);
        MonsterInstance b = ClientMonsterData.find(parentB);
        // Fuse buttons appear only when both slots name monsters that still exist in the client
        // data.
        if (a == null || b == null) return;

        // One validation result covers every form; a non-null result is the reason fusion is
        // blocked, and it is preferred over a form's own reason in the tooltips.
        Component blocked = FusionService.validate(a, b);
        int fy = top + panelH - 68;
        addFuseButton(a, b, FusionService.Form.PARENT_A, "form.parent_a", bx, fy, bw, blocked);
        addFuseButton(a, b, FusionService.Form.PARENT_B, "form.parent_b", bx, fy + 20, bw, blocked);
        addFuseButton(a, b, FusionService.Form.NEW, "form.new", bx, fy + 40, bw, blocked);
        addFuseButton(a, b, FusionService.Form.AWAKEN, "form.awaken", bx, fy + 60, bw, blocked);

        initCatalyst(a, b, blocked, bx, bw);
    }

    /**
     * The catalyst form: a dropdown over the catalysts held, and a fuse button
     * once one is chosen.
     */
    private void initCatalyst(MonsterInstance a, MonsterInstance b, Component blocked, int bx, int bw) {
        // With no catalysts held there is neither dropdown nor button, and any earlier choice is
        // dropped.
        List<ResourceLocation> held = ClientMonsterData.getCatalysts();
        if (held.isEmpty()) {
            catalyst = null;
            return;
        }
        // A choice whose catalyst is no longer held is reset to none.
        if (catalyst != null && !held.contains(catalyst)) catalyst = null;

        // null stands for "no catalyst chosen".
        List<ResourceLocation> options = new ArrayList<>();
        // The null option goes first, so "none" always heads the list.
        options.add(null);
        options.addAll(held);
        Dropdown<ResourceLocation> box = new Dropdown<>(
                Component.m_237115_("gui.aldabex.catalyst_prefix"), options, catalyst,
                id -> id == null
                        ? Component.m_237115_("gui.aldabex.catalyst_none")
                        : Component.m_237113_(nameOf(id)),
                id -> catalyst = id);
        box.setBounds(bx, top + panelH - 112, bw, 16);
        dropdowns.add(box);

        // The catalyst fuse button only appears once a catalyst is chosen; picking one in the
        // dropdown leads to a rebuild through the click handler, which then adds it.
        if (catalyst == null) return;
        int y = top + panelH - 92;
        Component needs = FusionService.formUnavailableReason(a, b, FusionService.Form.CATALYST);
        Button button = Button.m_253074_(
                Component.m_237110_("gui.aldabex.form.catalyst", nameOf(catalyst)),
                btn -> startFusion(a, b, FusionService.Form.CATALYST))
                .m_252987_(bx, y, bw, 18).m_253136_();
        button.f_93623_ = blocked == null && needs == null;
        if (!button.f_93623_) {
            button.m_257544_(Tooltip.m_257550_(blocked != null ? blocked : needs));
        }
        m_142416_(button);
    }

    private void addFuseButton(MonsterInstance a, MonsterInstance b, FusionService.Form form,
                               String labelKey, int x, int y, int w, Component blocked) {
        // Each form has its own availability reason, and the button's label shows the tier the
        // result would have, resolved against the defeated species.
        Component needs = FusionService.formUnavailableReason(a, b, form);
        int tier = FusionService.resolveTier(a, b, form, null, ClientBestiaryData.defeatedSpecies());
        Button button = Button.m_253074_(
                Component.m_237110_("gui.aldabex.form.result", Component.m_237115_("gui.aldabex." + labelKey), tier),
                btn -> startFusion(a, b, form))
                .m_252987_(x, y, w, 18).m_253136_();
        // The button is active only when neither the shared block nor the form's own reason
        // applies.
        button.f_93623_ = blocked == null && needs == null;
        if (!button.f_93623_) {
            button.m_257544_(Tooltip.m_257550_(blocked != null ? blocked : needs));
        }
        m_142416_(button);
    }

    private void startFusion(MonsterInstance a, MonsterInstance b, FusionService.Form form) {
        // The catalyst is sent only with the catalyst form.
        ResourceLocation used = form == FusionService.Form.CATALYST ? catalyst : null;

        Map<ResourceLocation, Integer> candidates = FusionService.candidateTraits(a, b);
        // With more candidate traits than a monster can inherit, the player picks them on a
        // separate screen; the slots are left as they are on that path.
        if (candidates.size() > MonsterInstance.MAX_INHERITED_TRAITS) {
            // More candidates than can be inherited: let the player pick.
            f_96541_.m_91152_(new TraitPickScreen(this, a, b, form, used));
            return;
        }
        // Sends the fusion with no trait choice and empties the slots, selection and catalyst; the
        // widgets showing the old parents are replaced on the next rebuild.
        QmNetwork.toServer(ActionPacket.fuse(a.getUuid(), b.getUuid(), form, null, used));
        parentA = null; parentB = null; selected = null; catalyst = null;
    }

    private void addParentButton(MonsterInstance sel, boolean slotA, int x, int y, int w) {
        UUID current = slotA ? parentA : parentB;
        // With nothing selected, each slot button only clears its slot and is inactive when the
        // slot is already empty.
        if (sel == null) {
            Button clear = Button.m_253074_(Component.m_237115_(
                            slotA ? "gui.aldabex.unset_parent_a" : "gui.aldabex.unset_parent_b"),
                    b -> { setParent(slotA, null); rebuild(); })
                    .m_252987_(x, y, w, 18).m_253136_();
            clear.f_93623_ = current != null;
            m_142416_(clear);
            return;
        }
        // Clicking a slot that already holds the selection empties it; otherwise the selection is
        // placed there.
        boolean here = sel.getUuid().equals(current);
        String key = here
                ? (slotA ? "gui.aldabex.unset_parent_a" : "gui.aldabex.unset_parent_b")
                : (slotA ? "gui.aldabex.set_parent_a" : "gui.aldabex.set_parent_b");
        m_142416_(Button.m_253074_(Component.m_237115_(key), b -> {
            if (here) {
                setParent(slotA, null);
            } else {
                // A monster already in the other slot is moved, not copied, so the same monster
                // never fills both slots.
                if (sel.getUuid().equals(slotA ? parentB : parentA)) setParent(!slotA, null);
                setParent(slotA, sel.getUuid());
            }
            rebuild();
        }).m_252987_(x, y, w, 18).m_253136_());
    }

    /** Emptying either parent slot drops the chosen catalyst. */
    private void setParent(boolean slotA, UUID id) {
        if (slotA) parentA = id; else parentB = id;
        // The catalyst is tied to a complete pair, so it is dropped as soon as either slot is
        // empty.
        if (parentA == null || parentB == null) catalyst = null;
    }

    private void putInParentSlot(UUID id) {
        // A monster already in a slot is left where it is. Otherwise slot A fills first, then B;
        // when both are full the new monster replaces A and B is emptied. Example: A = x, B = y,
        // sending z gives A = z, B = empty.
        if (id.equals(parentA) || id.equals(parentB)) return;
        if (parentA == null) parentA = id;
        else if (parentB == null) parentB = id;
        else { parentA = id; parentB = null; catalyst = null; }
    }

    private void confirmRelease(MonsterInstance m) {
        // Either answer returns to this same screen object, so selection, slots and sort choices
        // survive the dialog; only a confirmed release clears the selection.
        f_96541_.m_91152_(new ConfirmScreen(ok -> {
            if (ok) {
                QmNetwork.toServer(ActionPacket.target(ActionPacket.Action.RELEASE, m.getUuid()));
                selected = null;
            }
            f_96541_.m_91152_(MonsterListScreen.this);
        },
                Component.m_237110_("gui.aldabex.confirm.release.title", m.getDisplayComponent()),
                Component.m_237115_("gui.aldabex.confirm.release.body"),
                Component.m_237115_("gui.aldabex.confirm.release.yes"),
                Component.m_237115_("gui.aldabex.confirm.release.no")));
    }

    /**
     * Order matters: the widgets must be cleared before init adds them again, or every rebuild
     * would stack duplicates.
     */
    private void rebuild() {
        m_169413_(); // clear widgets + listeners
        m_7856_();
    }

    /**
     * Ids that vanished from the data are dropped before anything else, so this happens even when
     * the rebuild below is skipped.
     */
    public void onDataUpdated() {
        if (ClientMonsterData.find(selected) == null) selected = null;
        if (ClientMonsterData.find(parentA) == null) parentA = null;
        if (ClientMonsterData.find(parentB) == null) parentB = null;
        if (renaming || anyDropdownOpen()) return; // don't yank the box out from under the user
        // Fresh data for the same page keeps its scroll; render clamps it to the new content.
        int keptScroll = detailScroll;
        rebuild();
        detailScroll = keptScroll;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        // Draw order: background, panel, list, clipped detail page, dropdown buttons, widgets,
        // toggle label, popups, then the trait tooltip. Later layers cover earlier ones.
        g.m_280509_(left, top, left + panelW, top + panelH, 0xD0101018);
        // The divider is skipped on the arena tab, which has no list column.
        if (tab != Tab.ARENA) {
            // Divider between the list page and the detail page.
            g.m_280509_(left + LIST_WIDTH + 4, top + 4, left + LIST_WIDTH + 5, top + panelH - 4, 0x40FFFFFF);
        }

        switch (tab) {
            case LIST -> { renderMonsterList(g, mouseX, mouseY);
                           inDetailArea(g, () -> renderDetail(g)); }
            case FUSION -> { renderMonsterList(g, mouseX, mouseY);
                             inDetailArea(g, () -> renderFusionPanel(g)); }
            case BESTIARY -> { renderBestiaryList(g, mouseX, mouseY);
                               inDetailArea(g, () -> renderBestiaryDetail(g)); }
            case ARENA -> inDetailArea(g, () -> renderArena(g));
            default -> {}
        }

        for (Dropdown<?> d : dropdowns) d.render(g, f_96547_, mouseX, mouseY);

        super.m_88315_(g, mouseX, mouseY, partial);
        // Drawn after super so the button doesn't cover it.
        drawSummonLabel(g);

        // Popups last so they cover the widgets.
        for (Dropdown<?> d : dropdowns) d.renderPopup(g, f_96547_, mouseX, mouseY);

        // Trait tooltips exist only on the list tab and are held back while a popup is open so
        // they do not cover it.
        if (tab == Tab.LIST && !anyDropdownOpen()) renderTraitTooltip(g, mouseX, mouseY);
    }

    /** Shows the hovered trait's name and description. */
    private void renderTraitTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // The area test stops tooltips for rows scrolled outside the clipped region; the first
        // matching row wins.
        if (!inDetailArea(mouseX, mouseY)) return;
        for (TraitRow row : traitRows) {
            // Rows live in scrolled space; the cursor doesn't.
            if (!row.contains(mouseX, mouseY + detailScroll)) continue;
            List<Component> lines = new ArrayList<>();
            lines.add(MonsterInstance.formatTrait(row.trait(), row.rank()));
            // The second line is the trait's description, copied and tinted gray.
            lines.add(TraitInfo.description(row.trait(), row.rank()).m_6881_().m_130940_(ChatFormatting.GRAY));
            g.m_280666_(f_96547_, lines, mouseX, mouseY);
            return;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Keeps the edit box's caret blinking while it exists.
        if (nameBox != null) nameBox.m_94120_(); // caret blink
        // Periodic refresh, paused while renaming or while a dropdown is open.
        if (renaming || anyDropdownOpen()) { refreshTimer = 0; return; }
        // Example: with the interval at 20, refresh requests go out on the 20th, 40th, 60th tick
        // and so on while nothing pauses them.
        if (++refreshTimer >= REFRESH_INTERVAL) {
            refreshTimer = 0;
            QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.REFRESH));
        }
    }

    /** While summoned, health is read from the live entity in the world. */
    private float healthRatioOf(MonsterInstance m) {
        // The stored ratio is used unless the monster is summoned, summon data is active and a
        // level is loaded.
        if (m.getState() != MonsterInstance.State.SUMMONED || !ClientSummonData.active()
                || f_96541_.f_91073_ == null) {
            return m.healthRatio();
        }
        Entity e = f_96541_.f_91073_.m_6815_(ClientSummonData.getEntityId());
        // A missing, non-living or dead entity also falls back to the stored ratio.
        if (!(e instanceof LivingEntity living) || !living.m_6084_()) return m.healthRatio();
        // Max health is floored at 1 to avoid dividing by zero, and the result is clamped to 0..1.
        // Example: 15 of 20 health gives 0.75.
        float max = Math.max(1f, living.m_21233_());
        return Math.max(0f, Math.min(1f, living.m_21223_() / max));
    }

    // ---- geometry ----------------------------------------------------------------
    /** How many rows actually fit — derived from the panel height, never assumed. */
    private int visibleRows() { return (panelH - LIST_HEADER - 6) / ROW_HEIGHT; }

    /** Where the rows start: 4px under the toolbar that holds both dropdowns. */
    private int listTop() { return top + LIST_HEADER; }

    // ---- monster list -------------------------------------------------------------
    private void renderMonsterList(GuiGraphics g, int mouseX, int mouseY) {
        List<MonsterInstance> all = visibleMonsters();
        int total = ClientMonsterData.get().size();
        // The header shows both counts only when the filter hides something.
        Component header = (all.size() == total)
                ? Component.m_237110_("gui.aldabex.owned", total)
                : Component.m_237110_("gui.aldabex.owned.filtered", all.size(), total);
        g.m_280614_(f_96547_, header, left + 6, top + 4, 0xFFD700, false);

        int rows = visibleRows();
        // A list that shrank under the scroll offset scrolls back to keep its last page full.
        scroll = Math.max(0, Math.min(scroll, all.size() - rows));
        for (int i = scroll; i < all.size() && i < scroll + rows; i++) {
            MonsterInstance m = all.get(i);
            int rowY = listTop() + (i - scroll) * ROW_HEIGHT;
            drawRowBackground(g, rowY, m.getUuid().equals(selected), mouseX, mouseY);

            EntityPreview.render(g, m.getSpecies(), left + 6, rowY + 1, ICON, true);

            // A fusion-slot tag marks the parents, and a favorite adds a leading star before the
            // tag.
            String mark = m.getUuid().equals(parentA) ? "[A] "
                    : m.getUuid().equals(parentB) ? "[B] " : "";
            if (m.isFavorite()) mark = "★" + mark;
            int color = switch (m.getState()) {
                case SUMMONED -> 0x55FF55;
                case DOWNED -> 0xFF5555;
                default -> 0xFFFFFF;
            };
            int tx = left + 6 + ICON + 4;
            String label = m.getNickname().isEmpty() ? nameOf(m.getSpecies()) : m.getNickname();
            // The name is trimmed to LIST_WIDTH - 36 = 122 px so it stays clear of the health bar.
            g.m_280056_(f_96547_, trim(mark + label, LIST_WIDTH - 36), tx, rowY + 2, color, false);

            long cd = m.remainingCooldown();
            // The second line shows the cooldown while one is running and the monster is not
            // summoned; otherwise tier and level.
            if (m.getState() != MonsterInstance.State.SUMMONED && cd > 0) {
                g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.row.cooldown",
                        restingMark(m), SummonService.duration(cd)), tx, rowY + 12, 0xE08080, false);
            } else {
                g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.tier.short",
                        m.getTier(), m.getLevel()), tx, rowY + 12, 0x9090A0, false);
            }

            float ratio = healthRatioOf(m);
            // The bar is drawn only when health is below full; it is 20 px wide, green above 50%,
            // yellow above 25%, red otherwise. Example: 0.4 fills 8 px in yellow.
            if (ratio < 1f) {
                int barX = left + LIST_WIDTH - 22;
                g.m_280509_(barX, rowY + 16, barX + 20, rowY + 18, 0xFF303040);
                g.m_280509_(barX, rowY + 16, barX + (int) (20 * ratio), rowY + 18,
                        ratio > 0.5f ? 0xFF44DD44 : ratio > 0.25f ? 0xFFDDCC44 : 0xFFDD4444);
            }
        }
        drawScrollHint(g, all.size(), rows);
    }

    // ---- bestiary list ------------------------------------------------------------
    private void renderBestiaryList(GuiGraphics g, int mouseX, int mouseY) {
        List<BestiaryEntry> all = visibleBestiary();
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.bestiary.header",
                        all.size(), ClientBestiaryData.defeatedCount()),
                left + 6, top + 4, 0xFFD700, false);
        // The recipe count is right-aligned against the list column's edge, on the header line.
        if (ClientBestiaryData.recipeCount() > 0) {
            Component note = Component.m_237110_("gui.aldabex.known_fusions", ClientBestiaryData.recipeCount());
            g.m_280614_(f_96547_, note,
                    left + LIST_WIDTH - f_96547_.m_92852_(note) - 2, top + 4, 0xFFAA55, false);
        }

        int rows = visibleRows();
        // Unlike the monster list, this loop does not clamp scroll itself; the bound checks skip
        // indexes past the end.
        for (int i = scroll; i < all.size() && i < scroll + rows; i++) {
            BestiaryEntry e = all.get(i);
            int rowY = listTop() + (i - scroll) * ROW_HEIGHT;
            drawRowBackground(g, rowY, e.species.equals(bestiarySelected), mouseX, mouseY);

            EntityPreview.render(g, e.species, left + 6, rowY + 1, ICON, true);

            int tx = left + 6 + ICON + 4;
            g.m_280056_(f_96547_, trim(nameOf(e.species), LIST_WIDTH - 36), tx, rowY + 2,
                    e.defeated ? 0xFFFFFF : 0x9A9A9A, false);
            g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.bestiary.row",
                            e.tier, defeatedLabel(e)),
                    tx, rowY + 12, e.defeated ? 0x77CC77 : 0x707080, false);
        }
        drawScrollHint(g, all.size(), rows);
    }

    private void drawScrollHint(GuiGraphics g, int size, int rows) {
        // Drawn only when the list does not fit. Example: 10 items, 8 rows, scroll 2 shows the
        // range 3 to 10 of 10.
        if (size <= rows) return;
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.range", scroll + 1,
                        Math.min(size, scroll + rows), size),
                left + 6, listTop() + rows * ROW_HEIGHT - 2, 0x707080, false);
    }

    private void drawRowBackground(GuiGraphics g, int rowY, boolean selected, int mouseX, int mouseY) {
        // Hover is suppressed while a popup is open, and the selection highlight takes precedence
        // over hover.
        boolean hover = !anyDropdownOpen()
                && mouseX >= left + 4 && mouseX <= left + LIST_WIDTH && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
        if (selected) g.m_280509_(left + 4, rowY, left + LIST_WIDTH, rowY + ROW_HEIGHT, 0x60FFFFFF);
        else if (hover) g.m_280509_(left + 4, rowY, left + LIST_WIDTH, rowY + ROW_HEIGHT, 0x30FFFFFF);
    }

    /**
     * Where the detail area ends, per tab, leaving room for the controls
     * below it so the detail text never draws underneath them.
     */
    private int detailAreaBottom() {
        // Each bottom keeps the text above that tab's anchored controls. Example: on the list tab
        // with panelH 218 the area ends at top + 152, just above the rename row at top + 156.
        return switch (tab) {
            case LIST -> top + panelH - 66;
            case FUSION -> top + panelH - 116;
            case BESTIARY -> top + panelH - 6;
            case ARENA -> top + panelH - arenaReserved();
        };
    }

    /** Space the arena reserves at the panel's foot for its controls. */
    private int arenaReserved() {
        // 30 px clears the single bottom row at -26; 52 px also clears the opponent row at -48.
        if (ClientArenaData.inMatch()) return 30;
        return ClientArenaData.getCandidates().isEmpty() ? 30 : 52;
    }

    /** Where the detail page's text may begin — the arena tab has no list to sit beside. */
    private int detailAreaLeft() {
        // List tabs start 4 px left of contentX so nothing drawn at contentX is clipped.
        return tab == Tab.ARENA ? left : left + LIST_WIDTH + 6;
    }

    /**
     * Used by the tooltip, the spell-forget click and the wheel handler so they all respect the
     * clipped area.
     */
    private boolean inDetailArea(double mx, double my) {
        return mx >= detailAreaLeft() && mx < left + panelW
                && my >= top + 4 && my < detailAreaBottom();
    }

    /**
     * Runs the detail renderers under a scissor + scroll offset, then measures
     * how far the content ran past the bottom edge. Rendering and hit-testing
     * share one offset, so what you see clickable is what is clickable.
     */
    private void inDetailArea(GuiGraphics g, Runnable body) {
        int x0 = detailAreaLeft();
        int y0 = top + 4;
        // The bottom is kept at least 1 px below the top, so a very short panel still yields a
        // valid clip box.
        int y1 = Math.max(y0 + 1, detailAreaBottom());

        // The body moves this to where its content ends.
        detailEnd = y0;
        g.m_280588_(x0, y0, left + panelW, y1);
        g.m_280168_().m_85836_();
        // Shifting the content up by detailScroll is what the hit tests undo by adding
        // detailScroll to the cursor's y.
        g.m_280168_().m_252880_(0, -detailScroll, 0);
        body.run();
        g.m_280168_().m_85849_();
        g.m_280618_();

        // Example: y1 = top + 152 and content ending at top + 200 give a maximum scroll of 52;
        // content that fits gives 0, which disables wheel scrolling there.
        detailScrollMax = Math.max(0, detailEnd - y1 + 4);
        detailScroll = Math.min(detailScroll, detailScrollMax);

        // Scroll indicators.
        if (detailScroll < detailScrollMax) {
            g.m_280056_(f_96547_, "▼", left + panelW - 10, y1 - 9, 0xFFD700, false);
        }
        if (detailScroll > 0) g.m_280056_(f_96547_, "▲", left + panelW - 10, y0, 0xFFD700, false);
    }

    // ---- monster detail -----------------------------------------------------------
    private void renderDetail(GuiGraphics g) {
        MonsterInstance m = ClientMonsterData.find(selected);
        int x = contentX();
        int y = top + 8;
        // Hit rows are rebuilt from scratch each frame, so rows from another monster or an earlier
        // layout never linger.
        traitRows.clear();
        spellRows.clear();
        if (m == null) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.select_hint"), x, y, 0x808080, false);
            detailEnd = y;
            return;
        }

        // The header block is a 40 px preview beside five text lines; y then moves 52 px down past
        // it.
        EntityPreview.render(g, m.getSpecies(), x, y, 40, false);
        int tx = x + 46;
        g.m_280614_(f_96547_, Component.m_237113_(m.isFavorite() ? "★ " : "").m_7220_(m.getDisplayComponent()),
                tx, y + 2, 0xFFD700, false);
        g.m_280056_(f_96547_, trim(nameOf(m.getSpecies()), contentW() - 50), tx, y + 12, 0x8A8A9A, false);
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.stats",
                m.getTier(), m.getLevel(), progressText(m)), tx, y + 22, 0xAAAAAA, false);
        drawExpBar(g, m, tx, y + 31, contentW() - 46);
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.generation",
                        m.getGeneration(), m.getAwakening(), MonsterInstance.AWAKENING_THRESHOLD),
                tx, y + 36, 0xFFFF55, false);
        y += 52;

        // The status line chooses summoned, then cooldown with its reason, then ready.
        long cd = m.remainingCooldown();
        if (m.getState() == MonsterInstance.State.SUMMONED) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.state.summoned"), x, y, 0x55FF55, false);
        } else if (cd > 0) {
            g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.state.cooldown",
                    restingReason(m), SummonService.duration(cd)), x, y, 0xFF8080, false);
        } else {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.state.ready"), x, y, 0x77CC77, false);
        }
        y += 11;

        float ratio = healthRatioOf(m);
        // The wounded line appears only below full health and pushes everything under it down by
        // 11 px.
        if (ratio < 1f) {
            g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.wounded",
                    Math.round(ratio * 100)), x, y, 0xE08080, false);
            y += 11;
        }

        // Personality, with its description when it isn't balanced.
        Personality nature = m.getPersonality();
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.personality", nature.label()),
                x, y, nature.isBalanced() ? 0x8A8A9A : 0xFFC864, false);
        if (!nature.isBalanced()) {
            // The description starts 6 px after the measured width of the label line.
            g.m_280614_(f_96547_, nature.describe(),
                    x + f_96547_.m_92852_(Component.m_237110_("gui.aldabex.personality", nature.label())) + 6,
                    y, 0x8A8A9A, false);
        }
        y += 11;
        // HP, DEF and SPD are shown as whole numbers and ATK with one decimal.
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.stat_line",
                String.format("%.0f", m.getEffectiveStat(MonsterInstance.Stat.HP)),
                String.format("%.1f", m.getEffectiveStat(MonsterInstance.Stat.ATK)),
                String.format("%.0f", m.getEffectiveStat(MonsterInstance.Stat.DEF)),
                String.format("%.0f", m.getEffectiveStat(MonsterInstance.Stat.SPD))),
                x, y, 0xFFFFFF, false);
        y += 13;

        Map<ResourceLocation, Integer> traits = m.getAllTraits();
        // Descriptions are shown only when every trait and the spell block still fit.
        int limit = top + panelH - 78;
        boolean withDesc = y + traits.size() * 19 + spellBlockHeight(m) <= limit;
        int right = x + contentW();
        for (Map.Entry<ResourceLocation, Integer> e : traits.entrySet()) {
            boolean innate = e.getKey().equals(m.getInnateTrait());
            int rank = e.getValue();
            int rowTop = y - 1;
            g.m_280614_(f_96547_, Component.m_237113_(innate ? "◆ " : "・")
                    .m_7220_(MonsterInstance.formatTrait(e.getKey(), rank)), x, y,
                    innate ? 0xFFD700 : 0xDDDDDD, false);
            y += 9;
            if (withDesc) {
                g.m_280056_(f_96547_, trim(TraitInfo.description(e.getKey(), rank).getString(), contentW() - 8),
                        x + 8, y, 0x8A8A9A, false);
                y += 10;
            }
            // From name to last description line — the drawn thing, not its gaps.
            traitRows.add(new TraitRow(e.getKey(), rank, x, rowTop, right, y - 1));
        }

        renderSpells(g, m, x, y);
    }

    private int spellBlockHeight(MonsterInstance m) {
        // Height of the spell block: a 10 px header plus 11 px per spell, with room for one line
        // when the list is empty. Example: 3 spells need 43 px.
        if (!ModCompat.ironsSpells()) return 0;
        return 10 + Math.max(1, m.getSpells().size()) * 11;
    }

    private static final int MANA_BAR_W = 54;

    /** Spell list with the mana bar; only shown when Iron's Spells is present. */
    private void renderSpells(GuiGraphics g, MonsterInstance m, int x, int y) {
        // Without Iron's Spells nothing is drawn, but detailEnd is still set so overflow is
        // measured correctly.
        if (!ModCompat.ironsSpells()) { detailEnd = y; return; }

        List<ResourceLocation> spells = m.getSpells();
        int right = x + contentW();
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.spells",
                spells.size(), m.getMaxSpells(), m.getSpellLevel()), x, y, 0xB080FF, false);

        float manaRatio = m.manaRatio();
        g.m_280509_(right - MANA_BAR_W, y + 1, right, y + 7, 0xFF202838);
        // The fill width is the bar width times the mana ratio. Example: half mana fills 27 of 54
        // px.
        g.m_280509_(right - MANA_BAR_W, y + 1, right - MANA_BAR_W + (int) (MANA_BAR_W * manaRatio),
                y + 7, 0xFF4488DD);
        Component manaText = Component.m_237110_("gui.aldabex.mana", m.getMana(), m.getMaxMana());
        // The mana text is right-aligned 3 px to the left of the bar.
        g.m_280614_(f_96547_, manaText, right - MANA_BAR_W - f_96547_.m_92852_(manaText) - 3,
                y, 0x88AADD, false);
        y += 10;

        if (spells.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.spells_none"), x + 8, y, 0x7A7A8A, false);
            // With no spells, detailEnd records the top of the "none" line.
            detailEnd = y;
            return;
        }

        // Each spell with its mana cost at this monster's spell level; the ✖ at
        // the right edge forgets it.
        for (ResourceLocation spell : spells) {
            int cost = IronsSpells.manaCost(spell, m.getSpellLevel());
            Component label = Component.m_237113_("✦ ").m_7220_(SpellNames.of(spell))
                    .m_7220_(Component.m_237113_("  " + cost + "MP"));
            // Spells that cost more than the current mana are drawn dimmer.
            g.m_280056_(f_96547_, trim(label.getString(), contentW() - 16), x + 4, y,
                    m.getMana() >= cost ? 0xD8C8FF : 0x8878A0, false);
            g.m_280056_(f_96547_, "✖", right - 8, y, 0x9A6A6A, false);
            // The hit row spans the full width, but only its right 12 px count as the forget
            // button.
            spellRows.add(new SpellRow(spell, x, y - 1, right, y + 9));
            y += 11;
        }
        detailEnd = y;
    }

    /** Asks before forgetting a spell. */
    private void confirmForget(MonsterInstance m, ResourceLocation spell) {
        // Either answer returns to this screen object; only a confirmed answer sends the forget
        // request.
        f_96541_.m_91152_(new ConfirmScreen(ok -> {
            if (ok) QmNetwork.toServer(ActionPacket.forgetSpell(m.getUuid(), spell));
            f_96541_.m_91152_(MonsterListScreen.this);
        },
                Component.m_237110_("gui.aldabex.confirm.forget.title", SpellNames.of(spell)),
                Component.m_237110_("gui.aldabex.confirm.forget.body", m.getDisplayComponent()),
                Component.m_237115_("gui.aldabex.confirm.forget.yes"),
                Component.m_237115_("gui.aldabex.confirm.forget.no")));
    }

    private String progressText(MonsterInstance m) {
        // At the level cap a translated label replaces the exp/required figure.
        return m.getLevel() >= LevelService.MAX_LEVEL
                ? Component.m_237115_("gui.aldabex.exp_max").getString()
                : m.getExp() + "/" + LevelService.requiredExp(m.getLevel());
    }

    private void drawExpBar(GuiGraphics g, MonsterInstance m, int x, int y, int barWidth) {
        // At the level cap the bar is drawn full, in gold.
        if (m.getLevel() >= LevelService.MAX_LEVEL) {
            g.m_280509_(x, y, x + barWidth, y + 3, 0xFFFFAA33);
            return;
        }
        int need = LevelService.requiredExp(m.getLevel());
        // The ratio is clamped to 0..1 and guarded against a non-positive requirement. Example: 30
        // of 120 exp on a 100 px bar fills 25 px.
        float ratio = need <= 0 ? 0 : Math.max(0, Math.min(1, (float) m.getExp() / need));
        g.m_280509_(x, y, x + barWidth, y + 3, 0xFF303040);
        g.m_280509_(x, y, x + (int) (barWidth * ratio), y + 3, 0xFF44AADD);
    }

    private void renderFusionPanel(GuiGraphics g) {
        int x = contentX();
        int y = top + 8;
        MonsterInstance a = ClientMonsterData.find(parentA);
        MonsterInstance b = ClientMonsterData.find(parentB);

        // The parents sit side by side, B at half the content width, and the text below starts 46
        // px further down.
        drawParent(g, "gui.aldabex.parent_a", a, x, y);
        drawParent(g, "gui.aldabex.parent_b", b, x + contentW() / 2, y);
        y += 46;

        if (a == null || b == null) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.pick_two"), x, y, 0x808080, false);
            detailEnd = y;
            return;
        }

        Map<ResourceLocation, Integer> candidates = FusionService.candidateTraits(a, b);
        // More than four candidates means the player picks the inherited ones.
        boolean overflow = candidates.size() > MonsterInstance.MAX_INHERITED_TRAITS;
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.inherit_candidates",
                candidates.size(), MonsterInstance.MAX_INHERITED_TRAITS), x, y,
                overflow ? 0xFFAA55 : 0xFFAAFF, false);
        y += 11;
        if (overflow) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.will_pick"), x, y, 0xFFAA55, false);
            y += 11;
        }

        if (candidates.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.none"), x + 2, y, 0x707070, false);
        }
        int shown = 0;
        for (Map.Entry<ResourceLocation, Integer> e : candidates.entrySet()) {
            // At most four candidates are listed. Example: six candidates show four lines and then
            // a note for the remaining two; that note does not advance y, so detailEnd is its top.
            if (shown++ >= 4) {
                g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.and_more",
                        candidates.size() - 4), x + 2, y, 0x707070, false);
                break;
            }
            g.m_280614_(f_96547_, Component.m_237113_("・")
                    .m_7220_(MonsterInstance.formatTrait(e.getKey(), e.getValue())), x + 2, y, 0xDDDDDD, false);
            y += 10;
        }
        detailEnd = y;
    }

    private void drawParent(GuiGraphics g, String labelKey, MonsterInstance m, int x, int y) {
        g.m_280614_(f_96547_, Component.m_237115_(labelKey), x, y, 0xAAFFFF, false);
        if (m == null) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.parent_empty"), x, y + 12, 0x606060, false);
            return;
        }
        EntityPreview.render(g, m.getSpecies(), x, y + 10, 30, false);
        g.m_280056_(f_96547_, trim(m.getNickname().isEmpty() ? nameOf(m.getSpecies()) : m.getNickname(),
                contentW() / 2 - 36), x + 32, y + 12, 0xFFFFFF, false);
        // The level line turns green once the monster meets the level its tier requires for
        // fusion.
        int need = FusionService.requiredLevel(m.getTier());
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.level_req", m.getTier(), m.getLevel(), need),
                x + 32, y + 24, m.getLevel() >= need ? 0x55FF55 : 0xFF8080, false);
    }

    // ---- bestiary detail ------------------------------------------------------------
    private void renderBestiaryDetail(GuiGraphics g) {
        int x = contentX();
        int y = top + 8;
        // With no bestiary selection only the hint is drawn.
        BestiaryEntry e = findBestiary(bestiarySelected);
        if (e == null) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.select_hint"), x, y, 0x808080, false);
            detailEnd = y;
            return;
        }

        EntityPreview.render(g, e.species, x, y, 40, false);
        int tx = x + 46;
        g.m_280056_(f_96547_, nameOf(e.species), tx, y + 2, 0xFFD700, false);
        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.tier", e.tier), tx, y + 13, 0xAAAAAA, false);
        g.m_280614_(f_96547_, defeatedLabel(e), tx, y + 23, e.defeated ? 0x77CC77 : 0x909090, false);
        y += 46;

        g.m_280614_(f_96547_, Component.m_237110_("gui.aldabex.base_stats",
                String.format("%.0f", e.hp), String.format("%.1f", e.atk),
                String.format("%.0f", e.def), String.format("%.0f", e.spd)),
                x, y, 0xFFFFFF, false);
        y += 14;

        g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.innate_trait"), x, y, 0xFFAAFF, false);
        y += 10;
        if (e.innateTrait == null) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.none"), x + 2, y, 0x707070, false);
            y += 10;
        } else {
            g.m_280614_(f_96547_, TraitInfo.name(e.innateTrait), x + 2, y, 0xFFD700, false);
            y += 9;
            // The innate trait's description is shown at rank 0.
            g.m_280056_(f_96547_, trim(TraitInfo.description(e.innateTrait, 0).getString(), contentW() - 8),
                    x + 8, y, 0x8A8A9A, false);
            y += 12;
        }

        g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.capture_rate"), x, y, 0xFFAAFF, false);
        y += 10;
        // A rate of zero or below reads as not capturable; otherwise it is shown as a percentage
        // with one decimal. Example: 0.125 shows 12.5.
        g.m_280614_(f_96547_,
                e.captureRate <= 0f
                        ? Component.m_237115_("gui.aldabex.capture_none")
                        : Component.m_237110_("gui.aldabex.capture_percent",
                                String.format("%.1f", e.captureRate * 100)),
                x + 2, y, e.captureRate <= 0f ? 0xFF8080 : 0x77CC77, false);
        y += 14;

        // Recipes may add any number of wrapped lines; the returned y places the id line after
        // them.
        y = renderRecipes(g, e.species, x, y);

        // The raw species id.
        g.m_280056_(f_96547_, e.species.toString(), x, y, 0x606070, false);

        // The id line is part of the content, inside the scroll area.
        detailEnd = y + 10;
    }

    /** Known special fusion recipes that produce or use this species. */
    private int renderRecipes(GuiGraphics g, ResourceLocation species, int x, int y) {
        // Returns y unchanged when the species neither results from nor feeds any known recipe, so
        // no heading is drawn.
        List<KnownRecipe> producing = ClientBestiaryData.producing(species);
        List<KnownRecipe> usedBy = ClientBestiaryData.usedBy(species);
        if (producing.isEmpty() && usedBy.isEmpty()) return y;

        g.m_280614_(f_96547_, Component.m_237115_("gui.aldabex.special_fusion"), x, y, 0xFFAA55, false);
        y += 10;
        for (KnownRecipe r : producing) {
            y = drawWrapped(g, Component.m_237110_("gui.aldabex.fusion_made_from",
                    ingredientText(r)).getString(), x + 2, y, 0xFFD700);
        }
        for (KnownRecipe r : usedBy) {
            y = drawWrapped(g, Component.m_237110_("gui.aldabex.fusion_leads_to",
                    ingredientText(r), nameOf(r.result)).getString(), x + 2, y, 0xCCCCCC);
        }
        // The 4 px gap separates the recipe block from the id line below it.
        return y + 4;
    }

    /** Draws text wrapped to the detail width; continuation lines are indented. */
    private int drawWrapped(GuiGraphics g, String text, int x, int y, int color) {
        List<FormattedCharSequence> lines =
                f_96547_.m_92923_(Component.m_237113_(text), contentW() - 4);
        for (int i = 0; i < lines.size(); i++) {
            // Wraps to 4 px under the detail width; lines after the first are indented 8 px, and y
            // advances 10 px per line.
            g.m_280649_(f_96547_, lines.get(i), i == 0 ? x : x + 8, y, color, false);
            y += 10;
        }
        return y;
    }

    /** Named and counted, in first-appearance order. */
    private String ingredientText(KnownRecipe r) {
        List<ResourceLocation> order = new ArrayList<>();
        Map<ResourceLocation, Integer> count = new LinkedHashMap<>();
        for (ResourceLocation id : r.ingredients) {
            // merge returns the updated count, which is 1 only on an id's first appearance, so
            // order records each id once. Example: ingredients [a, b, a] give "A ×2 + B".
            if (count.merge(id, 1, Integer::sum) == 1) order.add(id);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < order.size(); i++) {
            ResourceLocation id = order.get(i);
            int n = count.get(id);
            sb.append(i == 0 ? "" : " + ").append(nameOf(id));
            if (n > 1) sb.append(" ×").append(n);
        }
        return sb.toString();
    }

    private BestiaryEntry findBestiary(ResourceLocation id) {
        // A linear scan of the bestiary data; a null id returns null at once.
        if (id == null) return null;
        for (BestiaryEntry e : ClientBestiaryData.get()) {
            if (e.species.equals(id)) return e;
        }
        return null;
    }

    private Component restingReason(MonsterInstance m) {
        // Downed monsters get their own reason text; any other resting state reads as resting.
        return Component.m_237115_(m.getState() == MonsterInstance.State.DOWNED
                ? "gui.aldabex.state.downed" : "gui.aldabex.state.resting");
    }

    private String restingMark(MonsterInstance m) {
        return m.getState() == MonsterInstance.State.DOWNED ? "✖" : "○";
    }

    private Component defeatedLabel(BestiaryEntry e) {
        return Component.m_237115_(e.defeated ? "gui.aldabex.bestiary.defeated" : "gui.aldabex.bestiary.seen");
    }

    private String nameOf(ResourceLocation id) {
        EntityType<?> type = SpeciesRegistry.typeOf(id);
        // Falls back to the raw id string when the species has no registered entity type.
        return type == null ? id.toString() : type.m_20676_().getString();
    }

    private String trim(String s, int maxWidth) {
        // Text that fits is returned as is. Otherwise characters are dropped from the end until
        // the text plus "…" fits; it stops at one character, so on very narrow widths the result
        // can still be wider than asked.
        if (f_96547_.m_92895_(s) <= maxWidth) return s;
        while (s.length() > 1 && f_96547_.m_92895_(s + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }

    // ---- input ---------------------------------------------------------------------
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // An open popup owns the click, and a click meant for it must not reach
        // the buttons painted below it.
        for (Dropdown<?> d : dropdowns) {
            // A popup click picks a value; rebuilding afterwards makes widgets that depend on the
            // choice (sort, filter, behavior, catalyst, opponent) reflect it.
            if (d.clickPopup(mouseX, mouseY)) { rebuild(); return true; }
        }
        // …and the dropdown buttons get the click before the list behind them does.
        for (Dropdown<?> d : dropdowns) {
            if (d.clickButton(mouseX, mouseY)) {
                // Opening one dropdown closes the others, so only one popup is ever open.
                for (Dropdown<?> other : dropdowns) if (other != d) other.close();
                return true;
            }
        }

        // The ✖ on a spell row asks to forget that spell.
        if (tab == Tab.LIST) {
            MonsterInstance sel = ClientMonsterData.find(selected);
            if (sel != null) {
                for (SpellRow row : spellRows) {
                    // The cursor must be inside the clipped area, and its y is shifted by
                    // detailScroll to match the rows recorded in content space.
                    if (inDetailArea(mouseX, mouseY) && row.hitsForget(mouseX, mouseY + detailScroll)) {
                        confirmForget(sel, row.spell());
                        return true;
                    }
                }
            }
        }

        int rows = visibleRows();
        int listTop = listTop();
        // The hit box spans only whole visible rows, so the scroll hint drawn just under the last
        // row can't select anything. The arena tab has no list.
        if (tab != Tab.ARENA
                && mouseX >= left + 4 && mouseX <= left + LIST_WIDTH && mouseY >= listTop && mouseY < listTop + rows * ROW_HEIGHT) {
            // Integer division picks the row. Example: a click 50 px below the list top hits row
            // 2, which is index scroll + 2.
            int index = scroll + (int) ((mouseY - listTop) / ROW_HEIGHT);
            if (tab == Tab.BESTIARY) {
                List<BestiaryEntry> all = visibleBestiary();
                if (index >= 0 && index < all.size()) {
                    // Selecting a bestiary entry needs no rebuild, since no widget depends on it.
                    bestiarySelected = all.get(index).species;
                    return true;
                }
            } else {
                List<MonsterInstance> all = visibleMonsters();
                if (index >= 0 && index < all.size()) {
                    // A new monster selection leaves rename mode and rebuilds, so the action
                    // widgets and summon toggle follow the new monster.
                    selected = all.get(index).getUuid();
                    renaming = false;
                    rebuild();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // An open popup eats the scroll without moving anything underneath it.
        for (Dropdown<?> d : dropdowns) {
            // While a popup is open it consumes the wheel, and nothing underneath moves.
            if (d.scrollPopup(delta)) return true;
        }
        // The detail page scrolls over its own area — the list keeps its place.
        if (inDetailArea(mouseX, mouseY)) {
            if (detailScrollMax > 0) {
                // Moves 10 px per notch, using only the sign of delta, within the maximum measured
                // on the last frame.
                detailScroll = Math.max(0, Math.min(detailScrollMax,
                        detailScroll - (int) Math.signum(delta) * 10));
            }
            return true;
        }
        int size = tab == Tab.BESTIARY ? visibleBestiary().size() : visibleMonsters().size();
        int max = Math.max(0, size - visibleRows());
        // The list moves one row per notch and is clamped so the last page stays full. Example: 10
        // items and 8 rows allow scroll from 0 to 2.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (renaming && nameBox != null) {
            // Escape only leaves rename mode here, so the screen stays open.
            if (key == GLFW.GLFW_KEY_ESCAPE) { renaming = false; rebuild(); return true; }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                // Enter sends the rename for the monster the box belongs to, not whatever is
                // currently selected.
                QmNetwork.toServer(ActionPacket.rename(nameBoxFor, nameBox.m_94155_()));
                renaming = false;
                rebuild();
                return true;
            }
            // Other keys go to the edit box first and only fall through to the screen when the box
            // does not use them.
            return nameBox.m_7933_(key, scanCode, modifiers) || super.m_7933_(key, scanCode, modifiers);
        }
        // Checked only outside rename mode, so typing a bound key into the name box does not
        // trigger it.
        if (ClientSetup.QUICK_TOGGLE.m_90832_(key, scanCode)) {
            QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.QUICK_TOGGLE));
            return true;
        }
        if (ClientSetup.OPEN_UI.m_90832_(key, scanCode)) {
            m_7379_(); // Esc and this key both close the screen
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
