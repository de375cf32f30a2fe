/*
 * Builds a fixed, ordered registry of protection flags. Each public constant is built from a
 * Flag.Builder and passed through register while the class initialises; register stores it in
 * BY_ID under its id and fails initialisation on a repeated id. Static initialisers run in source
 * order and BY_ID is a LinkedHashMap, so the map iterates in declaration order, and all, allList
 * and ids all expose that order. Nothing but register writes to BY_ID, so once the class is
 * initialised the set of flags does not change.
 */
package com.telrozo.protect.flag;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of every protection flag, in declaration order (grouped by category, in the order the
 * GUI shows them). Ids are the constant names in lower case with {@code _} replaced by {@code -}.
 */
public final class Flags {
    /**
     * Only static members are used, so no instance is ever created.
     */
    private Flags() {
    }

    // Declared before the constants: each constant registers itself while the class initialises.
    private static final Map<String, Flag> BY_ID = new LinkedHashMap<>();

    /* blocks */
    public static final Flag BLOCK_BREAK = register(Flag.bool("block-break", true).category("blocks"));
    /**
     * A constant's place in the source is its place in every listing, so moving a line reorders
     * all(), allList() and ids().
     */
    public static final Flag BLOCK_PLACE = register(Flag.bool("block-place", true).category("blocks"));
    public static final Flag TILL_FARMLAND = register(Flag.bool("till-farmland", true).category("blocks"));
    public static final Flag STRIP_WOOD = register(Flag.bool("strip-wood", true).category("blocks"));
    public static final Flag SHOVEL_PATH = register(Flag.bool("shovel-path", true).category("blocks"));
    public static final Flag SCOOP_FLUIDS = register(Flag.bool("scoop-fluids", true).category("blocks"));
    public static final Flag PLACE_FLUIDS = register(Flag.bool("place-fluids", true).category("blocks"));

    /* interaction */
    public static final Flag BLOCK_INTERACT = register(Flag.bool("block-interact", true).category("interaction"));
    public static final Flag CONTAINER_ACCESS = register(Flag.bool("container-access", true).category("interaction"));
    public static final Flag DOOR = register(Flag.bool("door", true).category("interaction"));
    public static final Flag TRAPDOOR = register(Flag.bool("trapdoor", true).category("interaction"));
    public static final Flag BUTTON = register(Flag.bool("button", true).category("interaction"));
    public static final Flag LEVER = register(Flag.bool("lever", true).category("interaction"));
    public static final Flag GATE = register(Flag.bool("gate", true).category("interaction"));
    public static final Flag DECORATION_INTERACT = register(Flag.bool("decoration-interact", true).category("interaction"));
    public static final Flag NPC_INTERACT = register(Flag.bool("npc-interact", true).category("interaction"));
    public static final Flag LEASH = register(Flag.bool("leash", true).category("interaction"));
    public static final Flag MOB_BUCKET = register(Flag.bool("mob-bucket", true).category("interaction"));
    public static final Flag SPAWN_EGG = register(Flag.bool("spawn-egg", true).category("interaction"));
    public static final Flag VEHICLE_PLACE = register(Flag.bool("vehicle-place", true).category("interaction"));

    /* combat: action flags are allowed by default, protection flags (default false) are off */
    public static final Flag PVP = register(Flag.bool("pvp", true).category("combat"));
    /**
     * The flags from pvp to fall-damage are built with true and those from invincible onward with
     * false, so the two kinds form separate runs in declaration order.
     */
    public static final Flag ATTACK_ANIMALS = register(Flag.bool("attack-animals", true).category("combat"));
    public static final Flag ATTACK_MONSTERS = register(Flag.bool("attack-monsters", true).category("combat"));
    public static final Flag VEHICLE_DESTROY = register(Flag.bool("vehicle-destroy", true).category("combat"));
    public static final Flag DECORATION_DESTROY = register(Flag.bool("decoration-destroy", true).category("combat"));
    public static final Flag FALL_DAMAGE = register(Flag.bool("fall-damage", true).category("combat"));
    public static final Flag INVINCIBLE = register(Flag.bool("invincible", false).category("combat"));
    public static final Flag PLAYER_DAMAGE = register(Flag.bool("player-damage", false).category("combat"));
    public static final Flag MOB_ATTACK_PLAYER = register(Flag.bool("mob-attack-player", false).category("combat"));
    public static final Flag ANIMAL_INVINCIBLE = register(Flag.bool("animal-invincible", false).category("combat"));
    public static final Flag MOB_DAMAGE = register(Flag.bool("mob-damage", false).category("combat"));

    /* spawning */
    public static final Flag MOB_SPAWN = register(Flag.bool("mob-spawn", true).category("spawning"));
    public static final Flag ANIMAL_SPAWN = register(Flag.bool("animal-spawn", true).category("spawning"));
    public static final Flag MONSTER_SPAWN = register(Flag.bool("monster-spawn", true).category("spawning"));
    public static final Flag VILLAGER_SPAWN = register(Flag.bool("villager-spawn", true).category("spawning"));
    /**
     * List flags are built from an id alone, with no default argument, unlike the boolean and int
     * flags.
     */
    public static final Flag MOB_SPAWN_LIST = register(Flag.list("mob-spawn-list").category("spawning"));
    public static final Flag MOB_SPAWN_ALLOWLIST = register(Flag.list("mob-spawn-allowlist").category("spawning"));

    /* world */
    public static final Flag CREEPER_EXPLOSION = register(Flag.bool("creeper-explosion", true).category("world"));
    public static final Flag TNT_EXPLOSION = register(Flag.bool("tnt-explosion", true).category("world"));
    public static final Flag BLOCK_EXPLOSION = register(Flag.bool("block-explosion", true).category("world"));
    public static final Flag CROP_GROWTH = register(Flag.bool("crop-growth", true).category("world"));
    public static final Flag TREE_GROWTH = register(Flag.bool("tree-growth", true).category("world"));
    public static final Flag FARMLAND_TRAMPLE = register(Flag.bool("farmland-trample", true).category("world"));
    public static final Flag SCULK_SPREAD = register(Flag.bool("sculk-spread", true).category("world"));

    /* items */
    public static final Flag ITEM_DROP = register(Flag.bool("item-drop", true).category("items"));
    public static final Flag ITEM_PICKUP = register(Flag.bool("item-pickup", true).category("items"));
    public static final Flag ITEM_THROW = register(Flag.bool("item-throw", true).category("items"));
    public static final Flag EXP_DROP = register(Flag.bool("exp-drop", true).category("items"));
    /**
     * Like the spawning lists, this is built with Flag.list; it is the only list flag in items.
     */
    public static final Flag ITEMBLOCKS = register(Flag.list("itemblocks").category("items"));

    /* movement */
    public static final Flag ENTRY = register(Flag.bool("entry", true).category("movement"));
    public static final Flag EXIT = register(Flag.bool("exit", true).category("movement"));
    public static final Flag FLY = register(Flag.bool("fly", true).category("movement"));
    public static final Flag USE_ELYTRA = register(Flag.bool("use-elytra", true).category("movement"));
    public static final Flag USE_PORTAL = register(Flag.bool("use-portal", true).category("movement"));
    public static final Flag ENDER_PEARL = register(Flag.bool("ender-pearl", true).category("movement"));
    public static final Flag CHORUS_FRUIT = register(Flag.bool("chorus-fruit", true).category("movement"));

    /* server */
    public static final Flag SEND_CHAT = register(Flag.bool("send-chat", true).category("server"));
    public static final Flag EXEC_COMMAND = register(Flag.bool("exec-command", true).category("server"));
    public static final Flag EXEC_COMMAND_BLACKLIST = register(Flag.list("exec-command-blacklist").category("server"));

    /* regen: 0 = off */
    public static final Flag HEAL_AMOUNT = register(Flag.intFlag("heal-amount", 0, 0, 20).category("regen"));
    /**
     * Built with the same three int arguments as heal-amount.
     */
    public static final Flag FEED_AMOUNT = register(Flag.intFlag("feed-amount", 0, 0, 20).category("regen"));

    /**
     * Builds the flag and stores it under its id. Only the static initialisers above call it, and
     * they run in source order during class initialisation, so the order of insertion into the
     * LinkedHashMap equals declaration order.
     */
    private static Flag register(Flag.Builder builder) {
        Flag flag = builder.build();
        // putIfAbsent returns the flag already stored under this id, or null; a non-null result
        // means two constants share an id, and the earlier flag stays in the map. flag.id() is
        // called first, so a null flag fails here before anything is stored.
        if (BY_ID.putIfAbsent(flag.id(), flag) != null) {
            // Thrown during static initialisation, this fails the whole class: the first access
            // gets an ExceptionInInitializerError and every later one a NoClassDefFoundError. A
            // duplicate id therefore shows up as soon as the flags are first touched, for example
            // by bootstrap.
            throw new IllegalStateException("Duplicate flag id: " + flag.id());
        }
        return flag;
    }

    /** Forces class initialisation, so every flag above is registered. */
    public static void bootstrap() {
    }

    /** Every flag, in declaration order. */
    public static Collection<Flag> all() {
        // A read-only view of BY_ID's values rather than a copy, iterating in declaration order;
        // callers cannot add or remove flags through it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    public static List<Flag> allList() {
        // Unlike all(), this is a snapshot: List.copyOf gives an immutable list with index access.
        // It never meets a null value, because register fails on a null flag before storing
        // anything.
        return List.copyOf(BY_ID.values());
    }

    public static Set<String> ids() {
        // The ids in declaration order, read-only. Membership is exact, so "pvp" is present and
        // "PVP" is not.
        return Collections.unmodifiableSet(BY_ID.keySet());
    }

    /** The flag with this exact id, or null if there is none. */
    public static @Nullable Flag get(String id) {
        // A null id yields null without reaching the map; otherwise the lookup is exact, so
        // get("fly") gives FLY and get("Fly") gives null.
        return id == null ? null : BY_ID.get(id);
    }
}
