/*
 * Client-side container screen that edits a trowel's rotation settings: one locked face out of
 * six, stair and slab placement modes, a stair link flag and a dynamic-versus-static orientation
 * switch. Each setting control changes the RotationLockData taken from the menu's TrowelData and
 * refreshes the Block3DPreview. Most changes also send the whole serialized data to the server as
 * a SAVE_ROTATION packet. From containerTick, the preview cycles every three seconds through
 * candidate blocks, taken from the hotbar in QUICK mode or from the active palette otherwise;
 * picking a stair or slab mode narrows that list. The four side direction buttons are keyed in a
 * map by the direction they currently show, and in dynamic mode they are relabeled whenever the
 * player's cardinal facing changes, so lock callbacks find their direction through that map.
 */
package com.valdetia.mechtrowel.gui;

import com.valdetia.mechtrowel.compat.create.CreateCompat;
import com.valdetia.mechtrowel.compat.framedblocks.FramedBlocksCompat;
import com.valdetia.mechtrowel.data.PaletteData;
import com.valdetia.mechtrowel.data.RotationLockData;
import com.valdetia.mechtrowel.data.TrowelData;
import com.valdetia.mechtrowel.gui.widget.Block3DPreview;
import com.valdetia.mechtrowel.gui.widget.NoFocusButton;
import com.valdetia.mechtrowel.gui.widget.StyledRadioButton;
import com.valdetia.mechtrowel.gui.widget.StyledToggleButton;
import com.valdetia.mechtrowel.network.PacketSender;
import com.valdetia.mechtrowel.network.TrowelPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Layout is held in pixel constants and renderBg only fills rectangles, so no texture is drawn;
 * all widgets are created in init from leftPos and topPos.
 */
public class RotationScreen extends AbstractContainerScreen<RotationMenu> {

    // Constants
    private static final int GUI_WIDTH = 230;
    /**
     * The panel height is the sum of its three stacked sections, 30 + 165 + 50 = 245; init,
     * renderBg and renderLabels each recompute separator and row offsets from these section
     * heights, so changing one means checking all three.
     */
    private static final int GUI_HEIGHT = 245;
    private static final int TITLE_HEIGHT = 30;
    private static final int PREVIEW_HEIGHT = 165;
    private static final int CONTROLS_HEIGHT = 50;
    /**
     * Side length of the square 3D preview; it also sets how far the direction buttons sit from
     * the preview centre in createDirectionButtons.
     */
    private static final int PREVIEW_SIZE = 80;

    // Colors
    private static final int BG_COLOR = 0xFFC6C6C6;
    /**
     * Opaque ARGB colours; the light one draws the top and left edges and the dark one the bottom
     * and right edges, giving a raised one-pixel bevel in renderBg.
     */
    private static final int BORDER_LIGHT = 0xFFFFFFFF;
    private static final int BORDER_DARK = 0xFF555555;
    private static final int SEPARATOR_COLOR = 0xFF808080;

    // Data
    private TrowelData trowelData;
    /**
     * Taken from trowelData in the constructor and edited in place by every control; the same
     * instance is handed to the preview, and saveRotationData serializes it whole.
     */
    private RotationLockData rotationData;

    // Widgets
    private Block3DPreview blockPreview;

    // Storage for direction buttons - track them by direction
    private final Map<Direction, StyledToggleButton> directionButtons = new HashMap<>();

    // Cardinal buttons (keep references for repositioning)
    private StyledToggleButton topButton, bottomButton, leftButton, rightButton;
    // Up/Down always same positions
    private StyledToggleButton upButton, downButton;

    // Radio buttons for stairs and slabs
    private StyledRadioButton.RadioButtonGroup stairGroup;
    private StyledRadioButton.RadioButtonGroup slabGroup;
    /**
     * Kept as a field so resetAllLocks can switch it back on after the link flag is reset to true.
     */
    private StyledToggleButton stairLinkButton;

    private Button resetButton;
    /**
     * Shows "D" while dynamic rotation is on and "S" while it is off; its handler rewrites the
     * label after each flip.
     */
    private Button dynamicRotationToggle;
    private Button helpButton;

    // Track available blocks for cycling
    private List<BlockState> availableBlocks = new ArrayList<>();
    /**
     * Runs parallel to availableBlocks: entry i describes block i and holds null for hotbar and
     * fallback blocks, which carry no weight. Both lists must always be filled and replaced
     * together, or the preview gets a weight for the wrong block.
     */
    private List<PaletteData.WeightedBlock> availableWeightedBlocks = new ArrayList<>();
    /**
     * Index into both block lists; containerTick advances it and the list-rebuilding methods wrap
     * or reset it.
     */
    private int currentBlockIndex = 0;
    private long lastCycleTime = 0;
    /**
     * Milliseconds between preview advances, compared against differences of
     * System.currentTimeMillis in containerTick.
     */
    private static final long CYCLE_INTERVAL = 3000; // 3 seconds

    // Track which mode we're showing for cycling
    private boolean isShowingStairs = false;
    /**
     * At most one of these two flags is true: showStairs and showSlabs each set one and clear the
     * other, and resetToNormalCycling clears both. While either is set, the cycling list is
     * filtered.
     */
    private boolean isShowingSlabs = false;

    // Player reference for position calculations
    private final Player player;

    // Track player facing for dynamic rotation updates
    private Direction lastPlayerFacing = null;

    public RotationScreen(RotationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Sizes must be set before init runs, because the base screen centres leftPos and topPos
        // from imageWidth and imageHeight.
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
        this.trowelData = menu.getTrowelData();
        this.rotationData = trowelData.getRotationLockData();
        this.player = playerInventory.player;

        // Initialize radio button groups
        this.stairGroup = new StyledRadioButton.RadioButtonGroup();
        this.slabGroup = new StyledRadioButton.RadioButtonGroup();

        // Filling the list here, before init, gives getCurrentPreviewBlock a block for the preview
        // widget's constructor.
        updateAvailableBlocks();
    }

    @Override
    protected void init() {
        super.init();

        // Horizontal centre of the panel in absolute screen coordinates; the preview and direction
        // buttons are centred on it.
        int centerX = leftPos + imageWidth / 2;
        int y = topPos;


        // R button for reset (left side, same level as dynamic toggle)
        resetButton = NoFocusButton.noFocusBuilder(Component.literal("R"), button -> {
            // resetAllLocks stores AUTO modes and selects the first radio of each group.
            // resetToNormalCycling then clears both radio groups and rebuilds the full block list,
            // so the radios end with nothing selected while the stored modes are AUTO.
            resetAllLocks();
            resetToNormalCycling();
            if (blockPreview != null) {
                blockPreview.resetViewRotation();
                blockPreview.resetZoom();
                blockPreview.resumeCycling();
            }

            // Reset direction tracking for consistency
            lastPlayerFacing = null;

            // Update button positions if in dynamic mode
            if (rotationData.isDynamicRotation()) {
                // In dynamic mode the side buttons are re-keyed and relabeled for the current
                // facing, which also restores lastPlayerFacing from the player's yaw.
                updateDirectionButtonsForModeChange();
            }
        }).bounds(leftPos + 8, y + 5, 20, 19).build();
        addRenderableWidget(resetButton);

        // Dynamic/Static toggle button (right side)
        dynamicRotationToggle = NoFocusButton.noFocusBuilder(
                Component.literal(rotationData.isDynamicRotation() ? "D" : "S"),
                button -> {
                    // The flag is flipped first because updateDirectionButtonsForModeChange reads
                    // it to choose fixed or facing-relative directions. The locked faces
                    // themselves are kept; only which side button shows them changes.
                    rotationData.setDynamicRotation(!rotationData.isDynamicRotation());
                    button.setMessage(Component.literal(rotationData.isDynamicRotation() ? "D" : "S"));

                    // Reset direction tracking when changing mode
                    lastPlayerFacing = null;

                    // Relabel direction buttons for the new mode
                    updateDirectionButtonsForModeChange();
                    updatePreview();
                    saveRotationData();
                }).bounds(leftPos + imageWidth - 28, y + 5, 20, 19).build();
        addRenderableWidget(dynamicRotationToggle);

        // Help button at bottom right
        helpButton = NoFocusButton.noFocusBuilder(Component.literal("?"), button -> {
                }).bounds(leftPos + imageWidth - 20, topPos + imageHeight - 20, 15, 15)
                .tooltip(createHelpTooltip()).build();
        // Its press action is empty; the button exists to show the help tooltip from
        // createHelpTooltip on hover.
        addRenderableWidget(helpButton);


        // Create 3D preview in the middle of the preview section - flat, no container
        int previewY = y + TITLE_HEIGHT;
        int previewSectionHeight = PREVIEW_HEIGHT;
        // With TITLE_HEIGHT 30 and PREVIEW_HEIGHT 165 this is topPos + 30 + 82 - 12 = topPos +
        // 100. That places the Up and Down row at topPos + 174 to 194, above the controls
        // separator at topPos + 198.
        int previewCenterY = previewY + (previewSectionHeight / 2) - 12; // Shifted up by 12 pixels
        int previewX = centerX - PREVIEW_SIZE / 2;
        // The 80-pixel box therefore spans topPos + 60 to topPos + 140 and is horizontally centred
        // on centerX.
        int previewBoxY = previewCenterY - PREVIEW_SIZE / 2;

        // Create 3D preview directly without container
        BlockState initialBlock = getCurrentPreviewBlock();
        // The first block comes from the list filled in the constructor; its weight entry, the
        // player, the current yaw and both data objects are passed before the widget is added.
        blockPreview = new Block3DPreview(previewX, previewBoxY, PREVIEW_SIZE, PREVIEW_SIZE, initialBlock);
        blockPreview.setWeightedBlock(getCurrentWeightedBlock());
        blockPreview.setPlayer(player);
        blockPreview.setPlayerYaw(player.getYRot());
        blockPreview.setRotationData(rotationData);
        blockPreview.setTrowelData(trowelData);
        addRenderableWidget(blockPreview);

        // Direction buttons around the preview (no middle button)
        createDirectionButtons(centerX, previewCenterY);

        // Track initial player facing for dynamic mode
        if (rotationData.isDynamicRotation()) {
            // Recording the facing now keeps containerTick from relabeling the buttons on the
            // first tick when the player has not turned.
            lastPlayerFacing = getPlayerFacing(player.getYRot());
        }

        // Controls section at bottom
        int controlsY = y + TITLE_HEIGHT + PREVIEW_HEIGHT + 8;
        // Evaluates to topPos + 198, the same row on which renderBg draws the controls separator
        // (30 + 165 + 3). The stair row then starts at topPos + 203 and the slab row 20 pixels
        // lower.
        int controlsSeparatorY = controlsY - 5;

        // Add padding after separator
        int controlsAreaStart = controlsSeparatorY + 2;

        // Stair controls row with radio buttons
        int stairY = controlsAreaStart + 3;
        int buttonWidth = 40;
        int smallButtonWidth = 35;
        int buttonSpacing = 3;
        int labelWidth = 45; // Width for "Stairs:" or "Slabs:" label

        // A 10-pixel margin plus 45 pixels leaves room for the "Stairs:" and "Slabs:" text drawn
        // in renderLabels. With these widths the columns start at leftPos + 55, 98, 136 and 174,
        // and the Link button ends at leftPos + 209, inside the 230-pixel panel.
        int stairStartX = leftPos + 10 + labelWidth;

        // Stair radio buttons
        StyledRadioButton stairAutoButton = new StyledRadioButton(
                stairStartX, stairY, buttonWidth, 18,
                Component.literal("Auto"),
                rotationData.getStairMode() == RotationLockData.StairMode.AUTO,
                button -> {
                    // Each stair radio stores its mode, switches the preview to the stair-only
                    // list through showStairs (which already refreshes the preview) and saves; the
                    // TOP and BOTTOM handlers differ only in the mode they store.
                    rotationData.setStairMode(RotationLockData.StairMode.AUTO);
                    showStairs();
                    updatePreview();
                    saveRotationData();
                });
        // Registering the button with stairGroup lets resetAllLocks and resetToNormalCycling
        // change the selection through the group.
        stairGroup.add(stairAutoButton);
        addRenderableWidget(stairAutoButton);

        StyledRadioButton stairTopButton = new StyledRadioButton(
                stairStartX + buttonWidth + buttonSpacing, stairY, smallButtonWidth, 18,
                Component.literal("Top"),
                rotationData.getStairMode() == RotationLockData.StairMode.TOP,
                button -> {
                    rotationData.setStairMode(RotationLockData.StairMode.TOP);
                    showStairs();
                    updatePreview();
                    saveRotationData();
                });
        stairGroup.add(stairTopButton);
        addRenderableWidget(stairTopButton);

        StyledRadioButton stairBottomButton = new StyledRadioButton(
                stairStartX + buttonWidth + smallButtonWidth + buttonSpacing * 2, stairY, smallButtonWidth, 18,
                Component.literal("Bot"),
                rotationData.getStairMode() == RotationLockData.StairMode.BOTTOM,
                button -> {
                    rotationData.setStairMode(RotationLockData.StairMode.BOTTOM);
                    showStairs();
                    updatePreview();
                    saveRotationData();
                });
        stairGroup.add(stairBottomButton);
        addRenderableWidget(stairBottomButton);

        // Stair link toggle
        stairLinkButton = new StyledToggleButton(
                stairStartX + buttonWidth + smallButtonWidth * 2 + buttonSpacing * 3, stairY, smallButtonWidth, 18,
                Component.literal("Link"),
                rotationData.isStairLink(),
                value -> {
                    // The flag is stored and saved in every case, but the preview list is rebuilt
                    // only while stairs are shown; otherwise the preview is not refreshed.
                    rotationData.setStairLink(value);
                    if (isShowingStairs) showStairs(); // Refresh the stair preview
                    saveRotationData();
                });
        addRenderableWidget(stairLinkButton);

        // Slab controls row with radio buttons
        int slabY = stairY + 20;

        // The slab row reuses the stair row's x columns 20 pixels lower and has no Link button;
        // its handlers mirror the stair ones through showSlabs.
        StyledRadioButton slabAutoButton = new StyledRadioButton(
                stairStartX, slabY, buttonWidth, 18,
                Component.literal("Auto"),
                rotationData.getSlabMode() == RotationLockData.SlabMode.AUTO,
                button -> {
                    rotationData.setSlabMode(RotationLockData.SlabMode.AUTO);
                    showSlabs();
                    updatePreview();
                    saveRotationData();
                });
        slabGroup.add(slabAutoButton);
        addRenderableWidget(slabAutoButton);

        StyledRadioButton slabTopButton = new StyledRadioButton(
                stairStartX + buttonWidth + buttonSpacing, slabY, smallButtonWidth, 18,
                Component.literal("Top"),
                rotationData.getSlabMode() == RotationLockData.SlabMode.TOP,
                button -> {
                    rotationData.setSlabMode(RotationLockData.SlabMode.TOP);
                    showSlabs();
                    updatePreview();
                    saveRotationData();
                });
        slabGroup.add(slabTopButton);
        addRenderableWidget(slabTopButton);

        StyledRadioButton slabBottomButton = new StyledRadioButton(
                stairStartX + buttonWidth + smallButtonWidth + buttonSpacing * 2, slabY, smallButtonWidth, 18,
                Component.literal("Bot"),
                rotationData.getSlabMode() == RotationLockData.SlabMode.BOTTOM,
                button -> {
                    rotationData.setSlabMode(RotationLockData.SlabMode.BOTTOM);
                    showSlabs();
                    updatePreview();
                    saveRotationData();
                });
        slabGroup.add(slabBottomButton);
        addRenderableWidget(slabBottomButton);

        // Initial preview update
        if (!availableBlocks.isEmpty()) {
            // The constructor's fallback guarantees at least one entry here, so the preview gets
            // its block, rotation data and player once more after all buttons exist.
            updatePreview();
        }
    }

    /**
     * Builds the six lock buttons around a preview centred at (centerX, centerY), first dropping
     * any earlier map entries. With the 80-pixel preview and 50x20 buttons the offsets are 40 + 25
     * + 8 = 73 horizontally and 40 + 10 + 8 = 58 vertically. The top button therefore starts 68
     * pixels above the centre and the left one 98 pixels left of it.
     */
    private void createDirectionButtons(int centerX, int centerY) {
        // Clear existing direction buttons
        directionButtons.clear();

        // Button size
        int buttonWidth = 50;
        int buttonHeight = 20;

        // Position buttons around the preview
        int horizontalDistance = PREVIEW_SIZE / 2 + buttonWidth / 2 + 8;
        int verticalDistance = PREVIEW_SIZE / 2 + buttonHeight / 2 + 8;

        // Get directions based on dynamic rotation setting
        Direction topDir = rotationData.isDynamicRotation() ? getDirectionForPosition("top") : Direction.NORTH;
        Direction bottomDir = rotationData.isDynamicRotation() ? getDirectionForPosition("bottom") : Direction.SOUTH;
        Direction leftDir = rotationData.isDynamicRotation() ? getDirectionForPosition("left") : Direction.WEST;
        Direction rightDir = rotationData.isDynamicRotation() ? getDirectionForPosition("right") : Direction.EAST;

        // Create cardinal direction buttons
        // Top
        topButton = addDirectionButton(topDir, centerX - buttonWidth / 2, centerY - verticalDistance - buttonHeight / 2, buttonWidth, buttonHeight);

        // Bottom
        bottomButton = addDirectionButton(bottomDir, centerX - buttonWidth / 2, centerY + verticalDistance - buttonHeight / 2, buttonWidth, buttonHeight);

        // Left
        leftButton = addDirectionButton(leftDir, centerX - horizontalDistance - buttonWidth / 2, centerY - buttonHeight / 2, buttonWidth, buttonHeight);

        // Right
        rightButton = addDirectionButton(rightDir, centerX + horizontalDistance - buttonWidth / 2, centerY - buttonHeight / 2, buttonWidth, buttonHeight);

        // Up/Down buttons positioned below
        int upDownY = centerY + verticalDistance + buttonHeight - 4;
        int upDownSpacing = 70;

        // With a 70-pixel gap these two sit at centerX - 85 and centerX + 35, 74 pixels below the
        // centre, and they stand for UP and DOWN in both modes.
        upButton = addDirectionButton(Direction.UP, centerX - buttonWidth - upDownSpacing / 2, upDownY, buttonWidth, buttonHeight);

        downButton = addDirectionButton(Direction.DOWN, centerX + upDownSpacing / 2, upDownY, buttonWidth, buttonHeight);
    }

    /**
     * Creates one lock toggle, shows it as toggled if its direction is already locked, and
     * registers it in directionButtons under dir. The switch covers all six Direction constants,
     * so it needs no default.
     */
    private StyledToggleButton addDirectionButton(Direction dir, int x, int y, int width, int height) {
        String label = switch (dir) {
            case NORTH -> "North";
            case SOUTH -> "South";
            case EAST -> "East";
            case WEST -> "West";
            case UP -> "Up";
            case DOWN -> "Down";
        };
        // A one-element array lets the callback refer to the button that is still being
        // constructed, since a local variable cannot be read inside its own initializer.
        StyledToggleButton[] btnHolder = new StyledToggleButton[1];

        StyledToggleButton btn = new StyledToggleButton(
                x, y, width, height,
                Component.literal(label),
                rotationData.isDirectionLocked(dir),
                locked -> {
                    // Turning a button on clears every lock first, so at most one face is locked
                    // afterwards.
                    if (locked) {
                        rotationData.clearLocks();
                        // Find which direction this button represents
                        Direction actualDir = null;
                        // The direction is found by identity in directionButtons instead of using
                        // dir, because in dynamic mode the side buttons are re-keyed after
                        // creation; the button created as NORTH may now stand for EAST.
                        for (Map.Entry<Direction, StyledToggleButton> entry : directionButtons.entrySet()) {
                            if (entry.getValue() == btnHolder[0]) {
                                actualDir = entry.getKey();
                                break;
                            }
                        }

                        if (actualDir != null) {
                            rotationData.getLockedFaces().add(actualDir);
                        }

                        // Untoggle other direction buttons using the separate map
                        for (Map.Entry<Direction, StyledToggleButton> entry : directionButtons.entrySet()) {
                            if (entry.getValue() != btnHolder[0]) {
                                entry.getValue().setToggled(false);
                            }
                        }

                        // Reset preview view when a lock is activated
                        if (blockPreview != null) {
                            // The preview's drag rotation is reset only when a lock is switched
                            // on, not when one is switched off.
                            blockPreview.resetViewRotation();
                        }
                    } else {
                        // Find which direction this button represents
                        Direction actualDir = null;
                        for (Map.Entry<Direction, StyledToggleButton> entry : directionButtons.entrySet()) {
                            if (entry.getValue() == btnHolder[0]) {
                                actualDir = entry.getKey();
                                break;
                            }
                        }

                        if (actualDir != null) {
                            rotationData.getLockedFaces().remove(actualDir);
                        }
                    }

                    // Reset stair/slab modes and untoggle radio buttons when direction locks are toggled
                    if (isShowingStairs || isShowingSlabs) {
                        resetToNormalCycling();
                    }

                    updatePreview();
                    saveRotationData();
                }
        );
        // Filled right after construction, before any click can reach the callback.
        btnHolder[0] = btn;

        // Store by actual Direction, not by position label
        directionButtons.put(dir, btn);

        addRenderableWidget(btn);
        return btn;
    }

    /**
     * Maps a screen position ("top", "bottom", "left", "right") to the block face it stands for.
     * Static mode is north-up. Dynamic mode turns the mapping with the player's cardinal facing,
     * so "top" is the face the player looks toward and "left" the face on the player's left. An
     * unknown position string falls back to the top direction of the current mapping.
     */
    private Direction getDirectionForPosition(String position) {
        if (!rotationData.isDynamicRotation()) {
            // Static: fixed directions based on NORTH being up
            return switch (position) {
                case "top" -> Direction.NORTH;
                case "bottom" -> Direction.SOUTH;
                case "left" -> Direction.WEST;
                case "right" -> Direction.EAST;
                default -> Direction.NORTH;
            };
        } else {
            // Dynamic: based on player facing
            Direction playerFacing = getPlayerFacing(player.getYRot());

            // Calculate positions relative to player view
            return switch (playerFacing) {
                case NORTH -> switch (position) {
                    case "top" -> Direction.NORTH;
                    case "bottom" -> Direction.SOUTH;
                    case "left" -> Direction.WEST;
                    case "right" -> Direction.EAST;
                    default -> Direction.NORTH;
                };
                case SOUTH -> switch (position) {
                    case "top" -> Direction.SOUTH;
                    case "bottom" -> Direction.NORTH;
                    case "left" -> Direction.EAST;
                    case "right" -> Direction.WEST;
                    default -> Direction.SOUTH;
                };
                case EAST -> switch (position) {
                    case "top" -> Direction.EAST;
                    case "bottom" -> Direction.WEST;
                    case "left" -> Direction.NORTH;
                    case "right" -> Direction.SOUTH;
                    default -> Direction.EAST;
                };
                case WEST -> switch (position) {
                    case "top" -> Direction.WEST;
                    case "bottom" -> Direction.EAST;
                    case "left" -> Direction.SOUTH;
                    case "right" -> Direction.NORTH;
                    default -> Direction.WEST;
                };
                default -> Direction.NORTH;
            };
        }
    }

    /**
     * Sorts a yaw in degrees into one of four horizontal directions, using Minecraft's convention
     * that yaw 0 faces south and increases toward west. Java's % keeps the sign of the dividend,
     * so negative angles need the +360 step: yaw -450 gives -90, then 270, which falls in the east
     * range. Boundaries belong to the next quarter: 44.9 is SOUTH and 45 is WEST.
     */
    private Direction getPlayerFacing(float yaw) {
        // Normalize yaw to 0-360
        yaw = yaw % 360;
        if (yaw < 0) yaw += 360;

        // Convert to cardinal direction
        if (yaw >= 315 || yaw < 45) return Direction.SOUTH;
        if (yaw >= 45 && yaw < 135) return Direction.WEST;
        if (yaw >= 135 && yaw < 225) return Direction.NORTH;
        return Direction.EAST;
    }

    /**
     * Rebuilds both lists in step. QUICK mode takes the default state of each block item in hotbar
     * slots 0 to 8, in slot order and keeping repeats; other modes copy every entry of the active
     * palette with its weight. clear() empties whatever lists the fields currently point to,
     * including lists installed by showStairs or showSlabs.
     */
    private void updateAvailableBlocks() {
        availableBlocks.clear();
        availableWeightedBlocks.clear();

        if (trowelData.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
            // Get blocks from hotbar
            for (int i = 0; i < 9; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    Block block = blockItem.getBlock();
                    if (block != Blocks.AIR) {
                        availableBlocks.add(block.defaultBlockState());
                        availableWeightedBlocks.add(null); // No weight info for quick mode
                    }
                }
            }
        } else {
            // Get blocks from palette
            PaletteData palette = trowelData.getActivePalette();
            // A missing palette leaves both lists empty and falls through to the fallback below.
            if (palette != null) {
                for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
                    availableBlocks.add(weightedBlock.getState());
                    availableWeightedBlocks.add(weightedBlock);
                }
            }
        }

        // If no blocks available, add a fallback
        if (availableBlocks.isEmpty()) {
            availableBlocks.add(Blocks.CHEST.defaultBlockState());
            availableWeightedBlocks.add(null);
        }
    }

    /**
     * Switches cycling to stairs only: hotbar blocks or palette entries whose block is a
     * StairBlock or a subclass, keeping palette weights. The fields are replaced with fresh lists
     * rather than cleared, the index returns to 0, and the timer restarts so the first stair stays
     * up for a full interval.
     */
    private void showStairs() {
        isShowingStairs = true;
        isShowingSlabs = false;

        // Resume cycling if it was paused
        if (blockPreview != null) {
            // Choosing a mode restarts cycling even if it was paused in the preview.
            blockPreview.resumeCycling();
        }

        // Filter to show only stairs
        List<BlockState> stairBlocks = new ArrayList<>();
        List<PaletteData.WeightedBlock> stairWeightedBlocks = new ArrayList<>();

        if (trowelData.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
            for (int i = 0; i < 9; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    Block block = blockItem.getBlock();
                    if (block instanceof StairBlock) {
                        stairBlocks.add(block.defaultBlockState());
                        stairWeightedBlocks.add(null);
                    }
                }
            }
        } else {
            PaletteData palette = trowelData.getActivePalette();
            if (palette != null) {
                for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
                    if (weightedBlock.getState().getBlock() instanceof StairBlock) {
                        stairBlocks.add(weightedBlock.getState());
                        stairWeightedBlocks.add(weightedBlock);
                    }
                }
            }
        }

        // Oak stairs stand in when nothing matches, so the stair mode still has a shape to
        // preview.
        if (stairBlocks.isEmpty()) {
            stairBlocks.add(Blocks.OAK_STAIRS.defaultBlockState());
            stairWeightedBlocks.add(null);
        }

        // Update the cycling list to show only stairs
        availableBlocks = stairBlocks;
        availableWeightedBlocks = stairWeightedBlocks;
        currentBlockIndex = 0;
        lastCycleTime = System.currentTimeMillis();

        // Update preview with first stair
        updatePreview();
    }

    /**
     * Same flow as showStairs, with SlabBlock as the filter and oak slab as the fallback; the two
     * flags are set the other way round.
     */
    private void showSlabs() {
        isShowingStairs = false;
        isShowingSlabs = true;

        // Resume cycling if it was paused
        if (blockPreview != null) {
            blockPreview.resumeCycling();
        }

        // Filter to show only slabs
        List<BlockState> slabBlocks = new ArrayList<>();
        List<PaletteData.WeightedBlock> slabWeightedBlocks = new ArrayList<>();

        if (trowelData.getBuildingMode() == TrowelData.BuildingMode.QUICK) {
            for (int i = 0; i < 9; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                    Block block = blockItem.getBlock();
                    if (block instanceof SlabBlock) {
                        slabBlocks.add(block.defaultBlockState());
                        slabWeightedBlocks.add(null);
                    }
                }
            }
        } else {
            PaletteData palette = trowelData.getActivePalette();
            if (palette != null) {
                for (PaletteData.WeightedBlock weightedBlock : palette.getBlocks()) {
                    if (weightedBlock.getState().getBlock() instanceof SlabBlock) {
                        slabBlocks.add(weightedBlock.getState());
                        slabWeightedBlocks.add(weightedBlock);
                    }
                }
            }
        }

        if (slabBlocks.isEmpty()) {
            slabBlocks.add(Blocks.OAK_SLAB.defaultBlockState());
            slabWeightedBlocks.add(null);
        }

        // Update the cycling list to show only slabs
        availableBlocks = slabBlocks;
        availableWeightedBlocks = slabWeightedBlocks;
        currentBlockIndex = 0;
        lastCycleTime = System.currentTimeMillis();

        // Update preview with first slab
        updatePreview();
    }

    /**
     * Ends stair or slab filtering: clears both flags and radio selections, resumes cycling and
     * restores the full block list.
     */
    private void resetToNormalCycling() {
        isShowingStairs = false;
        isShowingSlabs = false;

        // Resume cycling if it was paused
        if (blockPreview != null) {
            blockPreview.resumeCycling();
        }

        // Uncheck all stair and slab radio buttons
        stairGroup.select(null);
        slabGroup.select(null);

        // Rebuild the full block list
        updateAvailableBlocks();

        // Keep the index within the updated list
        if (!availableBlocks.isEmpty()) {
            // The old index may point past the rebuilt list, so it is wrapped rather than reset;
            // index 4 with a list of 3 becomes 4 % 3 = 1.
            currentBlockIndex = currentBlockIndex % availableBlocks.size();
        } else {
            currentBlockIndex = 0;
        }

        lastCycleTime = System.currentTimeMillis();
        updatePreview();
    }

    /**
     * Returns the block at currentBlockIndex, first setting the index back to 0 if it has run past
     * the end of the list. This side effect also keeps getCurrentWeightedBlock in range when it is
     * called afterwards.
     */
    private BlockState getCurrentPreviewBlock() {
        if (availableBlocks.isEmpty()) {
            return Blocks.CHEST.defaultBlockState();
        }

        // Ensure index is valid
        if (currentBlockIndex >= availableBlocks.size()) {
            currentBlockIndex = 0;
        }

        return availableBlocks.get(currentBlockIndex);
    }

    /**
     * Unlike getCurrentPreviewBlock, it never changes the index and returns null when out of
     * range, which is also what hotbar and fallback entries hold.
     */
    private PaletteData.WeightedBlock getCurrentWeightedBlock() {
        if (availableWeightedBlocks.isEmpty() || currentBlockIndex >= availableWeightedBlocks.size()) {
            return null;
        }
        return availableWeightedBlocks.get(currentBlockIndex);
    }

    /**
     * Pushes the current block, its weight entry, the rotation data and the player into the
     * preview; it does nothing before init has created the widget.
     */
    private void updatePreview() {
        if (blockPreview != null) {
            // The block is read before the weight, so an out-of-range index is reset first and
            // both values come from the same entry.
            blockPreview.setBlockState(getCurrentPreviewBlock());
            blockPreview.setWeightedBlock(getCurrentWeightedBlock());
            blockPreview.setRotationData(rotationData);
            blockPreview.setPlayer(player);
        }
    }

    /**
     * Serializes the full rotation state into a new tag and sends it with the SAVE_ROTATION action
     * and an integer argument of 0, so every save carries every setting, not just the one that
     * changed.
     */
    private void saveRotationData() {
        CompoundTag tag = new CompoundTag();
        rotationData.save(tag);

        // Send to server
        PacketSender.sendTrowelPacket(TrowelPacket.Action.SAVE_ROTATION, 0, tag);
    }

    /**
     * Restores defaults: no locked faces, AUTO for stairs and slabs, and stair link on. It then
     * mirrors them on the buttons, refreshes and saves once.
     */
    private void resetAllLocks() {
        // Clear all locks
        rotationData.clearLocks();
        rotationData.setStairMode(RotationLockData.StairMode.AUTO);
        rotationData.setSlabMode(RotationLockData.SlabMode.AUTO);
        rotationData.setStairLink(true);

        // Reset all button states
        for (StyledToggleButton btn : directionButtons.values()) {
            btn.setToggled(false);
        }

        // Update stair link button
        stairLinkButton.setToggled(true);

        // Reset radio buttons
        stairGroup.select(stairGroup.getFirst());
        // Auto is the first button added to each group in init, so selecting the first entry
        // matches the AUTO modes just stored.
        slabGroup.select(slabGroup.getFirst());

        updatePreview();
        saveRotationData();
    }

    /**
     * Replaces the title with the current copycat block's icon and name, centred in label
     * coordinates, which renderLabels uses relative to leftPos and topPos. Nothing is drawn unless
     * the preview exists and CreateCompat reports the block as a copycat.
     */
    private void renderCopycatInfoInTitle(GuiGraphics graphics) {
        if (blockPreview == null) return;

        BlockState currentBlock = getCurrentPreviewBlock();
        if (!CreateCompat.isCopycatBlock(currentBlock.getBlock())) return;

        // The first "copycat" in any letter case and the spaces after it are removed, so "Copycat
        // Step" becomes "Step".
        String copycatType = currentBlock.getBlock().getName().getString();
        // Handle both "Copycat Step" and "Step Copycat" formats
        if (copycatType.toLowerCase().contains("copycat")) {
            // Remove "copycat" from the string (case insensitive)
            copycatType = copycatType.replaceFirst("(?i)copycat\\s*", "");
        }

        // Position near the top
        int centerY = 7;

        // Create item stack for the copycat block
        ItemStack copycatItemStack = new ItemStack(currentBlock.getBlock());

        Component text = Component.literal(copycatType).withStyle(ChatFormatting.BLACK);
        int textWidth = this.font.width(text);
        // Line width is a 16-pixel item, a 4-pixel gap and the text; text 30 pixels wide gives 50,
        // so startX is (230 - 50) / 2 = 90.
        int totalWidth = 16 + 4 + textWidth;
        int startX = (imageWidth - totalWidth) / 2;

        // Draw background for the entire line
        int bgPadding = 4;
        int bgX = startX - bgPadding;
        int bgY = centerY - 2;
        int bgWidth = totalWidth + (bgPadding * 2);
        int bgHeight = 20;
        // The background extends 4 pixels past the line on each side and runs 20 pixels tall from
        // y 5; alpha 0x22 lets the panel colour show through.
        graphics.fill(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0x22000000); // Semi-transparent dark background

        // Draw a subtle border
        graphics.renderOutline(bgX, bgY, bgWidth, bgHeight, 0x44000000);

        // Draw the item with slight elevation
        graphics.pose().pushPose();
        // The item is drawn at depth 200, then the translucent glow square, then the item again at
        // depth 201 so it sits over the glow.
        graphics.pose().translate(0, 0, 200.0f);
        graphics.renderItem(copycatItemStack, startX, centerY);
        graphics.pose().popPose();

        // Light glow around the item
        int glowColor = 0x22FFFFFF;
        graphics.fill(startX - 1, centerY - 1, startX + 17, centerY + 17, glowColor);

        // Draw the item again above the glow
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 201.0f);
        graphics.renderItem(copycatItemStack, startX, centerY);
        graphics.pose().popPose();

        // Draw the text
        int textX = startX + 20;
        int textY = centerY + 4; // Adjusted for the background
        graphics.drawString(this.font, text, textX, textY, 0x000000, false);
    }

    /**
     * Same layout as the copycat line, used for blocks FramedBlocksCompat recognises; it strips
     * the first "framed" from the name instead.
     */
    private void renderFramedInfoInTitle(GuiGraphics graphics) {
        if (blockPreview == null) return;

        BlockState currentBlock = getCurrentPreviewBlock();
        if (!FramedBlocksCompat.isFramedBlock(currentBlock.getBlock())) return;

        String framedType = currentBlock.getBlock().getName().getString();
        // Handle the "framed" prefix/suffix
        if (framedType.toLowerCase().contains("framed")) {
            // Remove "framed" from the string (case insensitive)
            framedType = framedType.replaceFirst("(?i)framed\\s*", "");
        }

        // Position near the top
        int centerY = 7;

        // Create item stack for the framed block
        ItemStack framedItemStack = new ItemStack(currentBlock.getBlock());

        Component text = Component.literal(framedType).withStyle(ChatFormatting.BLACK);
        int textWidth = this.font.width(text);
        int totalWidth = 16 + 4 + textWidth;
        int startX = (imageWidth - totalWidth) / 2;

        // Draw background for the entire line
        int bgPadding = 4;
        int bgX = startX - bgPadding;
        int bgY = centerY - 2;
        int bgWidth = totalWidth + (bgPadding * 2);
        int bgHeight = 20;
        graphics.fill(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0x22000000); // Semi-transparent dark background

        // Draw a subtle border
        graphics.renderOutline(bgX, bgY, bgWidth, bgHeight, 0x44000000);

        // Draw the item
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 200.0f);
        graphics.renderItem(framedItemStack, startX, centerY);
        graphics.pose().popPose();

        // Light glow around the item
        int glowColor = 0x22FFFFFF;
        graphics.fill(startX - 1, centerY - 1, startX + 17, centerY + 17, glowColor);

        // Draw the item again above the glow
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 201.0f);
        graphics.renderItem(framedItemStack, startX, centerY);
        graphics.pose().popPose();

        // Draw the text
        int textX = startX + 20;
        int textY = centerY + 4; // Adjusted for the background
        graphics.drawString(this.font, text, textX, textY, 0x000000, false);
    }

    /**
     * Runs once per client tick while the screen is open. Cycling advances only when there are at
     * least two blocks and the preview is not paused, and only once 3000 ms have passed since the
     * last advance or list change; index 2 in a list of 3 wraps to 0.
     */
    @Override
    protected void containerTick() {
        super.containerTick();

        // Update block cycling (only if not paused)
        if (availableBlocks.size() > 1 && (blockPreview == null || !blockPreview.isCyclingPaused())) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCycleTime >= CYCLE_INTERVAL) {
                currentBlockIndex = (currentBlockIndex + 1) % availableBlocks.size();
                lastCycleTime = currentTime;
                updatePreview();
            }
        }

        // Update dynamic direction button positions if enabled and player has rotated
        if (rotationData.isDynamicRotation()) {
            // In dynamic mode the side buttons are rebuilt only when the cardinal facing changes,
            // not on every yaw change. A null lastPlayerFacing never matches, so it forces a
            // rebuild on the next tick.
            Direction currentFacing = getPlayerFacing(player.getYRot());

            // Only update if the player has actually changed direction
            if (currentFacing != lastPlayerFacing) {
                lastPlayerFacing = currentFacing;
                updateDirectionButtonPositions(player.getYRot());
            }
        }

        // Keep player reference updated in preview
        if (blockPreview != null) {
            // Sent again every tick so the preview always uses the live player and the current
            // rotation data object.
            blockPreview.setPlayer(player);
            blockPreview.setRotationData(rotationData);
        }
    }

    /**
     * Delegates to the full rebuild; buttons keep their screen positions, and only their labels,
     * toggle states and map keys change.
     */
    private void updateDirectionButtonPositions(float playerYaw) {
        // Rebuild the map so every button is keyed by its new direction, as a mode change does
        updateDirectionButtonsForModeChange();
    }

    /**
     * Clears directionButtons and re-keys the four side buttons by the directions
     * getDirectionForPosition now gives, restoring each toggle from the stored locks; UP and DOWN
     * are added back unchanged. Lock callbacks depend on this map, so it must be complete after
     * every call. Switching to dynamic while facing south with NORTH locked relabels the top
     * button "South" and lights the bottom one, now "North".
     */
    private void updateDirectionButtonsForModeChange() {
        // Clear all current direction buttons
        directionButtons.clear();

        // Get the new directions for each position
        Direction topDir = getDirectionForPosition("top");
        Direction bottomDir = getDirectionForPosition("bottom");
        Direction leftDir = getDirectionForPosition("left");
        Direction rightDir = getDirectionForPosition("right");

        // Update existing button labels and directions based on current mode
        updateButtonForDirection(topButton, topDir);
        updateButtonForDirection(bottomButton, bottomDir);
        updateButtonForDirection(leftButton, leftDir);
        updateButtonForDirection(rightButton, rightDir);

        // Up/Down buttons stay the same direction
        directionButtons.put(Direction.UP, upButton);
        directionButtons.put(Direction.DOWN, downButton);

        // Update the tracked facing if in dynamic mode
        if (rotationData.isDynamicRotation()) {
            // Syncing the facing here keeps containerTick from repeating the rebuild on its next
            // tick.
            lastPlayerFacing = getPlayerFacing(player.getYRot());
        }
    }

    private void updateButtonForDirection(StyledToggleButton button, Direction dir) {


        // The switch covers all six constants; only the four horizontal ones reach it from
        // updateDirectionButtonsForModeChange.
        String label = switch (dir) {
            case NORTH -> "North";
            case SOUTH -> "South";
            case EAST -> "East";
            case WEST -> "West";
            case UP -> "Up";
            case DOWN -> "Down";
        };

        // Update button properties
        button.setMessage(Component.literal(label));
        // The toggle state follows the lock on the button's new direction, not the state it showed
        // before.
        button.setToggled(rotationData.isDirectionLocked(dir));

        // Store the button by the new direction
        directionButtons.put(dir, button);
    }

    /**
     * Draws in absolute screen coordinates: a grey fill, a one-pixel bevel border, and two
     * separators inset 5 pixels from each side.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Main background
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, BG_COLOR);

        // Border
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + 1, BORDER_LIGHT);
        graphics.fill(leftPos, topPos, leftPos + 1, topPos + imageHeight, BORDER_LIGHT);
        graphics.fill(leftPos, topPos + imageHeight - 1, leftPos + imageWidth, topPos + imageHeight, BORDER_DARK);
        graphics.fill(leftPos + imageWidth - 1, topPos, leftPos + imageWidth, topPos + imageHeight, BORDER_DARK);

        int y = topPos;

        // Separator after title
        graphics.fill(leftPos + 5, y + TITLE_HEIGHT - 3, leftPos + imageWidth - 5, y + TITLE_HEIGHT - 2, SEPARATOR_COLOR);

        // Separator before controls
        int controlsSeparatorY = y + TITLE_HEIGHT + PREVIEW_HEIGHT + 3;
        // The title separator sits at topPos + 27 and this one at topPos + 198, matching the
        // controls layout computed in init.
        graphics.fill(leftPos + 5, controlsSeparatorY, leftPos + imageWidth - 5, controlsSeparatorY + 1, SEPARATOR_COLOR);
    }

    /**
     * Label coordinates are relative to the panel's top-left corner. The title gives way to
     * copycat info, or failing that to framed info, whenever the preview reports showing such a
     * block; copycat is checked first.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        int titleY = 10;

        boolean showingCopycat = blockPreview != null && blockPreview.isShowingCopycat();
        boolean showingFramed = blockPreview != null && blockPreview.isShowingFramed();

        // Show copycat/framed info instead of the title when relevant
        if (showingCopycat) {
            // Draw copycat block info instead of title
            renderCopycatInfoInTitle(graphics);
        } else if (showingFramed) {
            // Draw framed block info instead of title
            renderFramedInfoInTitle(graphics);
        } else {
            // Centered title
            Component titleText = this.title;
            int titleWidth = this.font.width(titleText);
            int titleX = (imageWidth - titleWidth) / 2;
            graphics.drawString(this.font, titleText, titleX, titleY, 0x2D2D2D, false);
        }

        // Control labels
        int controlsSeparatorY = TITLE_HEIGHT + PREVIEW_HEIGHT - 5;
        int controlsAreaStart = controlsSeparatorY + 6;
        int stairLabelY = controlsAreaStart + 3 + 8;
        int slabLabelY = stairLabelY + 20;

        graphics.drawString(this.font, Component.literal("Stairs:"), 10, stairLabelY, 0x404040, false);
        graphics.drawString(this.font, Component.literal("Slabs:"), 10, slabLabelY, 0x404040, false);

        // Labels for corner buttons
        Component resetText = Component.literal("Reset");
        // Placed at x 31, just right of the reset button, which spans 8 to 28.
        graphics.drawString(this.font, resetText, 31, titleY, 0x808080, false);

        Component dynText = Component.literal(rotationData.isDynamicRotation() ? "Dynamic" : "Static");
        int dynTextWidth = this.font.width(dynText);
        // Right-aligned to end 31 pixels from the right edge, left of the toggle at 202 to 222;
        // text 40 pixels wide starts at 230 - 40 - 31 = 159.
        graphics.drawString(this.font, dynText, imageWidth - dynTextWidth - 31, titleY, 0x808080, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the hovered tooltip layers over the widgets.
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * A click over the preview goes to it first and stops here if the preview consumes it;
     * otherwise it falls through to the other widgets. A left click elsewhere unfocuses the
     * preview. Because mouseDragged only forwards drags to a focused preview, that ends drag
     * rotation. Other mouse buttons clicked outside leave focus alone.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Let the preview handle clicks over it first
        if (blockPreview != null && blockPreview.isMouseOver(mouseX, mouseY)) {
            if (blockPreview.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        } else if (blockPreview != null && button == 0) {
            // Left clicked outside preview - unfocus it to stop rotation
            blockPreview.setFocused(false);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Handle widget dragging
        if (blockPreview != null && blockPreview.isFocused()) {
            if (blockPreview.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Only left-button releases are forwarded to the preview, and its return value is not checked,
     * so the base screen always sees the release too.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Stop any dragging
        if (blockPreview != null && button == 0) {
            blockPreview.mouseReleased(mouseX, mouseY, button);
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // In singleplayer this keeps the world running while the screen is open.
        return false; // Don't pause the game while open
    }

    /**
     * Builds a fixed help text once, from init; each segment carries its own style, and newlines
     * and separators are appended as plain text between them.
     */
    private Tooltip createHelpTooltip() {
        MutableComponent builder = Component.empty();

        builder.append(Component.literal("Rotation Controls").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        builder.append("\n\n");

        builder.append(Component.literal("3D Preview:").withStyle(ChatFormatting.YELLOW));
        builder.append("\n");
        builder.append(Component.literal("• Drag: Rotate").withStyle(ChatFormatting.GRAY));
        builder.append(" | ");
        builder.append(Component.literal("Right-Click: Reset").withStyle(ChatFormatting.GRAY));
        builder.append("\n");
        builder.append(Component.literal("• Scroll: Zoom").withStyle(ChatFormatting.GRAY));
        builder.append(" | ");
        builder.append(Component.literal("Middle: Pause").withStyle(ChatFormatting.GRAY));
        builder.append("\n");
        builder.append(Component.literal("• Hover: Show Palette").withStyle(ChatFormatting.DARK_AQUA));
        builder.append("\n\n");

        builder.append(Component.literal("Direction Locks:").withStyle(ChatFormatting.YELLOW));
        builder.append("\n");
        builder.append(Component.literal("Lock blocks to always place on selected face").withStyle(ChatFormatting.GRAY));
        builder.append("\n\n");

        builder.append(Component.literal("R Button:").withStyle(ChatFormatting.YELLOW));
        builder.append("\n");
        builder.append(Component.literal("Reset all settings & view").withStyle(ChatFormatting.GRAY));
        builder.append("\n\n");

        builder.append(Component.literal("D/S Button:").withStyle(ChatFormatting.YELLOW));
        builder.append("\n");
        builder.append(Component.literal("Dynamic: ").withStyle(ChatFormatting.GREEN));
        builder.append(Component.literal("Relative to view").withStyle(ChatFormatting.GRAY));
        builder.append("\n");
        builder.append(Component.literal("Static: ").withStyle(ChatFormatting.AQUA));
        builder.append(Component.literal("Fixed directions").withStyle(ChatFormatting.GRAY));
        builder.append("\n\n");

        builder.append(Component.literal("Stairs/Slabs:").withStyle(ChatFormatting.YELLOW));
        builder.append("\n");
        builder.append(Component.literal("Auto/Top/Bot placement modes").withStyle(ChatFormatting.GRAY));
        builder.append("\n");
        builder.append(Component.literal("Link: Connect adjacent stairs").withStyle(ChatFormatting.GRAY));

        return Tooltip.create(builder);
    }

}
