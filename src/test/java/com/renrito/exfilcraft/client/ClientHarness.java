package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.ClientHost;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Assertions;

/** The client tests' way in: the example host booted as a client, its local player, screen and connection. */
final class ClientHarness {
    /** A raid level the boot brings up. */
    static final ResourceKey<Level> RAID = ModDimensions.raidLevelKey("overworld");
    /** The End raid's level. */
    static final ResourceKey<Level> END = ModDimensions.raidLevelKey("end");

    private ClientHarness() {
    }

    /** The JVM's host, booted on the client dist. */
    static Host host() {
        return Host.shared(Dist.CLIENT);
    }

    static ClientHost client() {
        return host().client();
    }

    /** Logs a fresh player in as the local player (at their home plot, the one before logged out); no screen. */
    static LocalPlayer join(String name) {
        leave();
        host().login(name, false);
        return Minecraft.getInstance().player;
    }

    /** As {@link #join(String)}, then the server moves the player into the level of dim. */
    static LocalPlayer join(String name, ResourceKey<Level> dim) {
        join(name);
        return moveTo(dim);
    }

    /** The server moves the local player into the level of dim; the client follows. */
    static LocalPlayer moveTo(ResourceKey<Level> dim) {
        ServerLevel level = host().server().getLevel(dim);
        if (level == null) {
            throw new AssertionError("no server level " + dim.identifier());
        }
        ServerPlayer player = client().serverPlayer();
        player.teleportTo(level, 0.5, 64, 0.5, Set.of(), 0F, 0F, false);
        client().sync();
        return Minecraft.getInstance().player;
    }

    /** Ticks the host until the raid the local player stands in has its window open (a first arrival warms it up). */
    static void untilRaidOpen() {
        ServerLevel level = client().serverPlayer().level();
        Ticking.until(() -> RaidData.get(level).active());
    }

    /** Ticks as Ticking.until does, taking the hostiles near the player away meanwhile: a hit knocks them off their spot. */
    static void untilHostilesKeptOff(ServerPlayer p, BooleanSupplier done) {
        Ticking.until(() -> {
            if (done.getAsBoolean()) return true;
            p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32), m -> m instanceof Enemy)
                    .forEach(Entity::discard);
            return false;
        });
    }

    /**
     * The player at home with the plot's trader taken off: it strolls about beside the spawn, and where it walks into
     * the crosshair the use key talks to it (its shop opens) instead of reaching the block.
     */
    static ServerPlayer withoutTrader(ServerPlayer p) {
        p.level().getEntitiesOfClass(PlotVillagerEntity.class, p.getBoundingBox().inflate(16),
                HomeDimensionManager::isTrader).forEach(Entity::discard);
        return p;
    }

    /** The user quits the client (the local player logs out), so the next test starts a client of its own player. */
    static void leave() {
        client().quit();
    }

    /** The server sends the local player the payload; the connection hands it to the client handler. */
    static void receive(CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(client().serverPlayer(), payload);
        client().sync();
    }

    /** A client mod-bus event as the boot posted it. */
    static <E extends Event> E posted(Class<E> type) {
        return client().posted(type);
    }

    static Screen screen() {
        return Minecraft.getInstance().screen();
    }

    /** What the client sent to the server since the local player logged in. */
    static List<CustomPacketPayload> sent() {
        return client().sent();
    }

    static <T extends CustomPacketPayload> List<T> sent(Class<T> type) {
        return sent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The screen's button whose label contains text (label as shown, translation key otherwise). */
    static AbstractButton button(Screen screen, String text) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton b && label(b).contains(text)) {
                return b;
            }
        }
        throw new AssertionError("no button '" + text + "' among " + labels(screen));
    }

    /** The user clicks the open screen's button whose label contains text (a disabled one takes no click). */
    static boolean click(Screen screen, String text) {
        if (screen != screen()) {
            throw new AssertionError(screen + " is not the open screen");
        }
        return host().run("!click " + text) == 1;
    }

    /** A left click at a point of the screen (a map spot, a grid cell), pressed and released. */
    static boolean click(Screen screen, double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0, 0);
        boolean hit = screen.mouseClicked(event, false);
        screen.mouseReleased(event);
        return hit;
    }

    /** The user presses the key mapping named name (then the client ticks, when no screen took the key). */
    static void press(String name) {
        host().run("!key " + name);
    }

    static List<String> labels(Screen screen) {
        List<String> out = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton b) {
                out.add(label(b));
            }
        }
        return out;
    }

    static String label(AbstractButton b) {
        var c = b.getMessage();
        return c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                ? t.getKey() : c.getString();
    }

    /** Logs a fresh operator in as the local player (at their home plot), so /give and /tp are theirs to type. */
    static ServerPlayer operator(String name) {
        leave();
        host().login(name, true);
        return client().serverPlayer();
    }

    /** A fresh operator on ground no other test uses (typed /tp to x, z in the overworld), the hostiles about taken away. */
    static ServerPlayer operatorAt(String name, int x, int z) {
        operator(name);
        moveTo(Level.OVERWORLD);
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", x, z));
        ServerPlayer p = client().serverPlayer();
        p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32), m -> m instanceof Enemy)
                .forEach(Entity::discard);
        return p;
    }

    /** The one mob of the type the typed spawn put within r blocks of the player. */
    static <T extends Entity> T spawned(ServerPlayer p, String id, int r, Class<T> type) {
        Assertions.assertEquals(1, host().run("/exfilcraft spawn " + id + " 1 " + r));
        List<T> there = p.level().getEntitiesOfClass(type, p.getBoundingBox().inflate(r + 2));
        Assertions.assertEquals(1, there.size(), id + " spawned");
        return there.getFirst();
    }

    /** Ticks until done holds (checked after every tick), at most max ticks. */
    static boolean watch(int max, BooleanSupplier done) {
        for (int i = 0; i < max; i++) {
            host().tick();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** An operator in the End raid, typed into the game mode, standing on the island at (x, z); the raid's dragon. */
    static EnderDragon enterTheEnd(String name, String mode, int x, int z) {
        operator(name);
        host().run("/gamemode " + mode);
        moveTo(END);
        untilRaidOpen();
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 64 %d.5", x, z));
        Ticking.until(() -> dragon() != null);
        Assertions.assertNotNull(dragon(), "the raid's dragon");
        return dragon();
    }

    /** The End raid's living dragon, if any. */
    static EnderDragon dragon() {
        return host().server().getLevel(END).getEntitiesOfClass(EnderDragon.class,
                new AABB(-512, -64, -512, 512, 320, 512), Entity::isAlive).stream().findFirst().orElse(null);
    }

    static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /** The user presses the key; the client tick that follows acts on it. */
    static void key(String name) {
        Assertions.assertEquals(1, host().run("!key " + name));
        host().tick();
    }

    /** The user holds the forward key for the ticks, and the game runs them. */
    static void walk(int ticks) {
        host().run("!key key.forward " + ticks);
        for (int i = 0; i <= ticks; i++) host().tick();
    }

    /** The player is moved by a typed /tp onto the middle of block at, looking at the point. */
    static void standLookingAt(BlockPos at, Vec3 point) {
        double x = at.getX() + 0.5, y = at.getY(), z = at.getZ() + 0.5;
        double dx = point.x - x, dy = point.y - (y + Minecraft.getInstance().player.getEyeHeight()), dz = point.z - z;
        double yaw = Math.toDegrees(Math.atan2(-dx, dz)), pitch = -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        Assertions.assertEquals(1, host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f %.3f %.3f",
                x, y, z, yaw, pitch)));
    }

    /** The player, given the item by /give, takes it into the hand with its hotbar key. */
    static void hold(ServerPlayer p, Item item) {
        host().run("/give @s " + id(item));
        select(p, item);
    }

    /** The hotbar key of the first hotbar slot holding the item (whatever its components). */
    static void select(ServerPlayer p, Item item) {
        int slot = 0;
        while (slot < 8 && !p.getInventory().getItem(slot).is(item)) slot++;
        key("key.hotbar." + (slot + 1));
        Assertions.assertTrue(p.getMainHandItem().is(item), "holding " + item);
    }

    /** The player, given the block's item by /give, sets it down on the floor two blocks south of where they stand. */
    static BlockPos setDownAhead(ServerPlayer p, Item blockItem) {
        host().run("/give @s " + id(blockItem));
        return setDownHeld(p, blockItem);
    }

    /** The player takes the block's item from the hotbar and sets it down on the floor two blocks south of them. */
    static BlockPos setDownHeld(ServerPlayer p, Item blockItem) {
        BlockPos stand = p.blockPosition(), floor = stand.south(2).below();
        select(p, blockItem);
        standLookingAt(stand, Vec3.atCenterOf(floor).add(0, 0.5, 0));
        key("key.use");
        Assertions.assertTrue(p.level().getBlockState(floor.above()).is(((BlockItem) blockItem).getBlock()), "set down");
        standLookingAt(stand, Vec3.atCenterOf(floor.above()));
        return floor.above();
    }
}
