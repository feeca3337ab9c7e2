// Stand-in for Minecraft's RecipeManager: the smithing_transform recipes of the data packs, kept when their NeoForge load conditions pass.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * Loads data/&lt;namespace&gt;/recipe/*.json. A recipe whose "neoforge:conditions" (decoded with the
 * codecs in {@link NeoForgeRegistries#CONDITION_SERIALIZERS}) do not all pass is not loaded. Only
 * the smithing_transform type is read; other types are skipped.
 */
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ICondition.IContext CONTEXT = new ICondition.IContext() {
    };

    private final Map<Identifier, SmithingTransformRecipe> smithing = new LinkedHashMap<>();

    /** A template, base and addition (each empty = that slot must be empty) turned into the result item. */
    public record SmithingTransformRecipe(Identifier id, List<Item> template, List<Item> base, List<Item> addition,
                                          Item result, int count) {
        public boolean matches(ItemStack templateStack, ItemStack baseStack, ItemStack additionStack) {
            return test(template, templateStack) && test(base, baseStack) && test(addition, additionStack);
        }

        private static boolean test(List<Item> ingredient, ItemStack stack) {
            return ingredient.isEmpty() ? stack.isEmpty() : !stack.isEmpty() && ingredient.contains(stack.getItem());
        }

        /** The base turned into the result item, keeping the base's components. */
        public ItemStack assemble(ItemStack baseStack) {
            return baseStack.transmuteCopy(result, count);
        }
    }

    public void reload(ResourceManager resources) {
        smithing.clear();
        resources.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(7, path.length() - 5));
            try (BufferedReader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!conditionsPass(json) || !"minecraft:smithing_transform".equals(json.get("type").getAsString())) {
                    return;
                }
                smithing.put(id, new SmithingTransformRecipe(id, ingredient(json.get("template")),
                        ingredient(json.get("base")), ingredient(json.get("addition")),
                        item(json.getAsJsonObject("result").get("id").getAsString()),
                        json.getAsJsonObject("result").has("count") ? json.getAsJsonObject("result").get("count").getAsInt() : 1));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't load recipe {}", id, e);
            }
        });
    }

    public Optional<SmithingTransformRecipe> getSmithingRecipeFor(ItemStack template, ItemStack base, ItemStack addition) {
        return smithing.values().stream().filter(r -> r.matches(template, base, addition)).findFirst();
    }

    private static boolean conditionsPass(JsonObject json) {
        JsonElement conditions = json.get("neoforge:conditions");
        if (conditions == null) {
            return true;
        }
        for (JsonElement element : conditions.getAsJsonArray()) {
            Map<String, JsonElement> fields = JsonOps.INSTANCE.getMap(element).result().orElseThrow();
            Identifier type = Identifier.parse(fields.get("type").getAsString());
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.getValue(type);
            if (codec == null) {
                throw new IllegalArgumentException("Unknown condition type " + type);
            }
            ICondition condition = codec.decode(JsonOps.INSTANCE, fields).result()
                    .orElseThrow(() -> new IllegalArgumentException("Bad condition " + element));
            if (!condition.test(CONTEXT)) {
                return false;
            }
        }
        return true;
    }

    /** An item id, or a list of them; absent means "empty slot". */
    private static List<Item> ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        if (json != null) {
            for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
                // Takes each entry as an item id, unlike Minecraft, which also accepts a tag
                // written with a leading "#"; such a recipe fails to load here and its error is
                // logged.
                items.add(item(e.getAsString()));
            }
        }
        return items;
    }

    private static Item item(String id) {
        Identifier key = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        return BuiltInRegistries.ITEM.getValue(key);
    }
}
