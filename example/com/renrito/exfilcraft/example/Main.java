package com.renrito.exfilcraft.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.neoforged.api.distmarker.Dist;

/**
 * The example host: boots the mod, logs in the players named by the arguments (default one, "Player"; the first
 * is an operator), runs the server at 20 ticks a second and reads typed lines from standard input as commands
 * ("/exfilcraft stats", or "@Name /exfilcraft stats" for another player); "!logout Name" and "!login Name" log a
 * player out and back in. End of input stops the server.
 * With "--client" first, the mod boots as a physical client beside its integrated server: the first player is
 * the local player, and "!key name" (use, attack, drop, the hotbar), "!click label", "!close", "!slot", "!shift",
 * "!right", "!hover", "!at", "!chat text" and "!type text" are their key presses, clicks, chat and typing.
 */
public final class Main {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    // Marks the end of standard input in the line queue.
    private static final String END = new String("end of input");

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        boolean client = args.length > 0 && args[0].equals("--client");
        List<String> rest = List.of(args).subList(client ? 1 : 0, args.length);
        List<String> names = rest.isEmpty() ? List.of("Player") : rest;
        Host host = new Host(client ? Dist.CLIENT : Dist.DEDICATED_SERVER, System.out::println).boot();
        for (int i = 0; i < names.size(); i++) {
            host.login(names.get(i), i == 0);
        }
        System.out.println(ready(names, client));

        // Lines are read on their own thread and run on this (the server) thread between ticks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Reading standard input failed: " + e);
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            // One line a tick, so piped input sees the server tick between commands.
            String line = lines.poll();
            if (line == END) {
                break;
            }
            if (line != null) {
                host.run(line);
            }
            host.tick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            } else {
                next = System.nanoTime();
            }
        }
        host.stop();
    }

    /** The line printed once the named players are in (the first an operator), naming what can be typed. */
    public static String ready(List<String> names, boolean client) {
        return "Ready: " + String.join(", ", names) + " logged in (" + names.get(0)
                + " is an operator). Type commands, e.g. /exfilcraft stats" + (client
                ? ", or !key <name> [<ticks held>] (key.use, key.attack, key.drop, key.hotbar.1 ...),"
                + " !click <label>, !close, !slot <index>, !shift <index>, !right <index>, !hover <index>, !at <x> <y>,"
                + " !scroll <notches> <label>, !chat <text>, !type <text>" : "")
                + "; !logout <name> and !login <name> log a player out and in; end of input stops the server.";
    }
}
