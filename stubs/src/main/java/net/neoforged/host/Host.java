// Stand-in for the game and NeoForge's launcher: starts the mod, runs one level and one player, and plays the player from text actions.
package net.neoforged.host;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The host: loads the mod found on the class path (the class annotated {@link Mod}), starts a
 * server with one level (a stone floor at y 63) and one player, then takes the player's actions
 * one per line and prints what the game would show: chat and action-bar messages, changed
 * blocks, the open screen. Client and server share the level, the player and the open menu.
 * One host per JVM: {@link #get()} starts it on first use.
 */
public final class Host {
    private static Host instance;
    private static final List<String> CLIENT_ACTIONS = List.of("look", "key", "hover", "click", "drag", "scroll", "type",
            "chat", "held", "tooltip", "screen", "config", "bind", "frame");

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final ModLoader loader;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final List<String> out = new ArrayList<>();
    private Screen lastScreen;
    private String lastClipboard = "";
    private double mouseX;
    private double mouseY;
    /** When the last action ended (System.nanoTime), for pacing the player's input. */
    private long lastActionEnd;

    /**
     * Game folder from the system property host.gameDir (default "run"); extra mods reported as
     * loaded from host.mods (comma-separated ids),
     * each started after the mod where the stand-ins hold a @Mod class for it.
     */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host(Path.of(System.getProperty("host.gameDir", "run")));
        }
        return instance;
    }

    private Host(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        List<String> otherMods = new ArrayList<>();
        for (String id : System.getProperty("host.mods", "").split(",")) {
            if (!id.isBlank()) otherMods.add(id.trim());
        }
        otherMods.forEach(ModList.get()::add);
        Bootstrap.bootStrap();
        loader = ModLoader.load(findModClass());
        ModLoader.loadOthers(Host.class, otherMods);

        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        player = new ServerPlayer(server, level, "Player");
        server.getPlayerList().placeNewPlayer(player);
        minecraft.player = player;
        NetworkRegistry.setServerPlayer(() -> player);
        ServerPlayer.menuOpener = this::openMenuScreen;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        reset();
    }

    /** The class annotated @Mod in the class-path root that holds META-INF/neoforge.mods.toml. */
    private static Class<?> findModClass() {
        try {
            URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
                    if (type.isAnnotationPresent(Mod.class)) return type;
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot find the mod class", e);
        }
        throw new IllegalStateException("No @Mod class found");
    }

    /**
     * The client side of openMenu: builds the menu from its type and the opening data, as a client
     * would, and shows the screen registered for that type. In one JVM that menu is the one both
     * sides use.
     */
    private void openMenuScreen(ServerPlayer serverPlayer, net.minecraft.world.MenuProvider provider,
                                AbstractContainerMenu serverMenu,
                                java.util.function.Consumer<RegistryFriendlyByteBuf> extraData) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        Level.runOn(true, () -> {
            AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId, serverPlayer.getInventory(), buf);
            serverPlayer.containerMenu = menu;
            Screen screen = MenuScreens.create(serverMenu.getType(), menu, serverPlayer.getInventory(), provider.getDisplayName());
            minecraft.gui.setScreen(screen);
        });
    }

    /**
     * Back to the state after start: empty inventory and hand, no open screen or menu, the player
     * at the spawn point looking north, no pressed keys, only the stone floor. For tests sharing
     * the one host.
     */
    public void reset() {
        Level.runOn(true, () -> minecraft.gui.setScreen(null));
        minecraft.hitResult = null;
        player.closeContainer();
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        player.getAbilities().instabuild = false;
        player.getAbilities().mayBuild = true;
        player.setPos(0.5, 64, 0.5);
        player.setYRot(180);
        player.setXRot(0);
        for (BlockPos p : new ArrayList<>(level.blocksSet())) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        InputConstants.releaseAll();
        level.getWorldBorder().setSize(59999968.0);
        level.setSpawnProtection(new BlockPos(0, 64, 0), 0);
        server.runAllTasks();
        player.messages.clear();
        level.changed.clear();
        lastScreen = null;
        minecraft.keyboardHandler.setClipboard("");
        lastClipboard = "";
    }

    /** What the mod registered, as printed at start. */
    public List<String> describeStart() {
        List<String> lines = new ArrayList<>();
        String modId = loader.getContainer().getModId();
        lines.add("Loaded mod " + modId);
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            if (id.getNamespace().equals(modId)) lines.add("item " + id);
        }
        for (Identifier id : BuiltInRegistries.MENU.keySet()) {
            if (id.getNamespace().equals(modId)) lines.add("menu " + id);
        }
        for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
            List<ItemStack> contents = new ArrayList<>(tab.getDisplayItems());
            contents.addAll(loader.buildCreativeTabContents(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
            if (!contents.isEmpty()) lines.add("tab " + id + ": " + String.join(", ", contents.stream().map(Host::itemId).toList()));
        }
        for (Identifier id : NetworkRegistry.payloadTypes()) {
            lines.add("payload " + id);
        }
        return lines;
    }

    public static void main(String[] args) throws IOException {
        Host host = get();
        host.describeStart().forEach(System.out::println);
        System.out.println("Ready. One action per line; 'quit' ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            if (line.trim().equals("quit")) break;
            host.run(line).forEach(System.out::println);
        }
        host.server.stopServer();
    }

    /**
     * Runs one action and returns what the game shows in response. The player's input, the screens
     * and what is drawn run as the client's code, the rest as the server's.
     */
    public List<String> run(String line) {
        out.clear();
        String[] a = line.trim().split("\\s+");
        Level.runOn(CLIENT_ACTIONS.contains(a[0]), () -> {
            try {
                act(a, line.trim());
            } catch (RuntimeException | CommandSyntaxException e) {
                out.add("error: " + e.getMessage());
            }
        });
        server.runAllTasks();
        report();
        lastActionEnd = System.nanoTime();
        return new ArrayList<>(out);
    }

    private void act(String[] a, String line) throws CommandSyntaxException {
        if (List.of("key", "hover", "click", "drag", "scroll", "type").contains(a[0])) pace();
        switch (a[0]) {
            case "give" -> give(line.substring(4).trim());
            case "select" -> player.getInventory().setSelectedSlot(Integer.parseInt(a[1]));
            // Here "creative" only turns instabuild on and "survival" only turns it off, unlike
            // the game's /gamemode, which also sets the flying and invulnerability abilities.
            case "gamemode" -> player.getAbilities().instabuild = switch (a[1]) {
                case "creative" -> true;
                case "survival" -> false;
                default -> throw new IllegalArgumentException("unknown game mode " + a[1]);
            };
            case "setblock" -> level.setBlock(pos(a, 1), parseState(line.split("\\s+", 5)[4]), Block.UPDATE_ALL);
            case "use" -> use(pos(a, 1), Direction.valueOf(a[4].toUpperCase()));
            case "look" -> look(new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "key" -> key(Integer.parseInt(a[1]), a.length > 2 ? a[2] : "tap");
            case "hover" -> setMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
            case "drag" -> drag(a);
            case "scroll" -> scroll(Double.parseDouble(a[1]));
            case "type" -> line.substring(5).codePoints().forEach(cp -> screen().charTyped(new CharacterEvent(cp)));
            case "chat" -> chat(line.substring(4).trim());
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "blocks" -> blocks(pos(a, 1), pos(a, 4));
            case "held" -> describeStack(player.getMainHandItem());
            case "inv" -> inventory();
            case "screen" -> describeScreen();
            case "tooltip" -> tooltip(a.length > 1 && !a[1].equals("advanced") ? player.getInventory().getItem(Integer.parseInt(a[1]))
                    : player.getMainHandItem(), line.endsWith(" advanced"));
            case "worldborder" -> level.getWorldBorder().setSize(Double.parseDouble(a[1]));
            case "spawnprotection" -> level.setSpawnProtection(new BlockPos(0, 64, 0), Integer.parseInt(a[1]));
            case "config" -> openConfig(a[1]);
            case "bind" -> bind(a[1], Integer.parseInt(a[2]));
            case "smith" -> smith(a);
            case "frame" -> frame();
            default -> out.add("unknown action: " + a[0]);
        }
    }

    /** A player's inputs come at least 60 ms after the previous action, as a hand gives them. */
    private void pace() {
        long wait = 60 - (System.nanoTime() - lastActionEnd) / 1_000_000;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /**
     * give id[component=value,...] [count] [slot], as the game's /give takes them: custom_data={...},
     * container=[{slot:0,item:{id:"...",count:n}},...], enchantments={"minecraft:unbreaking":3}.
     */
    private void give(String args) throws CommandSyntaxException {
        String spec = args;
        String rest = "";
        int close = args.lastIndexOf(']');
        int space = args.indexOf(' ', close < 0 ? 0 : close);
        if (space >= 0) {
            spec = args.substring(0, space);
            rest = args.substring(space + 1).trim();
        }
        String id = spec.contains("[") ? spec.substring(0, spec.indexOf('[')) : spec;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        String[] r = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        ItemStack stack = new ItemStack(item, r.length > 0 ? Integer.parseInt(r[0]) : 1);
        // The components as one compound: each name= that opens the list or follows a comma becomes a key.
        CompoundTag components = TagParser.parseCompoundFully(!spec.contains("[") ? "{}"
                : "{" + spec.substring(spec.indexOf('[') + 1, spec.length() - 1).replaceAll("(^|,)\\s*([a-z_]+)=", "$1$2:") + "}");
        components.getCompound("custom_data").ifPresent(tag -> stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)));
        if (components.contains("container")) {
            net.minecraft.nbt.ListTag slots = components.getListOrEmpty("container");
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < slots.size(); i++) {
                CompoundTag slot = slots.getCompound(i).orElseThrow();
                CompoundTag entry = slot.getCompound("item").orElseThrow();
                int index = slot.getInt("slot").orElse(i);
                while (items.size() <= index) items.add(ItemStack.EMPTY);
                items.set(index, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.getString("id").orElseThrow())),
                        entry.getInt("count").orElse(1)));
            }
            stack.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents.fromItems(items));
        }
        components.getCompound("enchantments").ifPresent(levels -> {
            ItemEnchantments enchantments = ItemEnchantments.EMPTY;
            for (String name : levels.keySet()) {
                enchantments = enchantments.withLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(name))), levels.getInt(name).orElseThrow());
            }
            stack.set(DataComponents.ENCHANTMENTS, enchantments);
        });
        if (r.length > 1) {
            player.getInventory().setItem(Integer.parseInt(r[1]), stack);
        } else {
            player.getInventory().add(stack);
        }
    }

    private static BlockState parseState(String text) {
        String id = text.contains("[") ? text.substring(0, text.indexOf('[')) : text;
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        if (block == null) throw new IllegalArgumentException("no block " + id);
        BlockState state = block.defaultBlockState();
        if (text.contains("[")) {
            for (String pair : text.substring(text.indexOf('[') + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                state = withValue(state, kv[0].trim(), kv[1].trim());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, String name, String value) {
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(name)) {
                @SuppressWarnings("unchecked")
                Property<T> typed = (Property<T>) property;
                return state.setValue(typed, typed.getValue(value)
                        .orElseThrow(() -> new IllegalArgumentException("bad value " + value + " for " + name)));
            }
        }
        throw new IllegalArgumentException(state.getBlock() + " has no property " + name);
    }

    /**
     * Right-click on the face of a block with the held item (the centre of that face): the client
     * runs the use first, then the server, whose result is shown.
     */
    private void use(BlockPos pos, Direction face) {
        Vec3 hit = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        BlockHitResult hitResult = new BlockHitResult(hit, face, pos, false);
        Level.runOn(true, () -> useOn(hitResult));
        out.add("use: " + useOn(hitResult));
    }

    /** The block gets the click first (e.g. a device taking the held item); PASS lets the item act. */
    private net.minecraft.world.InteractionResult useOn(BlockHitResult hitResult) {
        ItemStack held = player.getMainHandItem();
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        var result = state.getBlock().useItemOn(held, state, level, pos, player, InteractionHand.MAIN_HAND, hitResult);
        if (result == net.minecraft.world.InteractionResult.PASS) {
            result = held.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hitResult));
        }
        return result;
    }

    /** Turns the player to look at a point; the block hit becomes the client's hit result. */
    private void look(Vec3 target) {
        Vec3 eye = player.getEyePosition();
        Vec3 d = new Vec3(target.x - eye.x, target.y - eye.y, target.z - eye.z);
        player.setYRot((float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0));
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        Vec3 look = player.getLookAngle();
        Vec3 end = new Vec3(eye.x + look.x * 20, eye.y + look.y * 20, eye.z + look.z * 20);
        minecraft.hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
    }

    /** press: key down; release: key up; tap (default): both. An open screen gets the press. */
    private void key(int code, String how) {
        if (!how.equals("release")) {
            // The game keeps ticking between inputs, so key handlers see the key up before the press.
            clientTick();
            InputConstants.setKeyDown(code, true);
            if (screen() != null) screen().keyPressed(new KeyEvent(code));
            NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 1));
            clientTick();
        }
        if (!how.equals("press")) {
            InputConstants.setKeyDown(code, false);
            NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0));
            clientTick();
        }
    }

    private void setMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        minecraft.mouseHandler.setPosition(x * 2, y * 2);
        if (screen() != null) screen().extractRenderState(new GuiGraphicsExtractor(), (int) x, (int) y, 0);
    }

    private void click(double x, double y, int button) {
        setMouse(x, y);
        if (screen() == null) throw new IllegalStateException("no screen open");
        if (!pressed(x, y, button)) screen().mouseClicked(new MouseButtonEvent(x, y, button), false);
        if (screen() != null && !released(x, y, button)) screen().mouseReleased(new MouseButtonEvent(x, y, button));
    }

    /** Posts the press to listeners over screens (other mods' overlays); true if one took it. */
    private boolean pressed(double x, double y, int button) {
        return NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen(), x, y, button)).isCanceled();
    }

    private boolean released(double x, double y, int button) {
        return NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen(), x, y, button)).isCanceled();
    }

    /** drag x1 y1 x2 y2 [button]: press at the first point, move to the second, release there. */
    private void drag(String[] a) {
        double x1 = Double.parseDouble(a[1]), y1 = Double.parseDouble(a[2]);
        double x2 = Double.parseDouble(a[3]), y2 = Double.parseDouble(a[4]);
        int button = a.length > 5 ? Integer.parseInt(a[5]) : 1;
        setMouse(x1, y1);
        boolean taken = pressed(x1, y1, button);
        if (!taken) screen().mouseClicked(new MouseButtonEvent(x1, y1, button), false);
        setMouse(x2, y2);
        if (!taken) screen().mouseDragged(new MouseButtonEvent(x2, y2, button), x2 - x1, y2 - y1);
        if (!released(x2, y2, button)) screen().mouseReleased(new MouseButtonEvent(x2, y2, button));
    }

    /** Over a screen: scrolls it at the pointer; in game: the hotbar, unless a listener cancels. */
    private void scroll(double dy) {
        if (screen() != null) {
            screen().mouseScrolled(mouseX, mouseY, 0, dy);
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(dy)).isCanceled()) {
            int slot = Math.floorMod(player.getInventory().getSelectedSlot() - (int) Math.signum(dy), 9);
            player.getInventory().setSelectedSlot(slot);
            out.add("hotbar slot " + slot);
        }
    }

    private void chat(String text) throws CommandSyntaxException {
        // Plain text is only echoed here, and a slash command goes only to the client command
        // dispatcher, unlike the game, which sends chat to the server and hands on to the server
        // any command that no client command matches.
        if (!text.startsWith("/")) {
            out.add("<Player> " + text);
            return;
        }
        clientCommands.execute(text.substring(1), new CommandSourceStack());
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.tickTime();
            // Each tick here posts only the Post phase of the player and client tick events,
            // unlike the game, which also posts a Pre event before each tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            server.runAllTasks();
            clientTick();
        }
    }

    private void clientTick() {
        Level.runOn(true, () -> {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            if (screen() != null) screen().tick();
        });
    }

    private void blocks(BlockPos from, BlockPos to) {
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir()) out.add(x + " " + y + " " + z + " " + state);
                }
            }
        }
    }

    private void inventory() {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) out.add("slot " + i + ": " + itemId(stack) + " x" + stack.getCount());
        }
        out.add("selected slot " + player.getInventory().getSelectedSlot());
    }

    private void describeStack(ItemStack stack) {
        if (stack.isEmpty()) {
            out.add("empty hand");
            return;
        }
        out.add(itemId(stack) + " x" + stack.getCount() + " \"" + stack.getHoverName().getString() + "\"");
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) out.add("custom_data " + data.copyTag());
        if (stack.getItem().isBarVisible(stack)) out.add("durability bar " + stack.getItem().getBarWidth(stack) + "/13");
        tooltip(stack);
    }

    private void tooltip(ItemStack stack) {
        tooltip(stack, false);
    }

    /** The tooltip lines; advanced as with F3+H. */
    private void tooltip(ItemStack stack, boolean advanced) {
        // The lines here are only the hover name, the item's own hover text and whatever the
        // tooltip event adds. This is unlike the game's stack tooltip, which also adds lines from
        // the stack's components, such as enchantments, and, when advanced, the item id.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, advanced ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        lines.forEach(c -> out.add("  " + c.getString()));
    }

    /** The config screen the mod registered for the mod list's "Config" button. */
    private void openConfig(String modId) {
        if (!modId.equals(loader.getContainer().getModId())) throw new IllegalArgumentException("no mod " + modId);
        IConfigScreenFactory factory = loader.getContainer().getExtensionPoint(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException(modId + " has no config screen"));
        minecraft.gui.setScreen(factory.createScreen(loader.getContainer(), null));
    }

    /**
     * smith template base addition: opens a smithing table and moves the stacks in those inventory
     * slots ("-" for none) into its template, base and addition slots. smith take: takes the result
     * into the inventory. Both then show the result slot.
     */
    private void smith(String[] a) {
        if (a.length == 4) {
            player.closeContainer();
            player.containerMenu = new SmithingMenu(1, player.getInventory());
            for (int i = 0; i < 3; i++) {
                if (a[i + 1].equals("-")) continue;
                int slot = Integer.parseInt(a[i + 1]);
                ItemStack stack = player.getInventory().getItem(slot);
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                player.containerMenu.getSlot(i).set(stack);
            }
        }
        if (!(player.containerMenu instanceof SmithingMenu menu)) throw new IllegalStateException("no smithing table open");
        if (a.length == 2 && a[1].equals("take")) {
            ItemStack taken = menu.getSlot(3).safeTake(1, 1, player);
            if (!taken.isEmpty()) player.getInventory().add(taken);
        }
        ItemStack result = menu.getSlot(3).getItem();
        if (result.isEmpty()) {
            out.add("smithing result: none");
        } else {
            out.add("smithing result:");
            describeStack(result);
        }
    }

    /**
     * Renders one frame of the level: the pointed block's outline, the level render state (the
     * data mods attached to it is listed) and the custom geometry submitted (lines counted; nothing
     * is drawn).
     */
    private void frame() {
        if (minecraft.hitResult instanceof BlockHitResult && minecraft.hitResult.getType() == HitResult.Type.BLOCK) {
            boolean hidden = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent()).isCanceled();
            out.add("block outline " + (hidden ? "hidden" : "shown"));
        }
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = player.getEyePosition();
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(state));
        state.renderData().forEach((key, value) -> {
            out.add("render data " + key + ":");
            for (Object element : value instanceof List<?> list ? list : List.of(value)) out.add("  " + element);
        });
        int[] vertices = {0};
        VertexConsumer consumer = new VertexConsumer() {
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                vertices[0]++;
                return this;
            }

            public VertexConsumer setColor(int argb) {
                return this;
            }

            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                return this;
            }
        };
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new SubmitNodeCollector() {
            // Submitted items are dropped here and nothing is drawn; only custom geometry reaches
            // the vertex-counting consumer.
            public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outlineColor,
                                   int[] tints, ItemQuads quads, ItemStackRenderState.FoilType foilType) {
            }

            public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
                renderer.render(poseStack.last(), consumer);
            }
        }, new PoseStack()));
        out.add("drew " + vertices[0] / 2 + " lines");
    }

    private void describeScreen() {
        Screen screen = screen();
        if (screen == null) {
            out.add("no screen");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, (int) mouseX, (int) mouseY));
        out.add("screen " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height);
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w) {
                if (!w.visible) continue;
                Class<?> kind = w.getClass().isAnonymousClass() ? w.getClass().getSuperclass() : w.getClass();
                out.add(String.format("  %s at %d,%d size %dx%d \"%s\"%s", kind.getSimpleName(), w.getX(), w.getY(),
                        w.getWidth(), w.getHeight(), w.getMessage().getString(), w.active ? "" : " (inactive)"));
            } else {
                out.add("  " + child.getClass().getSimpleName());
            }
        }
        if (screen instanceof AbstractContainerScreen<?> container) describeSlots(container);
        for (GuiGraphicsExtractor.DrawnText text : graphics.texts()) {
            out.add(String.format("  text at %d,%d \"%s\"", text.x(), text.y(), text.text()));
        }
        if (graphics.tooltip() != null) out.add("  tooltip \"" + graphics.tooltip().getString() + "\"");
    }

    /** The menu's slots on screen, one line per row: index@x,y (the slot's top-left corner) and its item. */
    private void describeSlots(AbstractContainerScreen<?> screen) {
        java.util.Map<Integer, List<String>> rows = new java.util.TreeMap<>();
        for (net.minecraft.world.inventory.Slot slot : screen.getMenu().slots) {
            if (slot.y < 0) continue;
            ItemStack item = slot.getItem();
            rows.computeIfAbsent(screen.getGuiTop() + slot.y, y -> new ArrayList<>()).add(slot.index + "@"
                    + (screen.getGuiLeft() + slot.x) + (item.isEmpty() ? "" : " " + itemId(item) + " x" + item.getCount()));
        }
        rows.forEach((y, slots) -> out.add("  slots y=" + y + ": " + String.join(", ", slots)));
        ItemStack carried = screen.getMenu().getCarried();
        if (!carried.isEmpty()) out.add("  carried " + itemId(carried) + " x" + carried.getCount());
    }

    private Screen screen() {
        return minecraft.gui.screen();
    }

    /** Prints what the action showed: messages, changed blocks, a screen that opened or closed. */
    private void report() {
        for (Player.Message m : player.messages) {
            out.add((m.actionBar() ? "[action bar] " : "[chat] ") + m.text().getString());
        }
        player.messages.clear();
        for (BlockPos p : level.changed) {
            out.add("[block] " + p.getX() + " " + p.getY() + " " + p.getZ() + " " + level.getBlockState(p));
        }
        level.changed.clear();
        if (screen() != lastScreen) {
            out.add(screen() == null ? "[screen closed]" : "[screen] " + screen().getClass().getSimpleName());
            lastScreen = screen();
        }
        if (!minecraft.keyboardHandler.getClipboard().equals(lastClipboard)) {
            lastClipboard = minecraft.keyboardHandler.getClipboard();
            out.add("[clipboard] " + lastClipboard);
        }
    }

    /** The controls screen: binds a registered key mapping (by name) to a key code, -1 unbinds. */
    private void bind(String name, int code) {
        loader.getKeyMappings().stream().filter(k -> k.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping " + name))
                .setKey(InputConstants.Type.KEYBOARD.getOrCreate(code));
    }

    private static String itemId(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
