// Stand-in for Refined Storage's wireless transmitter block entity: one node container on a network with storage.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Its container's node belongs to a network whose storage component holds amounts per resource. */
public class WirelessTransmitterBlockEntity extends BlockEntity implements NetworkNodeContainerProvider {
    final Storage storage = new Storage();
    private final Container container = new Container(new Node(new TransmitterNetwork(storage)));

    public WirelessTransmitterBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public Set<InWorldNetworkNodeContainer> getContainers() {
        return Set.of(container);
    }

    public record Container(NetworkNode getNode) implements InWorldNetworkNodeContainer {
    }

    public record Node(Network getNetwork) implements NetworkNode {
    }

    public record TransmitterNetwork(Storage storage) implements Network {
        @Override
        public <T> T getComponent(Class<T> componentType) {
            return componentType.isInstance(storage) ? componentType.cast(storage) : null;
        }
    }

    /** The network's storage (no capacity limit). */
    public static class Storage implements StorageNetworkComponent {
        /**
         * Nothing in this map is saved with the block entity, so stored amounts are lost when it
         * unloads, unlike Refined Storage, whose storage disks keep their contents.
         */
        private final Map<ResourceKey, Long> stored = new HashMap<>();

        @Override
        public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
            long taken = Math.min(amount, get(resource));
            if (action == Action.EXECUTE && taken > 0) stored.put(resource, get(resource) - taken);
            return taken;
        }

        @Override
        public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
            // Every amount is accepted and returned, where Refined Storage's network storage takes
            // only what its disks have room for and returns that amount.
            if (action == Action.EXECUTE) stored.merge(resource, amount, Long::sum);
            return amount;
        }

        @Override
        public long get(ResourceKey resource) {
            return stored.getOrDefault(resource, 0L);
        }
    }
}
