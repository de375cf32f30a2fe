// Stand-in for Minecraft 1.20.1 (stubs/): the vanilla items the mod names, and a few the host hands out.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Unlike Minecraft, where TNT, spawner, chest, command block, barrier, grass block, oak door,
 * comparator and air are BlockItem instances, and the sword, snowball, egg, ender pearl,
 * experience bottle, lead, name tag, chorus fruit and elytra have their own item classes, these
 * are plain Item objects, so instanceof checks on those classes give other answers; their
 * properties set only a stack size, with none of the rarity, food, durability or crafting
 * remainder Minecraft gives some of them.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /** TNT */
    public static final Item f_41996_ = register("tnt", new Item(new Item.Properties()));
    /** SPAWNER */
    public static final Item f_42007_ = register("spawner", new Item(new Item.Properties()));
    /** CHEST */
    public static final Item f_42009_ = register("chest", new Item(new Item.Properties()));
    /** COMMAND_BLOCK */
    public static final Item f_42116_ = register("command_block", new Item(new Item.Properties()));
    /** BARRIER */
    public static final Item f_42127_ = register("barrier", new Item(new Item.Properties()));
    /** GRASS_BLOCK */
    public static final Item f_42276_ = register("grass_block", new Item(new Item.Properties()));
    /** OAK_DOOR */
    public static final Item f_42342_ = register("oak_door", new Item(new Item.Properties()));
    /** COMPARATOR */
    public static final Item f_42351_ = register("comparator", new Item(new Item.Properties()));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));
    /** GOLDEN_APPLE */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties()));
    /** BUCKET */
    public static final Item f_42446_ = register("bucket", new BucketItem(new Item.Properties().stacksTo(16)));
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket", new BucketItem(new Item.Properties().stacksTo(1)));
    /** SNOWBALL */
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    /** PAPER */
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    /** EGG */
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties().stacksTo(16)));
    /** ENDER_PEARL */
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    /** ZOMBIE_SPAWN_EGG */
    public static final Item f_42608_ = register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE, new Item.Properties()));
    /** EXPERIENCE_BOTTLE */
    public static final Item f_42612_ = register("experience_bottle", new Item(new Item.Properties()));
    /** LEAD */
    public static final Item f_42655_ = register("lead", new Item(new Item.Properties()));
    /** NAME_TAG */
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    /** CHORUS_FRUIT */
    public static final Item f_42730_ = register("chorus_fruit", new Item(new Item.Properties()));
    /** ELYTRA */
    public static final Item f_42741_ = register("elytra", new Item(new Item.Properties().stacksTo(1)));

    // Held by the host's players; the mod names them only by kind.
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item WOODEN_HOE = register("wooden_hoe", new HoeItem(new Item.Properties().stacksTo(1)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().stacksTo(1)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(new Item.Properties().stacksTo(1)));
    public static final Item OAK_BOAT = register("oak_boat", new BoatItem(new Item.Properties().stacksTo(1)));
    public static final Item MINECART = register("minecart", new MinecartItem(new Item.Properties().stacksTo(1)));
    public static final Item COD_BUCKET = register("cod_bucket", new MobBucketItem(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new ThrowablePotionItem(new Item.Properties().stacksTo(1)));
    public static final Item ITEM_FRAME = register("item_frame", new HangingEntityItem(new Item.Properties()));
    public static final Item ARMOR_STAND = register("armor_stand", new ArmorStandItem(new Item.Properties().stacksTo(16)));
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", new SpawnEggItem(EntityType.COW, new Item.Properties()));

    private static Item register(String name, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(name), item);
    }
}
