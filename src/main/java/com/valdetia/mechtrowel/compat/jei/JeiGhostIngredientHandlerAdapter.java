/*
 * Bridges JEI's ghost-ingredient drag API to GhostIngredientHandler for the palette screen. For
 * each drag, getTargetsTyped unwraps the typed ingredient, asks the handler for its plain targets,
 * and wraps each palette-slot or icon-slot target in a small adapter that forwards getArea and
 * accept unchanged. onComplete is likewise passed straight through to the handler.
 */
package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.gui.PaletteScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;

/**
 * Adapts GhostIngredientHandler to work with JEI's ghost ingredient system.
 *
 * It acts as a bridge between JEI's API and our GhostIngredientHandler.
 */
public class JeiGhostIngredientHandlerAdapter implements IGhostIngredientHandler<PaletteScreen> {
    /**
     * One handler per adapter; it holds no fields, so the same instance serves every drag.
     */
    private final GhostIngredientHandler handler = new GhostIngredientHandler();
    
    @Override
    public <I> List<Target<I>> getTargetsTyped(PaletteScreen gui, ITypedIngredient<I> typedIngredient, boolean doStart) {
        // Stays empty when the ingredient is not an ItemStack of a BlockItem, because the handler
        // then returns no targets.
        List<Target<I>> jeiTargets = new ArrayList<>();
        
        // Extract the raw ingredient from the typed ingredient
        I ingredient = typedIngredient.getIngredient();
        
        // Get targets from our handler
        List<Object> targets = handler.getTargets(gui, ingredient, doStart);
        
        // Wrap them as JEI Targets
        for (Object target : targets) {
            // The handler only creates these two target classes, so each target gets exactly one
            // wrapper; anything else would be dropped.
            if (target instanceof GhostIngredientHandler.GhostIngredientTarget ghostTarget) {
                jeiTargets.add(new JeiTargetAdapter<>(ghostTarget));
            } else if (target instanceof GhostIngredientHandler.IconSlotTarget iconTarget) {
                jeiTargets.add(new JeiIconTargetAdapter<>(iconTarget));
            }
        }
        
        return jeiTargets;
    }
    
    @Override
    public void onComplete() {
        handler.onComplete();
    }
    
    /**
     * Adapter for GhostIngredientTarget to JEI Target.
     */
    private static class JeiTargetAdapter<I> implements Target<I> {
        private final GhostIngredientHandler.GhostIngredientTarget target;
        
        public JeiTargetAdapter(GhostIngredientHandler.GhostIngredientTarget target) {
            this.target = target;
        }
        
        @Override
        public Rect2i getArea() {
            return target.getArea();
        }
        
        /**
         * The raw ingredient is forwarded as is; the wrapped target rechecks its type and ignores
         * anything that is not a BlockItem stack.
         */
        @Override
        public void accept(I ingredient) {
            target.accept(ingredient);
        }
    }
    
    /**
     * Adapter for IconSlotTarget to JEI Target.
     */
    private static class JeiIconTargetAdapter<I> implements Target<I> {
        private final GhostIngredientHandler.IconSlotTarget target;
        
        public JeiIconTargetAdapter(GhostIngredientHandler.IconSlotTarget target) {
            this.target = target;
        }
        
        @Override
        public Rect2i getArea() {
            return target.getArea();
        }
        
        @Override
        public void accept(I ingredient) {
            target.accept(ingredient);
        }
    }
}
