// Stand-in for Minecraft 1.20.1 (not the game): a player: inventory, creative flag, permission level, game profile. A player is never removed at death: it
// comes back at full health on its next tick.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private boolean creative;
    private int permissionLevel;
    private int deaths;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER_TYPE, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
    }

    public Inventory m_150109_() { return inventory; }

    public boolean m_7500_() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public boolean hasPermissionLevel(int level) { return permissionLevel >= level; }

    public GameProfile m_36316_() { return gameProfile; }

    public int getDeaths() { return deaths; }

    @Override
    public Component m_5446_() { return Component.m_237113_(gameProfile.getName()); }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.OFF_HAND ? inventory.getOffhand() : inventory.getSelectedStack();
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // The dropped item gets no pickup delay or motion here, and includeThrowerName, which in
        // Minecraft sets the thrower, is ignored.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        return m_9236_().m_7967_(item) ? item : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (m_21223_() <= 0.0F) respawn();
    }

    public void respawn() {
        deaths++;
        m_21153_(m_21233_());
    }
}
