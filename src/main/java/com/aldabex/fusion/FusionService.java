package com.aldabex.fusion;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.Personality;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Pure logic for fusing two monsters. No Minecraft-side effects except random rolls.
 * All data comes from {@link MonsterInstance} objects; the result is a new instance.
 */
public class FusionService {

    /** The five outcomes of a fusion. */
    public enum Form { PARENT_A, PARENT_B, NEW, AWAKEN, CATALYST }

    /** Level a monster must be before it can take part in fusion, by tier. */
    private static final int[] REQUIRED_LEVEL = { 10, 15, 20, 25, 30 }; // index 0 = tier 1

    /** The tier both parents must be at or above before a Catalyst fusion is allowed. */
    public static final int CATALYST_PARENT_TIER = 4;

    /** Fraction of the parents' average effective stats added to the child's bonus. */
    public static final float INHERIT_RATE = 0.08f;

    /** Base Awakening a New or parent-form fusion child gains. */
    public static final int AWAKEN_BASE = 8;
    /** Extra Awakening gained per level either parent exceeds its required level. */
    public static final int AWAKEN_PER_OVERLEVEL = 1;

    public static int requiredLevel(int monsterTier) {
        // Clamps out-of-range tiers to the ends of the table rather than throwing: tier 0 or below
        // uses 10, tier 6 or above uses 30, and tier 3 uses 20.
        return REQUIRED_LEVEL[Math.max(0, Math.min(REQUIRED_LEVEL.length - 1, monsterTier - 1))];
    }

    /**
     * @return {@code null} if both monsters can be fused, or a human-readable reason if
     *         either one is not yet eligible.
     */
    public static Component validate(MonsterInstance first, MonsterInstance second) {
        if (first == null || second == null) {
            return Component.m_237115_("fusion.aldabex.need_two");
        }
        // The same UUID in both slots means one monster passed twice. This is rejected before any
        // state checks.
        if (first.getUuid().equals(second.getUuid())) {
            return Component.m_237115_("fusion.aldabex.same_monster");
        }
        // The checks run in a fixed order, so only the first failing reason is reported. For
        // example, a summoned monster that is also underlevelled reports only the summoned reason.
        if (first.getState() == MonsterInstance.State.SUMMONED
                || second.getState() == MonsterInstance.State.SUMMONED) {
            return Component.m_237115_("fusion.aldabex.summoned");
        }
        if (first.getState() == MonsterInstance.State.DOWNED
                || second.getState() == MonsterInstance.State.DOWNED) {
            return Component.m_237115_("fusion.aldabex.downed");
        }
        // Each parent is measured against its own tier's requirement, so a mixed-tier pair can
        // fail on one side only.
        int ra = requiredLevel(first.getTier());
        if (first.getLevel() < ra) {
            return Component.m_237110_("fusion.aldabex.level_a", ra);
        }
        int rb = requiredLevel(second.getTier());
        if (second.getLevel() < rb) {
            return Component.m_237110_("fusion.aldabex.level_b", rb);
        }
        return null;
    }

    /**
     * The tier of {@code species}, or {@code fallback} if {@link SpeciesRegistry#peek(ResourceLocation)}
     * doesn't know it.
     */
    public static int speciesTier(ResourceLocation species, int fallback) {
        SpeciesDefinition def = SpeciesRegistry.peek(species);
        return def != null ? def.tier : fallback;
    }

    /**
     * Resolves a {@link Form} to the concrete species its child will be.
     *
     * @return the species id, or {@code null} if it can't be determined.
     */
    public static ResourceLocation resolveSpecies(MonsterInstance first, MonsterInstance second, Form form) {
        return resolveSpecies(first, second, form, null);
    }

    /** {@link #resolveSpecies(MonsterInstance, MonsterInstance, Form)} with the chosen Catalyst. */
    public static ResourceLocation resolveSpecies(MonsterInstance first, MonsterInstance second, Form form, ResourceLocation catalyst) {
        return resolveSpecies(first, second, form, catalyst, null);
    }

    /**
     * {@link #resolveSpecies(MonsterInstance, MonsterInstance, Form, ResourceLocation)} with the
     * set of defeated species that Fusion Recipes are checked against.
     */
    public static ResourceLocation resolveSpecies(MonsterInstance first, MonsterInstance second, Form form, ResourceLocation catalyst, java.util.Set<ResourceLocation> defeated) {
        // A Catalyst child is exactly the chosen catalyst. A null catalyst makes fuse return null.
        if (form == Form.CATALYST) return catalyst;
        // A matching Fusion Recipe names the child.
        if (form == Form.NEW) {
            // Recipes only apply to the New form, and they are checked against the defeated set.
            // Passing null for defeated is left to FusionRecipes.findFor.
            FusionRecipe special = FusionRecipes.findFor(first, second, defeated);
            if (special != null) return special.result;
        }
        return switch (form) {
            case PARENT_A -> first.getSpecies();
            case PARENT_B -> second.getSpecies();
            // Awaken aims one tier above a New Fusion, capped at 5.
            case AWAKEN -> pickAwakenedSpecies(first, second, awakenTier(first, second));
            default     -> pickNewSpecies(first, second, targetTier(first, second));
        };
    }

    /**
     * The tier {@code form} will produce. A parent form keeps that parent's tier; a New Fusion
     * takes {@link #targetTier}, and an Awaken goes one tier further (capped at 5).
     *
     * <p>Derived from the species the child actually becomes where one can be picked, falling back
     * to the computed tier otherwise.
     */
    public static int resolveTier(MonsterInstance first, MonsterInstance second, Form form) {
        return resolveTier(first, second, form, null);
    }

    /** {@link #resolveTier(MonsterInstance, MonsterInstance, Form)} with the chosen Catalyst. */
    public static int resolveTier(MonsterInstance first, MonsterInstance second, Form form, ResourceLocation catalyst) {
        return resolveTier(first, second, form, catalyst, null);
    }

    /**
     * {@link #resolveTier(MonsterInstance, MonsterInstance, Form, ResourceLocation)} with the set of
     * defeated species that Fusion Recipes are checked against.
     */
    public static int resolveTier(MonsterInstance first, MonsterInstance second, Form form, ResourceLocation catalyst, java.util.Set<ResourceLocation> defeated) {
        // With no catalyst chosen, the tier reads as 5. In that case resolveSpecies returns null,
        // and fuse stops before using this value.
        if (form == Form.CATALYST) return catalyst == null ? 5 : speciesTier(catalyst, 5);
        // A matching Fusion Recipe may fix the tier; otherwise it comes from the recipe's result species.
        if (form == Form.NEW) {
            FusionRecipe special = FusionRecipes.findFor(first, second, defeated);
            // A positive recipe tier overrides the result species' tier. Zero or less means the
            // recipe does not fix a tier.
            if (special != null && special.tier > 0) return special.tier;
            // The result species' registry tier is used here, falling back to targetTier when the
            // registry doesn't know the species.
            if (special != null) return speciesTier(special.result, targetTier(first, second));
        }
        return switch (form) {
            case PARENT_A -> first.getTier();
            case PARENT_B -> second.getTier();
            // An Awaken aims one tier above a New Fusion: a T3 x T5 awakens into a T5.
            case AWAKEN -> {
                ResourceLocation sp = pickAwakenedSpecies(first, second, awakenTier(first, second));
                // The same seed and tier are used as in resolveSpecies, so the tier matches the
                // species the child actually gets.
                yield sp == null ? awakenTier(first, second) : speciesTier(sp, awakenTier(first, second));
            }
            default -> {
                ResourceLocation sp = pickNewSpecies(first, second, targetTier(first, second));
                yield sp == null ? targetTier(first, second) : speciesTier(sp, targetTier(first, second));
            }
        };
    }

    /**
     * The tier for an Awaken - one above a New Fusion would give, so {@code T3 x T5} becomes a T5.
     * Capped at the top.
     */
    public static int awakenTier(MonsterInstance first, MonsterInstance second) {
        // This is capped at 5, so two tier 5 parents aim at tier 5 again rather than 6.
        return Math.min(targetTier(first, second) + 1, MonsterInstance.MAX_TIER);
    }

    /** A deterministic pick among the {@link #awakenTier} species, salted differently from the New Fusion pick. */
    private static ResourceLocation pickAwakenedSpecies(MonsterInstance first, MonsterInstance second, int tier) {
        return pickFromPool(first, second, tier, 131);
    }

    /**
     * The Awakening a fusion child gains: {@link #AWAKEN_BASE}, plus {@link #AWAKEN_PER_OVERLEVEL}
     * for every level a parent climbed past its own required level.
     *
     * <p>That extra is scaled by the weaker parent's tier, reaching its full value at tier 4.
     */
    public static int gainedAwakening(MonsterInstance first, MonsterInstance second) {
        int overA = Math.max(0, first.getLevel() - requiredLevel(first.getTier()));
        int overB = Math.max(0, second.getLevel() - requiredLevel(second.getTier()));
        // Clamped to at least 1 so a tier of 0 or below still scales by 1/4 instead of cancelling
        // the bonus.
        int weakest = Math.max(1, Math.min(first.getTier(), second.getTier()));
        int top = 4;
        // The overlevel bonus is scaled by the weaker tier out of 4, capped at 1. For example,
        // with overA 5, overB 3 and a weakest tier of 2, the result is round(8 * 0.5) = 4. The
        // fusion then gains 8 + 4 = 12.
        int scaled = Math.round(AWAKEN_PER_OVERLEVEL * (overA + overB) * Math.min(1.0f, weakest / (float) top));
        return AWAKEN_BASE + scaled;
    }

    /**
     * The Awakening a child carries from its parents: the larger of the two parents' values, each
     * scaled down when the child's tier is above that parent's.
     */
    public static int carriedAwakening(MonsterInstance first, MonsterInstance second, int childTier) {
        return Math.max(carriedFrom(first, childTier), carriedFrom(second, childTier));
    }

    /** One parent's Awakening, scaled by parent tier / child tier when the child is of a higher tier. */
    private static int carriedFrom(MonsterInstance parent, int childTier) {
        // Both tiers are floored at 1 so the ratio never divides by zero.
        int pt = Math.max(1, parent.getTier());
        int ct = Math.max(1, childTier);
        // A child at or below the parent's tier keeps the parent's full Awakening.
        if (pt >= ct) return parent.getAwakening();
        // This is a proportional carry. For example, a tier 2 parent with 40 Awakening feeding a
        // tier 5 child carries round(40 * 2 / 5) = 16.
        return Math.round((float) parent.getAwakening() * pt / ct);
    }

    /**
     * The tier a New Fusion result aims for: the higher of the two parents' tiers, capped at 5.
     */
    public static int targetTier(MonsterInstance first, MonsterInstance second) {
        int ta = first.getTier();
        int tb = second.getTier();
        return Math.min(Math.max(ta, tb), MonsterInstance.MAX_TIER);
    }

    /**
     * Reason the chosen form can't proceed, or {@code null} if it's allowed. A Catalyst fusion
     * requires both parents to be at least {@link #CATALYST_PARENT_TIER} and one of them able to
     * awaken; an Awaken requires one parent able to awaken and a species at the awaken tier.
     */
    public static Component formUnavailableReason(MonsterInstance first, MonsterInstance second, Form form) {
        if (form == Form.CATALYST) {
            // Both parents must reach the tier. One tier 5 parent with one tier 3 parent is
            // refused.
            if (first.getTier() < CATALYST_PARENT_TIER || second.getTier() < CATALYST_PARENT_TIER) {
                return Component.m_237110_("fusion.aldabex.catalyst_tier", CATALYST_PARENT_TIER);
            }
            // A single parent able to awaken is enough. The message reports the better of the two
            // Awakening values against 100.
            if (!first.canAwaken() && !second.canAwaken()) {
                return Component.m_237110_("fusion.aldabex.catalyst_awakening",
                        Math.max(first.getAwakening(), second.getAwakening()),
                        MonsterInstance.AWAKENING_THRESHOLD);
            }
            return null;
        }
        if (form == Form.NEW) {
            return null;
        }
        if (form == Form.AWAKEN) {
            if (!first.canAwaken() && !second.canAwaken()) {
                int best = Math.max(first.getAwakening(), second.getAwakening());
                return Component.m_237110_("fusion.aldabex.awaken_locked", best, MonsterInstance.AWAKENING_THRESHOLD);
            }
            // Even once awakening is allowed, there must be an eligible species at the awaken
            // tier.
            if (pickAwakenedSpecies(first, second, awakenTier(first, second)) == null) {
                return Component.m_237115_("fusion.aldabex.awaken_max_tier");
            }
            return null;
        }
        return null;
    }

    /** A deterministic pick among the target tier's species that aren't excluded from fusion. */
    private static ResourceLocation pickNewSpecies(MonsterInstance first, MonsterInstance second, int tier) {
        return pickFromPool(first, second, tier, 31);
    }

    /**
     * A pick among the species of {@code tier} that aren't excluded from fusion, chosen by a hash of
     * both parents' species. {@code salt} keeps the New and Awaken forms from rolling the same index
     * for the same pairing.
     */
    private static ResourceLocation pickFromPool(MonsterInstance first, MonsterInstance second, int tier, int salt) {
        List<SpeciesDefinition> pool = new ArrayList<>();
        for (SpeciesDefinition d : SpeciesRegistry.allSpecies()) {
            if (d.tier == tier && !FusionExclusions.isExcluded(d.species)) pool.add(d);
        }
        // An empty pool yields null. For Awaken this makes formUnavailableReason report the
        // max-tier message, and it makes fuse return null.
        if (pool.isEmpty()) return null;
        // Deterministic order keeps the pick stable regardless of registry order.
        pool.sort((x, y) -> x.species.toString().compareTo(y.species.toString()));
        // Summing the two hashes makes the pick the same whichever parent is first. Only the tier
        // times salt term differs between the New and Awaken picks. The int sum may overflow and
        // go negative.
        int h = first.getSpecies().hashCode() + second.getSpecies().hashCode() + tier * salt;
        // floorMod keeps the index in range even for a negative hash. For example, a hash of -7
        // with a pool of 3 gives index 2, where % would give -1.
        return pool.get(Math.floorMod(h, pool.size())).species;
    }

    /**
     * The traits the player can choose to inherit: the union of both parents' traits. A trait both
     * parents have at the same rank gets a rank up (capped at 2); a trait both have at different
     * ranks keeps the higher; a trait only one parent has keeps its rank.
     * Order is deterministic (the first parent's traits first) so the GUI is stable.
     */
    public static Map<ResourceLocation, Integer> candidateTraits(MonsterInstance first, MonsterInstance second) {
        Map<ResourceLocation, Integer> firstTraits = first.getAllTraits();
        Map<ResourceLocation, Integer> secondTraits = second.getAllTraits();
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>();
        for (var e : firstTraits.entrySet()) {
            ResourceLocation id = e.getKey();
            int ra = e.getValue();
            Integer rbObj = secondTraits.get(id);
            // ra is an int, so rbObj is unboxed here and the ranks are compared by value. rbObj is
            // checked for null first because unboxing null would throw.
            if (rbObj != null && rbObj == ra) {
                // Equal ranks step up, but never past 2. For example, rank 0 with rank 0 gives 1,
                // and rank 2 with rank 2 stays 2.
                out.put(id, Math.min(ra + 1, MonsterInstance.MAX_TRAIT_RANK));
            } else if (rbObj != null) {
                out.put(id, Math.max(ra, rbObj));
            } else {
                out.put(id, ra);
            }
        }
        for (var e : secondTraits.entrySet()) {
            // putIfAbsent keeps the first loop's merged rank for shared traits. Only traits unique
            // to the second parent are added here, after all of the first parent's traits.
            out.putIfAbsent(e.getKey(), e.getValue());
        }
        return out;
    }

    /**
     * Produce the child instance. The player chooses: its form via {@code form}, which traits to
     * pass via {@code chosenTraits} (only candidates are used; if {@code null}, every candidate is
     * inherited, highest rank first), and which spells via {@code chosenSpells} (if {@code null},
     * every spell either parent knows is learned). Species and base stats follow the form; traits
     * and spells follow the player's choice. Returns {@code null} if the species can't be determined.
     */
    public static MonsterInstance fuse(MonsterInstance first, MonsterInstance second, Form form,
                                       List<ResourceLocation> chosenTraits,
                                       List<ResourceLocation> chosenSpells) {
        return fuse(first, second, form, chosenTraits, chosenSpells, null);
    }

    /** {@link #fuse(MonsterInstance, MonsterInstance, Form, List, List)} with the chosen Catalyst. */
    public static MonsterInstance fuse(MonsterInstance first, MonsterInstance second, Form form,
                                       List<ResourceLocation> chosenTraits,
                                       List<ResourceLocation> chosenSpells,
                                       ResourceLocation catalyst) {
        return fuse(first, second, form, chosenTraits, chosenSpells, catalyst, null);
    }

    /**
     * {@link #fuse(MonsterInstance, MonsterInstance, Form, List, List, ResourceLocation)} with the
     * set of defeated species that Fusion Recipes are checked against.
     */
    public static MonsterInstance fuse(MonsterInstance first, MonsterInstance second, Form form,
                                       List<ResourceLocation> chosenTraits,
                                       List<ResourceLocation> chosenSpells,
                                       ResourceLocation catalyst,
                                       java.util.Set<ResourceLocation> defeated) {
        // Species is resolved before anything else, so a null species returns with no child built.
        ResourceLocation species = resolveSpecies(first, second, form, catalyst, defeated);
        if (species == null) return null;

        int tier = resolveTier(first, second, form, catalyst, defeated);
        MonsterInstance child = MonsterInstance.create(species, tier);
        // A matching Fusion Recipe scales the child's base stats.
        FusionRecipe recipe = form == Form.NEW ? FusionRecipes.findFor(first, second, defeated) : null;

        // Base stats: a parent's own line when the child keeps that parent's species (unless a recipe
        // scales stats), otherwise the species' definition, or the parents' average if it is unknown.
        SpeciesDefinition def = SpeciesRegistry.peek(species);
        MonsterInstance sameShape = null;
        // A recipe with a stat scale always uses the species definition (or the average), never a
        // parent's own line.
        if (recipe == null || !recipe.hasStatScale()) {
            // The first parent wins when both parents share the child's species.
            if (species.equals(first.getSpecies())) sameShape = first;
            else if (species.equals(second.getSpecies())) sameShape = second;
        }
        for (MonsterInstance.Stat s : MonsterInstance.Stat.values()) {
            float base;
            if (sameShape != null) base = sameShape.getBaseStat(s);
            else if (def != null) base = statOf(def, s);
            else base = (first.getBaseStat(s) + second.getBaseStat(s)) * 0.5f;
            // The recipe scale applies to the base before the bonus cap below, so the cap follows
            // the scaled base.
            if (recipe != null) base *= recipe.scaleOf(s);
            child.setBaseStat(s, base);
            // Bonus: the parents' average bonus plus a share of their average effective stats,
            // capped at 1.5 times the base.
            float carried = (first.getBonusStat(s) + second.getBonusStat(s)) * 0.5f;
            // For example, parents with effective ATK of 50 and 30 add (50 + 30) / 2 * 0.08 = 3.2
            // on top of the averaged bonus.
            float gained = (first.getEffectiveStat(s) + second.getEffectiveStat(s)) * 0.5f
                    * INHERIT_RATE;
            float bonus = carried + gained;
            float cap = base * MonsterInstance.MAX_BONUS_RATIO;
            // The bonus is limited by this cap, computed from the child's base as 1.5 times that
            // base.
            child.setBonusStat(s, Math.min(bonus, cap));
        }

        // Innate trait comes from the child's species.
        if (def != null) {
            // The innate trait starts at rank 0. Without a definition, the child gets no innate
            // trait from here.
            child.setInnateTrait(def.innateTrait, 0);
        }

        // Traits: player's choice (or, if they didn't pick, every candidate, highest rank first).
        Map<ResourceLocation, Integer> candidates = candidateTraits(first, second);
        List<ResourceLocation> picks = chosenTraits;
        if (picks == null) {
            List<Map.Entry<ResourceLocation, Integer>> sorted = new ArrayList<>(candidates.entrySet());
            // List.sort is stable, so traits of equal rank keep the candidate order, with the
            // first parent's traits first.
            sorted.sort((x, y) -> Integer.compare(y.getValue(), x.getValue()));
            picks = new ArrayList<>();
            for (var e : sorted) picks.add(e.getKey());
        }
        for (ResourceLocation t : picks) {
            Integer rank = candidates.get(t);
            // Chosen ids that aren't candidates are skipped silently, so a player list can't add a
            // trait neither parent has.
            if (rank != null) child.addInheritedTrait(t, rank);
        }

        // Spells: player's choice (or, if they didn't pick, every spell either parent knows).
        List<ResourceLocation> spellPool = chosenSpells;
        if (spellPool == null) {
            spellPool = new ArrayList<>(first.getSpells());
            // Duplicates are dropped here, keeping the first parent's spell order. A
            // player-supplied list is learned as given.
            for (ResourceLocation s : second.getSpells()) if (!spellPool.contains(s)) spellPool.add(s);
        }
        for (ResourceLocation s : spellPool) child.learnSpell(s);

        // Awakening: Awaken and Catalyst children start at zero; other forms carry the parents'
        // Awakening at the child's tier and gain more for the parents' levels.
        if (form == Form.AWAKEN || form == Form.CATALYST) {
            // Awaken and Catalyst children drop both the carried and the gained Awakening.
            child.setAwakening(0);
        } else {
            // Carried Awakening uses the resolved child tier, so a tier jump shrinks what each
            // parent passes on.
            child.setAwakening(carriedAwakening(first, second, tier)
                    + gainedAwakening(first, second));
        }

        // Personality: random if both parents are Balanced, otherwise one parent's at random.
        if (first.getPersonality().isBalanced() && second.getPersonality().isBalanced()) {
            // Both Balanced parents roll a fresh personality. Otherwise the child gets one
            // parent's personality, chosen by RANDOM.
            child.setPersonality(Personality.random(RANDOM));
        } else {
            child.setPersonality(RANDOM.m_188499_() ? first.getPersonality() : second.getPersonality());
        }

        // Generation is one past the older lineage, so two generation 0 parents produce generation
        // 1.
        child.setGeneration(Math.max(first.getGeneration(), second.getGeneration()) + 1);
        child.getParents().add(first.getUuid());
        child.getParents().add(second.getUuid());
        // Record the parents' species and the species that made each parent.
        child.getParentSpecies().add(first.getSpecies());
        child.getParentSpecies().add(second.getSpecies());
        // Grandparents are copied from each parent's own parent species. Parents with no fusion
        // history add nothing here.
        child.getGrandparentSpecies().addAll(first.getParentSpecies());
        child.getGrandparentSpecies().addAll(second.getParentSpecies());
        // The child's level is set only after all Awakening math, which reads the parents' levels
        // and never the child's.
        child.setLevel(1); // fusions start at level 1
        return child;
    }

    private static float statOf(SpeciesDefinition d, MonsterInstance.Stat s) {
        return switch (s) {
            case HP -> d.baseHp;
            case ATK -> d.baseAtk;
            case DEF -> d.baseDef;
            case SPD -> d.baseSpd;
            // Stats without a field on the definition start at 0 when taken from the registry.
            default -> 0f;
        };
    }

    /**
     * One shared source serves every fusion.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private FusionService() {}
}
