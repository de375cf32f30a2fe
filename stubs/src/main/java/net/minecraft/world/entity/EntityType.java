// Stand-in for Minecraft 1.20.1 (stubs/): an entity kind, registered by id, that can make its entity.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * With no factory, calling create on PLAYER throws a NullPointerException here, while
     * Minecraft's player type has a factory that gives null.
     */
    public static final EntityType<Entity> PLAYER = register("player", null);
    /**
     * ZOMBIE makes a plain anonymous Monster here, not Minecraft's Zombie class.
     */
    public static final EntityType<Monster> ZOMBIE = register("zombie", (t, l) -> new Monster(t, l) {});
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new);
    public static final EntityType<Animal> COW = register("cow", (t, l) -> new Animal(t, l) {});
    public static final EntityType<Animal> SHEEP = register("sheep", (t, l) -> new Animal(t, l) {});
    public static final EntityType<AbstractVillager> VILLAGER = register("villager", (t, l) -> new AbstractVillager(t, l) {});
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new);
    public static final EntityType<HangingEntity> ITEM_FRAME = register("item_frame", (t, l) -> new HangingEntity(t, l) {});
    public static final EntityType<Boat> BOAT = register("boat", Boat::new);
    public static final EntityType<AbstractMinecart> MINECART = register("minecart", (t, l) -> new AbstractMinecart(t, l) {});
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new);
    public static final EntityType<ItemEntity> ITEM = register("item", (t, l) -> new ItemEntity(l));

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation(name), new EntityType<>(factory));
    }

    /** A new entity of this kind in a level (not yet added to it). */
    public T create(Level level) { return factory.apply(this, level); }

    /** getDescription: entity.<namespace>.<path> */
    public Component m_20676_() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this)); }
}
