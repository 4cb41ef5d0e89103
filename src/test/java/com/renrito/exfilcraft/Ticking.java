package com.renrito.exfilcraft;

import com.renrito.exfilcraft.example.Host;

import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.gamerules.GameRules;

/** Waits for the host's off-thread work (warmup plans, reset I/O, queued world work) by ticking it. */
public final class Ticking {
    private Ticking() {
    }

    /** Ticks the shared host until {@code done} holds, bounded by the wall clock (30 s on a busy machine), not a tick count. */
    public static void until(BooleanSupplier done) {
        Host host = Host.shared();
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.tick();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the steps with every block that ticks randomly ticking each tick (the rule's top speed), then puts the rule back. */
    public static void withFastRandomTicks(Runnable steps) {
        GameRules rules = Host.shared().server().getGameRules();
        int speed = rules.get(GameRules.RANDOM_TICK_SPEED);
        rules.set(GameRules.RANDOM_TICK_SPEED, 4096);
        try {
            steps.run();
        } finally {
            rules.set(GameRules.RANDOM_TICK_SPEED, speed);
        }
    }

    /** Ticks until the host has respawned the dead player (a second after the death); the new player entity. */
    public static ServerPlayer respawned(ServerPlayer dead) {
        PlayerList players = Host.shared().server().getPlayerList();
        until(() -> players.getPlayer(dead.getUUID()) != dead);
        ServerPlayer back = players.getPlayer(dead.getUUID());
        if (back == null || back == dead) throw new AssertionError(dead.getScoreboardName() + " was not respawned");
        return back;
    }
}
