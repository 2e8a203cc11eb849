/*
 * Declares two Forge config specs, each assembled in its own static block. The client spec has one
 * hud section, and the common spec has fusion, tiers and entities sections. Each builder call
 * names a key and assigns one of the public static value handles, which other code reads once
 * Forge has loaded the files. Every entry writes English then Japanese comment lines into the
 * generated file, and numeric entries carry a default plus an allowed range.
 */
package com.aldabex;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration: a client spec for the HUD and a common spec for fusion,
 * tiers and entity filtering.
 *
 * Every entry carries a comment, so the generated config file explains itself
 * to someone reading it for the first time.
 */
public class QmConfig
{
    /**
     * The client spec is built in the first static block, and the entry point registers it as the
     * CLIENT config.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * The common spec is built in the second static block and registered as the COMMON config.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    /**
     * Range 0.0 to 1.0 with default 0.10; the Looting bonus below has the same range with default
     * 0.03.
     */
    public static final ForgeConfigSpec.DoubleValue BOSS_HEART_CHANCE;
    public static final ForgeConfigSpec.DoubleValue BOSS_HEART_LOOTING_BONUS;
    /**
     * Range 0.0 to 10.0 with default 1.0, so 0 is an accepted setting.
     */
    public static final ForgeConfigSpec.DoubleValue CAPTURE_RATE;

    /** Whether summoned monsters are kept from breaking blocks. */
    public static final ForgeConfigSpec.BooleanValue PREVENT_GRIEFING;

    /** Cumulative strength cutoffs dividing the mobs into Tier 1..4. */
    public static final ForgeConfigSpec.DoubleValue TIER_SHARE_1;
    /**
     * With the defaults and 100 species ranked as the entries describe, 40 fall in Tier 1, 28 in
     * Tier 2, 20 in Tier 3 and 12 in Tier 4. Each share is range-checked on its own, so the spec
     * does not keep the three values ascending.
     */
    public static final ForgeConfigSpec.DoubleValue TIER_SHARE_2;
    public static final ForgeConfigSpec.DoubleValue TIER_SHARE_3;

    /**
     * Entity types the mod ignores entirely, as "modid:entity" or "modid:*".
     */
    public static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> ENTITY_EXCLUDED;

    /**
     * When not empty, only the listed entity types are used. Same format as
     * the excluded list, which still wins on overlap.
     */
    public static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> ENTITY_ALLOWED;

    /** HUD toggle. */
    public static final ForgeConfigSpec.BooleanValue HUD_ENABLED;
    /** Which corner the HUD is anchored to. */
    public static final ForgeConfigSpec.EnumValue<Anchor> HUD_ANCHOR;
    /** Pixel offset from the anchored corner. */
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    /**
     * Both offsets default to 6 and are limited to the range -2000 to 2000.
     */
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;

    /** Screen corners the HUD can be anchored to. */
    public enum Anchor
    {
        /** Top-left corner. */
        TOP_LEFT,
        /** Top-right corner. */
        TOP_RIGHT,
        /** Bottom-left corner. */
        BOTTOM_LEFT,
        /** Bottom-right corner. */
        BOTTOM_RIGHT
    }

    /**
     * Static blocks run in source order, so the client spec and its handles exist before the
     * common block runs.
     */
    static
    {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // push opens a TOML table, giving keys such as hud.enabled, and the later pop closes it
        // before build.
        b.push("hud");
        // Each string passed to comment becomes its own comment line above the key.
        HUD_ENABLED = b.comment(
                "Show the summoned monster on screen",
                "召喚中のモンスターを画面に出す")
                .define("enabled", true);
        // Stored as the constant's name, so a value that is not an Anchor name fails validation.
        HUD_ANCHOR = b.comment(
                "Corner to anchor the HUD to: TOP_LEFT / TOP_RIGHT / BOTTOM_LEFT / BOTTOM_RIGHT",
                "HUDを寄せる角。他MODの表示と重なるときに動かす")
                .defineEnum("anchor", Anchor.TOP_LEFT);
        // A value outside the range fails the range check, for example offsetX = 3000.
        HUD_OFFSET_X = b.comment(
                "Horizontal distance from that corner, in pixels",
                "その角からの横の距離(ピクセル)")
                .defineInRange("offsetX", 6, -2000, 2000);
        HUD_OFFSET_Y = b.comment(
                "Vertical distance from that corner, in pixels",
                "その角からの縦の距離(ピクセル)")
                .defineInRange("offsetY", 6, -2000, 2000);
        b.pop();
        SPEC = b.build();
    }

    static
    {
        // A separate builder, so no common key can land in the client spec.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("fusion");
        BOSS_HEART_CHANCE = b.comment(
                "Chance that a boss drops its heart, used as a fusion catalyst",
                "ボスが「魔物の心」を落とす確率。配合の触媒になる")
                .defineInRange("bossHeartChance", 0.10, 0.0, 1.0);
        BOSS_HEART_LOOTING_BONUS = b.comment(
                "Added chance per level of Looting",
                "ドロップ増加(looting)1につき上がる確率")
                .defineInRange("bossHeartLootingBonus", 0.03, 0.0, 1.0);
        CAPTURE_RATE = b.comment(
                "Multiplier on the chance a defeated mob joins you",
                "倒したモブが仲間になる確率にかける倍率")
                .defineInRange("captureRateMultiplier", 1.0, 0.0, 10.0);
        // Default true; the entry text limits it to summoned monsters and not wild mobs of the
        // same kind.
        PREVENT_GRIEFING = b.comment(
                "Stop summoned monsters from breaking blocks",
                "Wild mobs of the same kind are unaffected",
                "召喚中のモンスターに地形を壊させない",
                "同じ種の野良モブには影響しない")
                .define("preventGriefing", true);
        b.pop();

        b.push("tiers");
        // The minimums are all 0.05 while the maximums rise from 0.95 to 0.98 to 0.99, which
        // leaves room for each cutoff to sit above the one before.
        TIER_SHARE_1 = b.comment(
                "Weakest share that becomes Tier 1",
                "全種を強さ順に並べたとき、Tier1になる下からの割合")
                .defineInRange("tier1Share", 0.40, 0.05, 0.95);
        TIER_SHARE_2 = b.comment(
                "Cumulative share up to Tier 2",
                "Tier2までの累計の割合")
                .defineInRange("tier2Share", 0.68, 0.05, 0.98);
        TIER_SHARE_3 = b.comment(
                "Cumulative share up to Tier 3. The rest becomes Tier 4",
                "Tier3までの累計の割合。残りがTier4になる")
                .defineInRange("tier3Share", 0.88, 0.05, 0.99);
        b.pop();

        b.push("entities");
        // The element check only tests for a colon, so "modid:*", "a:b" and even "a:b:c" pass
        // while "villager" fails; the default is an empty list.
        ENTITY_EXCLUDED = b.comment(
                "Entity types this mod will not touch at all.",
                "They cannot be recruited, will not appear in fusion pools or the",
                "arena, and are never added to the bestiary. They are also skipped",
                "when the mod measures entity stats at startup, which is useful if",
                "some mod's entity misbehaves when created.",
                "",
                "Use \"modid:entity\" for one, or \"modid:*\" for every entity of a mod.",
                "Example: [\"minecraft:villager\", \"somequestmod:*\"]",
                "",
                "Merged with any datapack that provides aldabex/entity_filter.",
                "",
                "このMODが一切触らないエンティティ。",
                "仲間にならず、配合の抽選にも闘技場にも図鑑にも出てこない。",
                "起動時の能力測定でも飛ばすので、生成されると落ちるエンティティを",
                "持つMODがある場合の回避にも使える。",
                "",
                "1体なら \"modid:entity\"、MOD丸ごとなら \"modid:*\"。",
                "例: [\"minecraft:villager\", \"somequestmod:*\"]",
                "",
                "データパック aldabex/entity_filter の内容と合算される。")
                .defineList("excluded", java.util.List.of(),
                        o -> o instanceof String s && s.contains(":"));
        // Uses the same element check as the excluded list; per the entry's description, the empty
        // default means no allow-list applies.
        ENTITY_ALLOWED = b.comment(
                "If this list is NOT empty, only what is listed here is used,",
                "and everything else is ignored. Same format as 'excluded'.",
                "'excluded' still wins if an entry appears in both.",
                "",
                "Leave empty (the default) to use every entity in the game.",
                "",
                "ここに1件でも書くと、書いたものだけを扱う(許可制)。",
                "書き方は excluded と同じ。両方に書いた場合は excluded が勝つ。",
                "",
                "空のまま(既定)にすると、全てのエンティティを扱う。")
                .defineList("allowed", java.util.List.of(),
                        o -> o instanceof String s && s.contains(":"));
        b.pop();
        // Freezes the common spec after the entities table is popped; the handles above read their
        // values from it.
        COMMON_SPEC = b.build();
    }

    /**
     * The private constructor stops instantiation, since the class only holds static specs and
     * handles.
     */
    private QmConfig() {}
}
