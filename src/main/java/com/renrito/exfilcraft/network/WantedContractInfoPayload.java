package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S->C: the state of each wanted contract.
 */
public record WantedContractInfoPayload(List<Entry> entries) implements CustomPacketPayload {

    /**
     * @param target   who the contract is for
     * @param name     the target's name
     * @param level    the contract's level
     * @param reward   what it pays
     * @param flags    see {@link #FLAG_ONLINE} and {@link #FLAG_HEAD_LOOSE}
     * @param location the target's location text
     */
    public record Entry(UUID target, String name, int level, int reward, int flags, String location) {

        /**
         * Flags are bits to be OR-ed together. For example, an online target with a loose head is
         * 0x1 | 0x2 = 0x3.
         */
        public static final int FLAG_ONLINE = 0x1;
        public static final int FLAG_HEAD_LOOSE = 0x2;

        /**
         * Only this bit is tested, so any other bits set in flags are ignored.
         */
        public boolean online() { return (flags & FLAG_ONLINE) != 0; }

        public boolean headLoose() { return (flags & FLAG_HEAD_LOOSE) != 0; }

        /**
         * Flags in use, 0 to 3, fit in one VAR_INT byte. A negative level or reward costs five
         * bytes.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Entry::target,
            ByteBufCodecs.STRING_UTF8, Entry::name,
            ByteBufCodecs.VAR_INT, Entry::level,
            ByteBufCodecs.VAR_INT, Entry::reward,
            ByteBufCodecs.VAR_INT, Entry::flags,
            ByteBufCodecs.STRING_UTF8, Entry::location,
            Entry::new
        );
    }

    public static final Type<WantedContractInfoPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("exfilcraft", "wanted_contract_info")
    );

    /**
     * The entries list has no size cap. An empty list is valid.
     */
    public static final StreamCodec<ByteBuf, WantedContractInfoPayload> STREAM_CODEC = StreamCodec.composite(
        Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), WantedContractInfoPayload::entries,
        WantedContractInfoPayload::new
    );

    @Override
    public Type<WantedContractInfoPayload> type() {
        return TYPE;
    }
}
