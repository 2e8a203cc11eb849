package com.aldabex.client;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A fusion recipe revealed to the player: what it makes and from what. */
public class KnownRecipe {

    public final ResourceLocation result;
    public final List<ResourceLocation> ingredients;

    public KnownRecipe(ResourceLocation result, List<ResourceLocation> ingredients) {
        this.result = result;
        // The list is stored as given; ClientBestiaryData builds a fresh list for each recipe.
        this.ingredients = ingredients;
    }
}
