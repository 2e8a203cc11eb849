// Stand-in for Minecraft 1.20.1 (not the game): a kind of damage, with the tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class DamageType {
    private final ResourceKey<DamageType> key;
    private final String msgId;
    private final Set<TagKey<DamageType>> tags;
    /**
     * A plain flag here; in the game this is the bypasses_armor tag, which hasTag cannot see in
     * this stub.
     */
    private final boolean bypassesArmor;

    public DamageType(ResourceKey<DamageType> key, String msgId, Set<TagKey<DamageType>> tags, boolean bypassesArmor) {
        this.key = key;
        this.msgId = msgId;
        this.tags = tags;
        this.bypassesArmor = bypassesArmor;
    }

    public ResourceKey<DamageType> key() { return key; }

    public String msgId() { return msgId; }

    public boolean hasTag(TagKey<DamageType> tag) { return tags.contains(tag); }

    public boolean bypassesArmor() { return bypassesArmor; }

    @Override
    public String toString() { return key.location().toString(); }
}
