// Stand-in for REI's DraggableStackVisitor: only what MechTrowel calls.
package me.shedaniel.rei.api.client.gui.drag;

import java.util.stream.Stream;

import me.shedaniel.math.Rectangle;
import net.minecraft.client.gui.screens.Screen;

public interface DraggableStackVisitor<T extends Screen> {
    <R extends Screen> boolean isHandingScreen(R screen);

    default Stream<BoundsProvider> getDraggableAcceptingBounds(DraggingContext<T> context, DraggableStack stack) {
        return Stream.empty();
    }

    default DraggedAcceptorResult acceptDraggedStack(DraggingContext<T> context, DraggableStack stack) {
        return DraggedAcceptorResult.PASS;
    }

    /** An area that accepts a dragged stack. */
    interface BoundsProvider {
        /**
         * Gives a Rectangle in this stub, while REI's BoundsProvider.bounds() gives a VoxelShape.
         */
        Rectangle bounds();

        static BoundsProvider ofRectangle(Rectangle rectangle) {
            return () -> rectangle;
        }
    }
}
