// Stand-in for AE2's IActionSource: only what MechTrowel calls.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/** Who performs a storage action. */
public interface IActionSource {
    Optional<Player> player();

    static IActionSource ofPlayer(Player player) {
        return () -> Optional.of(player);
    }
}
