package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.ResidentGearPayload;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The client's copy of one resident's gear, as last sent by the server.
 */
public final class ClientResidentGearState {

    private ClientResidentGearState() {}

    /**
     * Holds one resident at a time; setting another resident's gear replaces it.
     */
    private static volatile ResidentGearPayload current = null;

    public static void set(ResidentGearPayload payload) {
        current = payload;
    }

    public static void clear() {
        current = null;
    }

    /** The cached payload when it's actually for {@code uuid}, else null. */
    public static ResidentGearPayload forResident(String uuid) {
        // Read once so the check and the return see the same payload.
        ResidentGearPayload p = current;
        return p != null && p.residentUuid().equals(uuid) ? p : null;
    }

    public static ItemStack slot(String uuid, int index) {
        ResidentGearPayload p = forResident(uuid);
        if (p == null) return ItemStack.EMPTY;
        List<ItemStack> gear = p.gear();
        // An out-of-range index yields EMPTY instead of throwing.
        return index >= 0 && index < gear.size() ? gear.get(index) : ItemStack.EMPTY;
    }
}
