// Stand-in for Minecraft's Resource: only what MechTrowel calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;

public interface Resource {
    BufferedReader openAsReader() throws IOException;
}
