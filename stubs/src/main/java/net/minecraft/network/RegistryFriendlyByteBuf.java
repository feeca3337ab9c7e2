// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer payloads and menu extra data use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
