// Stand-in for NeoForge's NeoForgeRegistries: only what MechTrowel calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.conditions.ICondition;

/** NeoForge's own registries; each joins BuiltInRegistries.REGISTRY. */
public class NeoForgeRegistries {
    /** Condition codecs by id, e.g. mechtrowel:config. */
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS =
            BuiltInRegistries.REGISTRY.register(Keys.CONDITION_CODECS.identifier(), new Registry<>(Keys.CONDITION_CODECS));

    /** Initialises this class, so its registries are in BuiltInRegistries.REGISTRY. */
    static void bootstrap() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "condition_codecs"));
    }
}
