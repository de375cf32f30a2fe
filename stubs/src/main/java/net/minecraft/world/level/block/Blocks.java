// Stand-in for Minecraft 1.20.1 (stubs/): the blocks the host places.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Minecraft, which registers blocks in its block registry, this stub only fills a public
 * name-to-block map in declaration order, and the chest and crafting table are plain Block
 * objects.
 */
public final class Blocks {
    private Blocks() {}

    public static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = add(new Block("air"));
    public static final Block STONE = add(new Block("stone"));
    public static final Block DIRT = add(new Block("dirt"));
    public static final Block GRASS_BLOCK = add(new Block("grass_block"));
    public static final Block FARMLAND = add(new Block("farmland"));
    public static final Block WHEAT = add(new Block("wheat"));
    public static final Block OAK_SAPLING = add(new Block("oak_sapling"));
    public static final Block OAK_LOG = add(new Block("oak_log"));
    public static final Block SCULK = add(new Block("sculk"));
    public static final Block SCULK_CATALYST = add(new Block("sculk_catalyst"));
    public static final Block TNT = add(new Block("tnt"));
    public static final Block CHEST = add(new Block("chest", Block.Kind.CONTAINER));
    public static final Block CRAFTING_TABLE = add(new Block("crafting_table", Block.Kind.MENU));
    public static final Block OAK_DOOR = add(new DoorBlock("oak_door"));
    public static final Block OAK_TRAPDOOR = add(new TrapDoorBlock("oak_trapdoor"));
    public static final Block STONE_BUTTON = add(new ButtonBlock("stone_button"));
    public static final Block LEVER = add(new LeverBlock("lever"));
    public static final Block OAK_FENCE_GATE = add(new FenceGateBlock("oak_fence_gate"));
    public static final Block WATER = add(new LiquidBlock("water"));

    private static Block add(Block block) {
        BY_NAME.put(block.name(), block);
        return block;
    }
}
