// Stand-in for NeoForge's ScreenEvent: only what the other mods' stand-ins (the item-list overlays) call.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Posted on the game bus around an open screen's input and drawing. Cancelling a Pre mouse event
 * keeps the screen from receiving that press or release.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        // This stub keeps a null screen as given, unlike NeoForge's ScreenEvent, which rejects a
        // null screen through Objects.requireNonNull when the event is constructed.
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A mouse button event at GUI coordinates (button 1 = primary). */
    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;
        private final int button;

        protected MouseInput(Screen screen, double mouseX, double mouseY, int button) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.button = button;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }

        public int getButton() {
            return button;
        }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY, button);
        }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        protected MouseButtonReleased(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY, button);
        }

        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    /** The screen was drawn into the graphics; Post listeners draw over it. */
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor graphics;
        private final int mouseX;
        private final int mouseY;

        protected Render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphicsExtractor getGuiGraphics() {
            return graphics;
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }
    }
}
