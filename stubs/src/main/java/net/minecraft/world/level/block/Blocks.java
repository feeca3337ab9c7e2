// Stand-in for Minecraft's Blocks: only what MechTrowel calls.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The vanilla blocks the code names plus a small set to build with; each registers itself in
 * BuiltInRegistries.BLOCK under "minecraft:<name>" when this class loads.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air().strength(0.0F)));
    public static final Block STONE = register("stone", new Block(Block.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of().strength(2.0F)));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block PODZOL = register("podzol", new Block(Block.Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    public static final Block MYCELIUM = register("mycelium", new Block(Block.Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood()));
    public static final Block OAK_LOG = register("oak_log", new Block(wood(), BlockStateProperties.AXIS));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Block.Properties.of()));
    /**
     * A plain block in this stub, with no state properties; Minecraft's cobblestone wall is a
     * WallBlock whose states record its connection on each side and whether it is waterlogged.
     */
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(Block.Properties.of().strength(2.0F)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(wood()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(wood()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(wood()));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(wood()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(wood()));
    public static final Block RED_BED = register("red_bed", new BedBlock(wood().strength(0.2F)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1.0F)));
    public static final Block GLASS = register("glass", new Block(Block.Properties.of().strength(0.3F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Block.Properties.of().strength(0.8F)));
    /**
     * Only the facing is kept here; Minecraft's chest also has states for being one half of a
     * double chest and for being waterlogged.
     */
    public static final Block CHEST = register("chest",
            new Block(wood().strength(2.5F).blockEntity(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(Block.Properties.of().strength(2.0F).blockEntity()));
    public static final Block CANDLE = register("candle", withDefault(
            new Block(Block.Properties.of().strength(0.1F), BlockStateProperties.CANDLES, BlockStateProperties.LIT),
            BlockStateProperties.LIT, false));
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(Block.Properties.of().strength(0.0F), BlockStateProperties.PICKLES));
    public static final Block TURTLE_EGG = register("turtle_egg", new Block(Block.Properties.of().strength(0.5F), BlockStateProperties.EGGS));
    /**
     * Every layer count can be replaced in this stub, because the base canBeReplaced reads only
     * the properties flag; in Minecraft only a single snow layer gives way to a different block.
     */
    public static final Block SNOW = register("snow", new Block(Block.Properties.of().strength(0.1F).replaceable(), BlockStateProperties.LAYERS));
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock(plant()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant()));
    public static final Block VINE = register("vine", new VineBlock(plant().strength(0.2F)));
    public static final Block BARRIER = register("barrier", new Block(Block.Properties.of().strength(-1.0F)));
    public static final Block END_PORTAL = register("end_portal", new Block(Block.Properties.of().strength(-1.0F).noCollision()));
    /**
     * No state properties here; Minecraft's command block also has a facing and a conditional
     * flag.
     */
    public static final Block COMMAND_BLOCK = register("command_block", new Block(Block.Properties.of().strength(-1.0F).blockEntity()));

    public static final Block TORCH = register("torch", new TorchBlock(small()));
    public static final Block WALL_TORCH = register("wall_torch", new WallTorchBlock(small()));
    public static final Block SOUL_TORCH = register("soul_torch", new TorchBlock(small()));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new WallTorchBlock(small()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new TorchBlock(small()));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new WallTorchBlock(small()));

    public static final Block OAK_SIGN = sign("oak_sign");
    public static final Block OAK_WALL_SIGN = wallSign("oak_wall_sign");
    public static final Block SPRUCE_SIGN = sign("spruce_sign");
    public static final Block SPRUCE_WALL_SIGN = wallSign("spruce_wall_sign");
    public static final Block BIRCH_SIGN = sign("birch_sign");
    public static final Block BIRCH_WALL_SIGN = wallSign("birch_wall_sign");
    public static final Block JUNGLE_SIGN = sign("jungle_sign");
    public static final Block JUNGLE_WALL_SIGN = wallSign("jungle_wall_sign");
    public static final Block ACACIA_SIGN = sign("acacia_sign");
    public static final Block ACACIA_WALL_SIGN = wallSign("acacia_wall_sign");
    public static final Block DARK_OAK_SIGN = sign("dark_oak_sign");
    public static final Block DARK_OAK_WALL_SIGN = wallSign("dark_oak_wall_sign");
    public static final Block MANGROVE_SIGN = sign("mangrove_sign");
    public static final Block MANGROVE_WALL_SIGN = wallSign("mangrove_wall_sign");
    public static final Block CHERRY_SIGN = sign("cherry_sign");
    public static final Block CHERRY_WALL_SIGN = wallSign("cherry_wall_sign");
    public static final Block BAMBOO_SIGN = sign("bamboo_sign");
    public static final Block BAMBOO_WALL_SIGN = wallSign("bamboo_wall_sign");
    public static final Block CRIMSON_SIGN = sign("crimson_sign");
    public static final Block CRIMSON_WALL_SIGN = wallSign("crimson_wall_sign");
    public static final Block WARPED_SIGN = sign("warped_sign");
    public static final Block WARPED_WALL_SIGN = wallSign("warped_wall_sign");

    /** One standing banner per colour ("white_banner", ...). */
    public static final ByColor<BannerBlock> BANNER =
            new ByColor<>(color -> register(color.getName() + "_banner", new BannerBlock(color, wood().strength(1.0F))));
    /** One wall banner per colour ("white_wall_banner", ...). */
    public static final ByColor<WallBannerBlock> WALL_BANNER =
            new ByColor<>(color -> register(color.getName() + "_wall_banner", new WallBannerBlock(color, wood().strength(1.0F))));

    public static final Block SKELETON_SKULL = skull("skeleton_skull");
    public static final Block SKELETON_WALL_SKULL = wallSkull("skeleton_wall_skull");
    public static final Block WITHER_SKELETON_SKULL = skull("wither_skeleton_skull");
    public static final Block WITHER_SKELETON_WALL_SKULL = wallSkull("wither_skeleton_wall_skull");
    public static final Block PLAYER_HEAD = skull("player_head");
    public static final Block PLAYER_WALL_HEAD = wallSkull("player_wall_head");
    public static final Block ZOMBIE_HEAD = skull("zombie_head");
    public static final Block ZOMBIE_WALL_HEAD = wallSkull("zombie_wall_head");
    public static final Block CREEPER_HEAD = skull("creeper_head");
    public static final Block CREEPER_WALL_HEAD = wallSkull("creeper_wall_head");
    public static final Block DRAGON_HEAD = skull("dragon_head");
    public static final Block DRAGON_WALL_HEAD = wallSkull("dragon_wall_head");
    public static final Block PIGLIN_HEAD = skull("piglin_head");
    public static final Block PIGLIN_WALL_HEAD = wallSkull("piglin_wall_head");

    static {
        TagKey<Block> witherImmune = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wither_immune"));
        // The tag holds only these four blocks in this stub; Minecraft's wither_immune tag lists
        // more, such as the end gateway and the moving piston.
        BuiltInRegistries.BLOCK.bindTag(witherImmune, BEDROCK, BARRIER, END_PORTAL, COMMAND_BLOCK);
    }

    private static <B extends Block> B register(String name, B block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }

    private static <T extends Comparable<T>> Block withDefault(Block block, Property<T> property, T value) {
        block.registerDefaultState(block.defaultBlockState().setValue(property, value));
        return block;
    }

    private static Block.Properties wood() {
        return Block.Properties.of().strength(2.0F).sound(SoundType.WOOD);
    }

    private static Block.Properties plant() {
        return Block.Properties.of().strength(0.0F).replaceable().noCollision().sound(SoundType.GRASS);
    }

    private static Block.Properties small() {
        return Block.Properties.of().strength(0.0F).noCollision().sound(SoundType.WOOD);
    }

    private static Block sign(String name) {
        return register(name, new StandingSignBlock(wood().strength(1.0F).noCollision()));
    }

    private static Block wallSign(String name) {
        return register(name, new WallSignBlock(wood().strength(1.0F).noCollision()));
    }

    private static Block skull(String name) {
        return register(name, new SkullBlock(Block.Properties.of().strength(1.0F)));
    }

    private static Block wallSkull(String name) {
        return register(name, new WallSkullBlock(Block.Properties.of().strength(1.0F)));
    }

    /** One block per dye colour. */
    public static final class ByColor<B extends Block> {
        private final Map<DyeColor, B> blocks = new EnumMap<>(DyeColor.class);

        ByColor(Function<DyeColor, B> factory) {
            for (DyeColor color : DyeColor.values()) {
                blocks.put(color, factory.apply(color));
            }
        }

        public B pick(DyeColor color) {
            return blocks.get(color);
        }
    }
}
