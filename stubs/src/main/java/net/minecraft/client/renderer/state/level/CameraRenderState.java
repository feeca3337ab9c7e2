// Stand-in for Minecraft's CameraRenderState: only what MechTrowel calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

/**
 * Where the camera is for a frame.
 */
public class CameraRenderState {
    public Vec3 pos = new Vec3(0, 0, 0);
}
