package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Pending resident-death news, queued against the OWNER (the player the dead
 * resident worked for) until that player collects it.
 */
public final class ResidentObituaries extends SavedData {

    private static final String ID = "exfilcraft_resident_obituaries";

    /** One pending notice: a translation key plus its arguments. */
    public record Notice(String key, List<String> args) {
        public static final Codec<Notice> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.fieldOf("key").forGetter(Notice::key),
                Codec.STRING.listOf().optionalFieldOf("args", List.of()).forGetter(Notice::args)
                ).apply(inst, Notice::new));
    }

    /**
     * Keys are owner UUID strings. Each list is saved in queue order, oldest first.
     */
    private static final Codec<ResidentObituaries> CODEC = Codec
            .unboundedMap(UUIDUtil.STRING_CODEC, Notice.CODEC.listOf())
            .xmap(ResidentObituaries::new, l -> l.pending);

    private static final SavedDataType<ResidentObituaries> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            ResidentObituaries::new, CODEC, DataFixTypes.LEVEL);

    public static final int MAX_PER_OWNER = 10;

    private final Map<UUID, List<Notice>> pending = new HashMap<>();

    public ResidentObituaries() {
    }

    private ResidentObituaries(Map<UUID, List<Notice>> pending) {
        // Each list is copied into an ArrayList so queue() can append and drop from it.
        pending.forEach((k, v) -> this.pending.put(k, new ArrayList<>(v)));
    }

    public static ResidentObituaries get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** News is append-only: a later notice never overwrites an earlier one.
     *  Capped at {@link #MAX_PER_OWNER} — the oldest drops first. */
    public void queue(UUID owner, Notice notice) {
        if (owner == null || notice == null) return;
        List<Notice> queue = pending.computeIfAbsent(owner, k -> new ArrayList<>());
        queue.add(notice);
        while (queue.size() > MAX_PER_OWNER) queue.remove(0);
        setDirty();
    }

    /** Hand the owner their pending notices (oldest first) and clear the queue. */
    public List<Notice> takeAll(UUID owner) {
        if (owner == null) return List.of();
        List<Notice> queue = pending.remove(owner);
        // With nothing to hand over, no save is requested.
        if (queue == null || queue.isEmpty()) return List.of();
        setDirty();
        // The removed list itself is returned. The ledger no longer holds it.
        return queue;
    }
}
