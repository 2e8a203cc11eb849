// Stand-in for Minecraft 1.20.1 (not the game): an interaction outcome with a value.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19090_(T value) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, value); }

    public static <T> InteractionResultHolder<T> m_19100_(T value) { return new InteractionResultHolder<>(InteractionResult.FAIL, value); }

    public static <T> InteractionResultHolder<T> pass(T value) { return new InteractionResultHolder<>(InteractionResult.PASS, value); }

    public InteractionResult getResult() { return result; }

    public T getObject() { return object; }
}
