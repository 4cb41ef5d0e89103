// Stand-in for Minecraft's class MobEffect: a status effect kind with its category, colour and hooks.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Identifier, Object[]> attributeModifiers = new LinkedHashMap<>();
    private boolean instantaneous;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    MobEffect(MobEffectCategory category, int color, boolean instantaneous) {
        this(category, color);
        this.instantaneous = instantaneous;
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount,
            AttributeModifier.Operation operation) {
        // The map is keyed by id, so a repeated id replaces the earlier modifier even for another
        // attribute, whereas Minecraft keys its modifiers by attribute.
        attributeModifiers.put(id, new Object[] {attribute, amount, operation});
        return this;
    }

    /** A modifier whose amount depends on the effect's amplifier. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id,
            AttributeModifier.Operation operation, it.unimi.dsi.fastutil.ints.Int2DoubleFunction amountPerAmplifier) {
        attributeModifiers.put(id, new Object[] {attribute, amountPerAmplifier, operation});
        return this;
    }

    // Hands out every added modifier in the order added; an amplifier-dependent amount is evaluated at amplifier,
    // a fixed amount is handed out as given.
    @SuppressWarnings("unchecked")
    public void createModifiers(int amplifier, java.util.function.BiConsumer<Holder<Attribute>, AttributeModifier> out) {
        for (Map.Entry<Identifier, Object[]> e : attributeModifiers.entrySet()) {
            Object[] m = e.getValue();
            // Minecraft multiplies a fixed amount by amplifier + 1, so 3.0 at amplifier 1 gives
            // 6.0 there but 3.0 here.
            double amount = m[1] instanceof it.unimi.dsi.fastutil.ints.Int2DoubleFunction f ? f.get(amplifier) : (Double) m[1];
            out.accept((Holder<Attribute>) m[0], new AttributeModifier(e.getKey(), amount, (AttributeModifier.Operation) m[2]));
        }
    }

    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity indirectSource, LivingEntity entity,
            int amplifier, double health) {
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public void onEffectAdded(LivingEntity entity, int amplifier) {
    }

    public boolean isInstantenous() {
        return instantaneous;
    }

    public boolean isInstantaneous() {
        return instantaneous;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        Identifier id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    /** "night_vision" reads "Night Vision". */
    public Component getDisplayName() {
        // Builds literal text, whereas Minecraft returns a translatable component of
        // getDescriptionId().
        Identifier id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this);
        if (id == null) return Component.literal("Effect");
        StringBuilder out = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(out.toString());
    }
}
