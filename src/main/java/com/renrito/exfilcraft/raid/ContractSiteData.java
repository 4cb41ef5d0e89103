package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Contract sites remembered for a raid level, stored as vanilla
 * {@link SavedData} in that level's data storage.
 */
public final class ContractSiteData extends SavedData {
    private static final String ID = "exfilcraft_contract_sites";

    /** Sites of the same kind within this many blocks on every axis count as
     *  the same site. */
    private static final int SAME_SPOT = 2;

    /**
     * A save without a "sites" field decodes as an empty list instead of failing.
     */
    private static final Codec<ContractSiteData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ContractSite.CODEC.listOf().optionalFieldOf("sites", List.of())
                    .forGetter(d -> d.sites)
    ).apply(i, ContractSiteData::new));

    private static final SavedDataType<ContractSiteData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            ContractSiteData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final List<ContractSite> sites;

    /** Empty constructor backs {@code computeIfAbsent}. */
    public ContractSiteData() { this(List.of()); }

    private ContractSiteData(List<ContractSite> sites) {
        // List.of() from the empty constructor is immutable. The copy lets claim and clearAll
        // modify the list.
        this.sites = new ArrayList<>(sites);
    }

    /** The data for this raid level, created on first touch. */
    public static ContractSiteData get(ServerLevel raid) {
        return raid.getDataStorage().computeIfAbsent(TYPE);
    }

    public List<ContractSite> sites() {
        // This is a read-only view. Changes must go through claim or clearAll so that setDirty is
        // called.
        return Collections.unmodifiableList(sites);
    }

    public List<ContractSite> sitesOfKind(String kind) {
        List<ContractSite> out = new ArrayList<>();
        for (ContractSite cs : sites) if (cs.kind().equals(kind)) out.add(cs);
        return out;
    }

    /** Idempotent: a site already remembered at (nearly) the same spot with
     *  the same kind is not added again. */
    public void claim(ContractSite site) {
        // Example: an existing villager site at (10,64,10) absorbs a claim at (12,63,8), but not
        // one at (13,64,10), and not a golem at the same spot.
        for (ContractSite cs : sites) {
            if (cs.kind().equals(site.kind())
                    && Math.abs(cs.x() - site.x()) <= SAME_SPOT
                    && Math.abs(cs.z() - site.z()) <= SAME_SPOT
                    && Math.abs(cs.y() - site.y()) <= SAME_SPOT) return;
        }
        sites.add(site);
        // The data is marked dirty only when something was added, so repeated claims trigger no
        // save.
        setDirty();
    }

    /** Forgets every remembered site. */
    public void clearAll() {
        // Skipping setDirty when the list is already empty avoids a needless save.
        if (!sites.isEmpty()) {
            sites.clear();
            setDirty();
        }
    }
}
