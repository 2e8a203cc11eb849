// Stand-in for Minecraft 1.20.1 (not the game): the kinds of brain memory.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<LivingEntity> f_217782_ = new MemoryModuleType<>("roar_target");
    public static final MemoryModuleType<Unit> f_217770_ = new MemoryModuleType<>("dig_cooldown");

    private final String name;

    /**
     * Minecraft's constructor takes an optional codec instead, and names come from the registry.
     */
    public MemoryModuleType(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
