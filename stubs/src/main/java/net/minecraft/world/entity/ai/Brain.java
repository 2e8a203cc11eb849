// Stand-in for Minecraft 1.20.1 (not the game): a brain as a map of memories (with expiry); a mob without a brain keeps none.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E> {
    private final Set<MemoryModuleType<?>> supported;
    private final Map<MemoryModuleType<?>, Object> memories = new LinkedHashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiry = new HashMap<>();

    public Brain(Collection<MemoryModuleType<?>> supported) { this.supported = new HashSet<>(supported); }

    public static <E> Brain<E> empty() { return new Brain<>(Set.of()); }

    public boolean supports(MemoryModuleType<?> type) { return supported.contains(type); }

    public void m_21936_(MemoryModuleType<?> type) {
        memories.remove(type);
        expiry.remove(type);
    }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (!supports(type)) return;
        if (value == null) {
            m_21936_(type);
            return;
        }
        memories.put(type, value);
        expiry.remove(type);
    }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ttlTicks) {
        if (!supports(type) || value == null) return;
        memories.put(type, value);
        expiry.put(type, ttlTicks);
    }

    /**
     * For a type the brain does not support this returns empty, where the game's brain throws
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return memories.containsKey(type); }

    public Map<MemoryModuleType<?>, Object> memories() { return java.util.Collections.unmodifiableMap(memories); }

    /** One tick: memories with an expiry count down and are forgotten at zero. */
    public void tick() {
        Iterator<Map.Entry<MemoryModuleType<?>, Long>> it = expiry.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MemoryModuleType<?>, Long> e = it.next();
            long left = e.getValue() - 1;
            if (left <= 0) {
                memories.remove(e.getKey());
                it.remove();
            } else {
                e.setValue(left);
            }
        }
    }
}
