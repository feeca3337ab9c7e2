// Stand-in for Minecraft's NbtAccounter: caps the size and depth of NBT being read.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_DEPTH = 512;
    private final long quota;
    private long usage;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    /** Charges an estimate of the memory a read tag takes; throws once the quota is passed. */
    public void accountBytes(long bytes) {
        if (usage + bytes > quota) {
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: "
                + usage + " + " + bytes + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }

    void pushDepth() {
        if (++depth > MAX_DEPTH) {
            throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
    }

    void popDepth() {
        depth--;
    }
}
