/*
 * Parses the server's bestiary entry compounds and fusion recipe compounds into fresh collections,
 * then swaps all three static fields at the end of accept. The defeated set is derived from the
 * entries whose defeated flag is set, so defeatedCount counts distinct defeated species. producing
 * and usedBy answer lookups by scanning the whole recipe list on each call.
 */
package com.aldabex.client;

import com.aldabex.bestiary.BestiaryEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** Client copy of the player's bestiary and of the fusion recipes revealed to them. */
public final class ClientBestiaryData {

    private static List<BestiaryEntry> entries = List.of();
    private static Set<ResourceLocation> defeated = Set.of();
    private static List<KnownRecipe> recipes = List.of();

    private ClientBestiaryData() {
    }

    /** Recipes come as {@code FusionRecipe.toNetwork} compounds. */
    public static void accept(List<CompoundTag> entryTags, List<CompoundTag> recipeTags) {
        List<BestiaryEntry> list = new ArrayList<>();
        Set<ResourceLocation> beaten = new HashSet<>();
        for (CompoundTag tag : entryTags) {
            BestiaryEntry e = BestiaryEntry.load(tag);
            // Entries that BestiaryEntry.load rejects with null are skipped instead of stored.
            if (e == null) continue;
            list.add(e);
            // A set, so a species listed twice as defeated is counted once.
            if (e.defeated) beaten.add(e.species);
        }
        List<KnownRecipe> known = new ArrayList<>();
        for (CompoundTag tag : recipeTags) {
            ResourceLocation result = ResourceLocation.m_135820_(tag.m_128461_("Result"));
            // A recipe whose result id does not parse is dropped whole.
            if (result == null) continue;
            List<ResourceLocation> ingredients = new ArrayList<>();
            // Type 8 is the NBT string tag, so only string elements are read; a list of any other
            // type comes back empty.
            ListTag ids = tag.m_128437_("Ingredients", 8);
            for (int i = 0; i < ids.size(); i++) {
                ResourceLocation id = ResourceLocation.m_135820_(ids.m_128778_(i));
                // Bad ingredient ids are dropped one by one, so a recipe can keep fewer
                // ingredients than it was sent with.
                if (id != null) ingredients.add(id);
            }
            known.add(new KnownRecipe(result, ingredients));
        }
        // The lists are built first and assigned last, so the old data stays in place until
        // parsing has finished.
        entries = list;
        defeated = beaten;
        recipes = known;
    }

    public static List<BestiaryEntry> get() {
        return entries;
    }

    public static Set<ResourceLocation> defeatedSpecies() {
        return defeated;
    }

    public static int defeatedCount() {
        return defeated.size();
    }

    public static int recipeCount() {
        return recipes.size();
    }

    /** Recipes whose result is this species. */
    public static List<KnownRecipe> producing(ResourceLocation species) {
        List<KnownRecipe> out = new ArrayList<>();
        for (KnownRecipe r : recipes) {
            if (r.result.equals(species)) out.add(r);
        }
        return out;
    }

    /** Recipes that take this species as an ingredient. */
    public static List<KnownRecipe> usedBy(ResourceLocation species) {
        List<KnownRecipe> out = new ArrayList<>();
        for (KnownRecipe r : recipes) {
            // A recipe that names the species twice is still added only once, because the check is
            // made once per recipe.
            if (r.ingredients.contains(species)) out.add(r);
        }
        return out;
    }
}
