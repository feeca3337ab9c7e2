// Stand-in for NeoForge's RegisterItemModelsEvent: only what MechTrowel calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus; collects item model types by id. */
public class RegisterItemModelsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> codecs = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate item model type " + id);
        }
    }

    /** Host side: the registered model types. */
    public Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> getCodecs() {
        return codecs;
    }
}
