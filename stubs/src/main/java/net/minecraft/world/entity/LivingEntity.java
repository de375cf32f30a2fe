// Stand-in for Minecraft 1.20.1 (stubs/): an entity with health and hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20;
    private boolean fallFlying;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return mainHand; }
    /** getOffhandItem */
    public ItemStack m_21206_() { return offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }
    /** getHealth */
    public float m_21223_() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, m_21233_())); }
    /** getMaxHealth */
    public float m_21233_() { return 20; }
    /** isFallFlying */
    public boolean m_21255_() { return fallFlying; }
    public void setFallFlying(boolean flying) { fallFlying = flying; }
    /** heal */
    public void m_5634_(float amount) { setHealth(health + amount); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        // Damage lowers health directly here, with no armour, effects or hurt cooldown, and at
        // zero the entity is discarded at once instead of going through Minecraft's dying steps.
        setHealth(health - amount);
        if (health <= 0) discard();
        return true;
    }
}
