package com.aldabex.item;

import com.aldabex.species.SpeciesRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The "boss heart" item.
 *
 * <p>Carries one specific boss species, stored as a resource id in the stack's tag.
 */
public class BossHeartItem extends Item {

  /**
   * Key under which the species id is kept as a string in the stack's tag; changing it orphans
   * existing hearts.
   */
  private static final String TAG_SPECIES = "Species";

  public BossHeartItem(Properties properties) {
    super(properties);
  }

  /** A heart carrying a specific boss species. */
  public static ItemStack of(ResourceLocation species) {
    // Writing the tag is what makes this a filled heart; a bare stack reads as empty everywhere
    // below.
    ItemStack stack = new ItemStack(QmItems.BOSS_HEART.get());
    stack.m_41784_().m_128359_(TAG_SPECIES, species.toString());
    return stack;
  }

  /** The boss species inside a heart stack, or {@code null} if not one. */
  public static ResourceLocation speciesOf(ItemStack stack) {
    // Any other item, a missing tag or a missing key all yield null, so callers need only one null
    // check.
    if (!stack.m_150930_(QmItems.BOSS_HEART.get())) return null;
    CompoundTag tag = stack.m_41783_();
    if (tag == null || !tag.m_128441_(TAG_SPECIES)) return null;
    return ResourceLocation.m_135820_(tag.m_128461_(TAG_SPECIES));
  }

  @Override
  public Component m_7626_(ItemStack stack) {
    ResourceLocation species = speciesOf(stack);
    if (species == null) return super.m_7626_(stack);
    // The stored id may name a species that is no longer registered; then only the id's path is
    // shown as the name.
    EntityType<?> type = SpeciesRegistry.typeOf(species);
    Component speciesName = type == null
        ? Component.m_237113_(species.m_135815_())
        : type.m_20676_();
    return Component.m_237110_("item.aldabex.boss_heart.named", speciesName);
  }

  /**
   * Glint follows the same null rule as the name and tooltip, so an empty heart never shines.
   */
  @Override
  public boolean m_5812_(ItemStack stack) {
    // Glints whenever it carries a species.
    return speciesOf(stack) != null;
  }

  @Override
  public void m_7373_(ItemStack stack, Level level, List<Component> lines,
      TooltipFlag flag) {
    // An empty heart gets a red warning line instead of the normal tip.
    if (speciesOf(stack) == null) {
      lines.add(Component.m_237115_("item.aldabex.boss_heart.empty")
          .m_130940_(ChatFormatting.RED));
      return;
    }
    lines.add(Component.m_237115_("item.aldabex.boss_heart.tip")
        .m_130940_(ChatFormatting.GRAY));
  }
}
