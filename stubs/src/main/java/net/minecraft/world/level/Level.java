// Stand-in for Minecraft's Level: only what MechTrowel calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world of block states kept in a map; every unset position is air. Heights run from -64 to
 * 319. Blocks with a block entity get one when set. Sounds do nothing.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** Whether the code now running is the client's; the game runs each side on its own thread. */
    private static boolean onClient;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Positions whose block changed since the host last read (and cleared) this set. */
    public final Set<BlockPos> changed = new LinkedHashSet<>();
    private final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private long gameTime;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private int spawnProtectionRadius;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** Host side: the positions holding a block other than air. */
    public Set<BlockPos> blocksSet() {
        return blocks.keySet();
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** True for a client's level, and for the shared level while the host runs client code. */
    public boolean isClientSide() {
        return clientSide || onClient;
    }

    /** Host side: runs the work as the client's code (client true) or the server's, then returns to the side it was on. */
    public static void runOn(boolean client, Runnable work) {
        boolean was = onClient;
        onClient = client;
        try {
            work.run();
        } finally {
            onClient = was;
        }
    }

    /** The server running this level; none for a plain level (ServerLevel has one). */
    public MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the game time by one tick. */
    public void tickTime() {
        gameTime++;
    }

    /** Every chunk is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /**
     * False inside the spawn protection square (off unless set with setSpawnProtection) or outside
     * the world border.
     */
    public boolean mayInteract(Player player, BlockPos pos) {
        if (spawnProtectionRadius > 0
                && Math.abs(pos.getX() - spawnPos.getX()) <= spawnProtectionRadius
                && Math.abs(pos.getZ() - spawnPos.getZ()) <= spawnProtectionRadius) {
            return false;
        }
        return worldBorder.isWithinBounds(pos);
    }

    /** Protects the square of the given radius around the spawn from edits; 0 turns it off. */
    public void setSpawnProtection(BlockPos spawnPos, int radius) {
        this.spawnPos = spawnPos;
        this.spawnProtectionRadius = radius;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets a block; false when nothing changed or pos is outside the build height. Without
     * Block.UPDATE_KNOWN_SHAPE in flags the six neighbours adjust to the change (stairs turn into
     * corners, unsupported torches and plants drop).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        changed.add(pos.immutable());
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && (!state.hasBlockEntity() || !state.is(old.getBlock()))) {
            blockEntities.remove(pos);
            blockEntity = null;
        }
        if (state.hasBlockEntity()) {
            if (blockEntity == null) {
                blockEntities.put(pos, state.getBlock() instanceof EntityBlock entityBlock
                        ? entityBlock.newBlockEntity(pos, state) : new BlockEntity(pos, state));
            } else {
                blockEntity.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.getBlock().updateShape(neighbor, direction.getOpposite(), state, this,
                        neighborPos, pos);
                if (!updated.equals(neighbor)) {
                    setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS);
                }
            }
        }
        return true;
    }

    /** Tells clients about a change; there are no separate clients here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Notifies neighbours of a change; no block here reacts to that. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    /** Walks the ray block by block and reports the first block whose shape is not empty. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        BlockPos pos = BlockPos.containing(from);
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (hits(context, pos)) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), pos, true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double maxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.x : from.x - x) * deltaX;
        double maxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.y : from.y - y) * deltaY;
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.z : from.z - z) * deltaZ;
        while (true) {
            double t;
            Direction face;
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.containing(to));
            }
            BlockPos current = new BlockPos(x, y, z);
            if (hits(context, current)) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, current, false);
            }
        }
    }

    private boolean hits(ClipContext context, BlockPos pos) {
        return !context.getBlockShape(getBlockState(pos), this, pos).isEmpty();
    }

    /** The direction closest to the vector (x, y, z). */
    private static Direction nearest(double x, double y, double z) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction direction : Direction.values()) {
            double dot = direction.getStepX() * x + direction.getStepY() * y + direction.getStepZ() * z;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
