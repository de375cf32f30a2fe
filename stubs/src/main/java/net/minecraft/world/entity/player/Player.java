// Stand-in for Minecraft 1.20.1 (stubs/): a player: profile, inventory, abilities, hunger, game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean creative;
    private boolean spectator;
    /** inventoryMenu */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    /** containerMenu */
    public AbstractContainerMenu f_36096_ = f_36095_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        // A profile with no id leaves the UUID null here, while Minecraft derives an offline UUID
        // from the profile name.
        this.uuid = profile.getId();
    }

    /**
     * Eye height is 1.62 in every pose here, while Minecraft lowers it when crouching, swimming or
     * fall flying.
     */
    @Override public float getEyeHeight() { return 1.62f; }
    @Override public Component getName() { return Component.m_237113_(profile.getName()); }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    public GameProfile getGameProfile() { return m_36316_(); }
    /** displayClientMessage (true = action bar) */
    public void m_5661_(Component message, boolean actionBar) {}
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }
    /** stopFallFlying */
    public void m_36321_() { setFallFlying(false); }
    /** getFoodData */
    public FoodData m_36324_() { return foodData; }
    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }
    /** isSecondaryUseActive */
    public boolean m_36341_() { return m_6144_(); }
    /** onUpdateAbilities */
    public void m_6885_() {}
    /** isCreative */
    public boolean m_7500_() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
    /** isSpectator */
    @Override public boolean m_5833_() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    @Override
    public ItemStack m_21205_() { return inventory.m_36056_(); }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else super.setItemInHand(hand, stack);
    }
}
