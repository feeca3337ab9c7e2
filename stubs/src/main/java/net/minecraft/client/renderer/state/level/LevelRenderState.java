// Stand-in for Minecraft's LevelRenderState: only what MechTrowel calls.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

import org.jetbrains.annotations.Nullable;

/**
 * What one frame of the level shows: the camera, and data mods attach by key.
 */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, @Nullable T value) {
        if (value == null) {
            renderData.remove(key);
        } else {
            renderData.put(key, value);
        }
    }

    /** Host side: everything attached, by key. */
    public Map<ContextKey<?>, Object> renderData() {
        return java.util.Collections.unmodifiableMap(renderData);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
