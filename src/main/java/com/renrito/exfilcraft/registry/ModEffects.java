/*
 * Registers ten custom mob effects in a deferred register for the "exfilcraft" namespace, and
 * keeps each one as a Holder under its registry name. The supplier passed to each register call is
 * what builds the effect instance, so no effect object exists until the registry is populated. The
 * holders should only be resolved after that happens.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.effect.AfkEffect;
import com.renrito.exfilcraft.effect.ContractEffect;
import com.renrito.exfilcraft.effect.FlyingEffect;
import com.renrito.exfilcraft.effect.FrozenEffect;
import com.renrito.exfilcraft.effect.SilenceEffect;
import com.renrito.exfilcraft.effect.StunEffect;
import com.renrito.exfilcraft.effect.SuffocatingEffect;
import com.renrito.exfilcraft.effect.UnburdenedEffect;
import com.renrito.exfilcraft.effect.WantedEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {

    private ModEffects() {}

    /**
     * Must stay above every Holder field, because static initialisers run in textual order. If it
     * moved below them, those register calls would run while EFFECTS is still null.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "exfilcraft");

    public static final Holder<MobEffect> SUFFOCATING =
            EFFECTS.register("suffocating", SuffocatingEffect::new);

    public static final Holder<MobEffect> STUNNED =
            EFFECTS.register("stunned", StunEffect::new);

    /**
     * Both contract effects use ContractEffect and differ only in the integer passed to its
     * constructor and in their registry names, "contract_faction" and "contract_bounty".
     */
    public static final Holder<MobEffect> CONTRACT_FACTION =
            EFFECTS.register("contract_faction", () -> new ContractEffect(0xEAD24C));

    public static final Holder<MobEffect> CONTRACT_BOUNTY =
            EFFECTS.register("contract_bounty", () -> new ContractEffect(0x66DD55));

    public static final Holder<MobEffect> FROZEN =
            EFFECTS.register("frozen", FrozenEffect::new);

    public static final Holder<MobEffect> WANTED =
            EFFECTS.register("wanted", WantedEffect::new);

    public static final Holder<MobEffect> SILENCE =
            EFFECTS.register("silence", SilenceEffect::new);

    public static final Holder<MobEffect> FLYING =
            EFFECTS.register("flying", FlyingEffect::new);

    public static final Holder<MobEffect> AFK =
            EFFECTS.register("afk", AfkEffect::new);

    public static final Holder<MobEffect> UNBURDENED =
            EFFECTS.register("unburdened", UnburdenedEffect::new);
}
