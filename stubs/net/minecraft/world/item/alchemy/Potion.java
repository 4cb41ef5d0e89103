// Stand-in for Minecraft's class Potion: a named list of effects.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public String name() {
        return name;
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    public boolean isEnabled(net.minecraft.world.flag.FeatureFlagSet features) {
        // Always true; the game checks the potion's required features.
        return true;
    }

    public boolean hasInstantEffects() {
        for (MobEffectInstance e : effects) {
            if (e.getEffect() != null && e.getEffect().value().isInstantaneous()) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Potion[" + name + "]";
    }
}
