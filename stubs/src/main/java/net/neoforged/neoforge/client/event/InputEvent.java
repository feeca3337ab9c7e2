// Stand-in for NeoForge's InputEvent: only what MechTrowel calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Raw input events, posted on the game bus. */
public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /** A key changed state: action 1 = press, 0 = release, 2 = repeat. */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }

    /**
     * The mouse wheel turned while no screen is open. Cancelling it keeps the game from acting
     * on it (the hotbar does not scroll).
     */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }
    }
}
