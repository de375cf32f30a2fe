// Stand-in for Minecraft 1.20.1 (stubs/): an interaction result with its object (the object is not kept:
// nothing reads it back).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
    }

    /** getResult */
    public InteractionResult m_19089_() { return result; }

    /** pass */
    public static <T> InteractionResultHolder<T> m_19098_(T o) { return new InteractionResultHolder<>(InteractionResult.PASS, o); }
    /** fail */
    public static <T> InteractionResultHolder<T> m_19100_(T o) { return new InteractionResultHolder<>(InteractionResult.FAIL, o); }
    /** consume */
    public static <T> InteractionResultHolder<T> m_19096_(T o) { return new InteractionResultHolder<>(InteractionResult.CONSUME, o); }
}
