package com.renrito.exfilcraft.schematic.roll;

import com.renrito.exfilcraft.item.GearName;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A rolled trait: the trait-stat it carries ({@link #statId}), the condition band
 * that gates it ({@link #conditionId}), and a {@link #tier}. Stored on a stack as
 * {@link ModDataComponents#ROLLED_TRAIT}; {@link #prefix} builds the item-name
 * adjective and {@link #description} renders the concrete effect.
 * <p>
 * Effect magnitude is the stat's value at the effective tier, times the band's
 * {@code power}, times the {@link TraitScales#factor} of the band's scale axis.
 */
public record RolledTrait(String conditionId, String statId, int tier) {

    /**
     * Only condition and stat are required. A stored roll without a tier decodes as tier 1, so
     * older or hand-written stacks still load.
     */
    public static final Codec<RolledTrait> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("condition").forGetter(RolledTrait::conditionId),
            Codec.STRING.fieldOf("stat").forGetter(RolledTrait::statId),
            Codec.INT.optionalFieldOf("tier", 1).forGetter(RolledTrait::tier))
            .apply(inst, RolledTrait::new));

    /** Lower bound of the worn visibility factor. */
    public static final double MIN_VISIBILITY = 0.5;
    /** Cap on worn PvP damage resistance. */
    public static final double MAX_PVP_RESIST = 0.4;

    /** The resolved condition band, or {@code null} if it no longer resolves. */
    public TraitCondition condition() {
        // This may be null when the id no longer resolves. Every effect method below null-checks
        // it again, even after valid().
        return TraitRolls.condition(conditionId);
    }

    /** The resolved stat, or {@code null}. */
    public TraitStat stat() {
        return TraitRolls.stat(statId);
    }

    /** Whether both ids still resolve. */
    public boolean valid() {
        // This checks the text lookups, not condition() and stat(). Callers still null-check the
        // resolved objects separately.
        return TraitRolls.conditionText(conditionId) != null && TraitRolls.statText(statId) != null;
    }

    /** The item-name adjective: {@code stat_adjective condition_adjective}. */
    public Component prefix() {
        TraitRolls.ConditionText c = TraitRolls.conditionText(conditionId);
        TraitRolls.StatText s = TraitRolls.statText(statId);
        // An unresolved id renders as an empty component rather than null, so name building never
        // has to special-case it.
        if (c == null || s == null) return Component.empty();
        // A condition without an adjective leaves only the stat's adjective.
        if (c.adjective().isEmpty())
            return Component.translatable(s.adjective());
        return Component.translatable("trait.exfilcraft.prefix",
                Component.translatable(s.adjective()), Component.translatable(c.adjective()));
    }

    /** The description at full scale. */
    public Component description() {
        return description(1.0);
    }

    /**
     * The trait description, magnitude-scaled by {@code scale} in the same way as
     * {@link #modifier}. A <em>discrete</em> stat ignores the scale and the band's power.
     * The condition's description, when present, is appended. Rendered gray.
     */
    public Component description(double scale) {
        TraitRolls.ConditionText c = TraitRolls.conditionText(conditionId);
        TraitRolls.StatText s = TraitRolls.statText(statId);
        if (c == null || s == null) return Component.empty();

        Component stat = Component.translatable(s.description(), value(s, c, scale));
        Component full = c.description().isEmpty() ? stat
                : Component.translatable("trait.exfilcraft.description", stat,
                        Component.translatable(c.description()));
        // The copy() gives a mutable component to style, since full is only typed as Component.
        return full.copy().withStyle(ChatFormatting.GRAY);
    }

    /**
     * The "strongest" hint: the band's peak sentence in dark gray, or {@code null} when
     * the trait does not scale.
     */
    public Component strongest() {
        // A discrete stat gets no hint even when its band names a scale axis.
        if (!scaled()) return null;
        TraitRolls.ConditionText c = TraitRolls.conditionText(conditionId);
        if (c == null || c.scale() == null || c.scale().isEmpty()) return null;
        return Component.translatable("trait.exfilcraft.strongest",
                Component.translatable(c.peakOrDescription())).withStyle(ChatFormatting.DARK_GRAY);
    }

    /** Whether this trait scales with a scale axis and so earns the {@link #strongest} hint.
     *  A <em>discrete</em> stat never scales; a band without a scale axis applies flat. */
    public boolean scaled() {
        TraitRolls.StatText s = TraitRolls.statText(statId);
        // A stat that fails to resolve does not block scaling here. Only the band's axis then
        // decides.
        if (s != null && s.discrete()) return false;
        TraitRolls.ConditionText c = TraitRolls.conditionText(conditionId);
        return c != null && c.scale() != null && !c.scale().isEmpty();
    }

    /**
     * The "applies to" hint from the resolved {@link TraitRolls.StatText#appliesTo}.
     * Empty if the stat no longer resolves.
     */
    public String appliesTo() {
        TraitRolls.StatText s = TraitRolls.statText(statId);
        return s == null ? "" : s.appliesTo();
    }

    /** The magnitude string: the raw value for a discrete stat, else
     *  {@code value × power × scale}, formatted by {@link #render}. */
    private String value(TraitRolls.StatText s, TraitRolls.ConditionText c, double scale) {
        // A discrete value skips both the band's power and the scale, so a constant count reads
        // the same everywhere.
        if (s.discrete()) return render(s.at(effectiveTier()), s.percent());
        // For example, 0.2 at the effective tier, power 1.5 and scale 0.5 gives 0.15, which
        // renders as "+15%" when the stat is a percent.
        return render(s.at(effectiveTier()) * effectivePower() * scale, s.percent());
    }

    /** Format a value: as a signed whole percent, else a signed number. */
    public static String render(double v, boolean percent) {
        // The percent is rounded half up to a whole number. For example, 0.125 gives "+13%", -0.05
        // gives "-5%", and zero gives "+0%".
        if (percent) return String.format(java.util.Locale.ROOT, "%+d%%", Math.round(v * 100.0));
        // Locale.ROOT keeps the decimal separator independent of the default locale.
        return v == Math.rint(v) ? String.format(java.util.Locale.ROOT, "%+d", Math.round(v))
                : String.format(java.util.Locale.ROOT, "%+.1f", v);
    }

    /**
     * The vanilla attribute modifier at {@code scale}, or {@code null} when the stat has
     * no attribute or the value is zero.
     */
    public AttributeModifier modifier(double scale) {
        TraitCondition c = condition();
        TraitStat s = stat();
        if (c == null || s == null || s.attribute() == null) return null;
        // Tier and power go into valueAt, and the scale is applied afterwards. A zero result
        // yields null, so no empty modifier is ever added.
        double v = s.valueAt(effectiveTier(), effectivePower()) * scale;
        if (v == 0.0) return null;
        // Id is stable per {stat × condition × tier × scale}.
        return new AttributeModifier(id(scale), v, s.operation());
    }

    /** The tier used for the stat's value: {@code 0} for a constant band, else the rolled tier. */
    public int effectiveTier() {
        TraitRolls.ConditionText c = TraitRolls.conditionText(conditionId);
        // A constant band always reads tier 0, whatever was rolled. An unresolved condition falls
        // back to the rolled tier.
        return c != null && c.constant() ? 0 : tier;
    }

    /** The band's power, or {@code 1.0} for a constant band. */
    public double effectivePower() {
        TraitRolls.ConditionText c = TraitRolls.conditionText(conditionId);
        // An unresolved condition also falls back to 1.0.
        return c != null && !c.constant() ? c.power() : 1.0;
    }

    /**
     * The scale is rounded to hundredths, so 0.756 ends the path in "76". Scales within that
     * rounding share one id. The path uses the rolled tier, not the effective tier.
     */
    private Identifier id(double scale) {
        return Identifier.fromNamespaceAndPath("exfilcraft",
                "rolled/" + statId + "/" + conditionId + "/" + tier
                        + "/" + Math.round(scale * 100));
    }

    /** Stamp {@code rolled} onto a copy of {@code base} and refresh its name. */
    public static ItemStack stamp(ItemStack base, RolledTrait rolled) {
        // The caller's stack is never modified. The name is refreshed after the component is set
        // so it reads the new roll.
        ItemStack out = base.copy();
        out.set(ModDataComponents.ROLLED_TRAIT.get(), rolled);
        GearName.refresh(out);
        return out;
    }

    /**
     * Rewrite a stored trait's condition id to its canonical form. Only the condition half
     * of the id is touched. Mutates {@code stack} in place and returns whether it changed.
     */
    public static boolean healLegacyId(ItemStack stack) {
        // Nothing is written when there is no roll or the id is already canonical, so repeat calls
        // are harmless and return false.
        RolledTrait t = of(stack);
        if (t == null) return false;
        String to = TraitRolls.canonicalConditionId(t.conditionId());
        if (to.equals(t.conditionId())) return false;
        stack.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait(to, t.statId(), t.tier()));
        // Re-compose a custom name so it reflects the new condition.
        if (stack.has(DataComponents.CUSTOM_NAME)) GearName.refresh(stack);
        return true;
    }

    /** The stamped roll on {@code stack}, or {@code null} if none. */
    public static RolledTrait of(ItemStack stack) {
        // An empty stack returns null without reading its components.
        return stack.isEmpty() ? null : stack.get(ModDataComponents.ROLLED_TRAIT.get());
    }

    /** The stamped roll on {@code stack}, or {@code null} if none or the stack is empty. */
    public static RolledTrait of(ItemInstance stack) {
        // A null stack or a count of zero or less returns null.
        return stack != null && stack.count() > 0 ? stack.get(ModDataComponents.ROLLED_TRAIT.get()) : null;
    }

    /**
     * Sum of the extraction ticks saved by traits on the player's worn armor. Each is
     * condition-gated and {@code × power × scale}. {@code 0} when none or off a server level.
     */
    public static int wornExtractionTicksSaved(net.minecraft.server.level.ServerPlayer player) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return 0;
        boolean hasSky = level.dimensionType().hasSkyLight();
        // The context is built lazily. It is created only once some piece passes the cheaper
        // checks, and then shared by all four slots.
        net.minecraft.world.level.storage.loot.LootContext ctx = null;
        int ticks = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack worn = player.getItemBySlot(slot);
            if (worn.isEmpty()) continue;
            RolledTrait rolled = of(worn);
            if (rolled == null || !rolled.valid()) continue;
            TraitStat stat = rolled.stat();
            TraitCondition c = rolled.condition();
            if (stat == null || c == null) continue;
            int base = stat.extractionTicksSaved(rolled.effectiveTier());
            if (base == 0) continue;
            // The sky check runs before the context is built or the predicate tested, so sky-gated
            // traits cost nothing in skyless dimensions.
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, player);
            if (!c.requirements().test(ctx)) continue;
            // Each piece is rounded on its own before summing. Two pieces worth 2.4 ticks each
            // give 4, not 5.
            ticks += (int) Math.round(base * rolled.effectivePower()
                    * TraitScales.factor(c.scale(), level, player));
        }
        return ticks;
    }

    /**
     * The player's worn visibility factor: each condition-true trait on worn armor subtracts
     * {@code base × power × scale} from {@code 1.0}, floored at {@link #MIN_VISIBILITY}.
     * A lower factor is better. {@code 1.0} when none or off a server level.
     */
    public static double wornVisibilityFactor(LivingEntity player) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return 1.0;
        boolean hasSky = level.dimensionType().hasSkyLight();
        net.minecraft.world.level.storage.loot.LootContext ctx = null;
        double off = 0.0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack worn = player.getItemBySlot(slot);
            if (worn.isEmpty()) continue;
            RolledTrait rolled = of(worn);
            if (rolled == null || !rolled.valid()) continue;
            TraitStat stat = rolled.stat();
            TraitCondition c = rolled.condition();
            if (stat == null || c == null) continue;
            double base = stat.visibilityReduction(rolled.effectiveTier());
            if (base == 0) continue;
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, player);
            if (!c.requirements().test(ctx)) continue;
            off += base * rolled.effectivePower()
                    * TraitScales.factor(c.scale(), level, player);
        }
        // The floor applies to the total. A summed reduction of 0.7 would give 0.3, which is
        // raised to 0.5.
        return Math.max(MIN_VISIBILITY, 1.0 - off);
    }

    /**
     * The flat projectile damage bonus from traits on the player's held items (main and
     * off hand); each condition-true trait contributes {@code base × power × scale}.
     * {@code 0} when none or off a server level.
     */
    public static double heldProjectileBonus(LivingEntity player) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return 0.0;
        boolean hasSky = level.dimensionType().hasSkyLight();
        net.minecraft.world.level.storage.loot.LootContext ctx = null;
        double bonus = 0.0;
        // Both hands are summed, so a trait in each hand counts twice.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack held = player.getItemBySlot(slot);
            if (held.isEmpty()) continue;
            RolledTrait rolled = of(held);
            if (rolled == null || !rolled.valid()) continue;
            TraitStat stat = rolled.stat();
            TraitCondition c = rolled.condition();
            if (stat == null || c == null) continue;
            double base = stat.projectileDamage(rolled.effectiveTier());
            if (base == 0) continue;
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, player);
            if (!c.requirements().test(ctx)) continue;
            bonus += base * rolled.effectivePower() * TraitScales.factor(c.scale(), level, player);
        }
        return bonus;
    }

    /**
     * Bonus drop levels from the trait on {@code stack}: condition-gated at {@code origin},
     * {@code × power}, and {@code × scale} when there is a {@code holder}. {@code 0} for no
     * roll or none earned.
     */
    public static int bonusDropLevels(ItemInstance stack, ServerLevel level, Vec3 origin,
                                      LivingEntity holder) {
        RolledTrait rolled = of(stack);
        if (rolled == null || !rolled.valid()) return 0;
        TraitStat stat = rolled.stat();
        TraitCondition c = rolled.condition();
        if (stat == null || c == null) return 0;
        int base = stat.bonusDropLevels(rolled.effectiveTier());
        if (base == 0) return 0;
        if (c.requiresSky() && !level.dimensionType().hasSkyLight()) return 0;
        // The requirements are tested at origin, not at the holder's position.
        if (!c.requirements().test(com.renrito.exfilcraft.schematic.trait.TraitContext.at(level, origin, holder)))
            return 0;
        double scaled = base * rolled.effectivePower()
                * (holder == null ? 1.0 : TraitScales.factor(c.scale(), level, holder));
        // Rounding is half up, so 1 × 1.5 gives 2. A negative result is clamped to 0.
        return Math.max(0, (int) Math.round(scaled));
    }

    /**
     * The PvP damage bonus from the trait on the main-hand item. {@code 0} unless the trait
     * is condition-true (sky and {@code requirements}).
     */
    public static double heldPvpDamageBonus(LivingEntity attacker) {
        if (!(attacker.level() instanceof net.minecraft.server.level.ServerLevel level)) return 0.0;
        // Only the main hand counts here, unlike the summed projectile bonuses.
        ItemStack held = attacker.getItemBySlot(EquipmentSlot.MAINHAND);
        if (held.isEmpty()) return 0.0;
        RolledTrait rolled = of(held);
        if (rolled == null || !rolled.valid()) return 0.0;
        TraitStat stat = rolled.stat();
        TraitCondition c = rolled.condition();
        if (stat == null || c == null) return 0.0;
        double base = stat.pvpDamage(rolled.effectiveTier());
        if (base == 0) return 0.0;
        // No context is shared, since only one item is checked.
        if (c.requiresSky() && !level.dimensionType().hasSkyLight()) return 0.0;
        if (!c.requirements().test(com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, attacker)))
            return 0.0;
        return base * rolled.effectivePower() * TraitScales.factor(c.scale(), level, attacker);
    }

    /**
     * The PvP projectile damage bonus, summed across held hands — the PvP counterpart of
     * {@link #heldProjectileBonus}.
     */
    public static double heldPvpProjectileBonus(LivingEntity shooter) {
        if (!(shooter.level() instanceof net.minecraft.server.level.ServerLevel level)) return 0.0;
        boolean hasSky = level.dimensionType().hasSkyLight();
        net.minecraft.world.level.storage.loot.LootContext ctx = null;
        double bonus = 0.0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack held = shooter.getItemBySlot(slot);
            if (held.isEmpty()) continue;
            RolledTrait rolled = of(held);
            if (rolled == null || !rolled.valid()) continue;
            TraitStat stat = rolled.stat();
            TraitCondition c = rolled.condition();
            if (stat == null || c == null) continue;
            double base = stat.pvpProjectileDamage(rolled.effectiveTier());
            if (base == 0) continue;
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, shooter);
            if (!c.requirements().test(ctx)) continue;
            bonus += base * rolled.effectivePower() * TraitScales.factor(c.scale(), level, shooter);
        }
        return bonus;
    }

    /**
     * The incoming PvP damage resistance from worn armor: each condition-true piece
     * contributes {@code base × power × scale}, capped at {@link #MAX_PVP_RESIST}.
     * {@code 0} when none or off a server level.
     */
    public static double wornPvpResist(LivingEntity wearer) {
        if (!(wearer.level() instanceof net.minecraft.server.level.ServerLevel level)) return 0.0;
        boolean hasSky = level.dimensionType().hasSkyLight();
        net.minecraft.world.level.storage.loot.LootContext ctx = null;
        double resist = 0.0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack worn = wearer.getItemBySlot(slot);
            if (worn.isEmpty()) continue;
            RolledTrait rolled = of(worn);
            if (rolled == null || !rolled.valid()) continue;
            TraitStat stat = rolled.stat();
            TraitCondition c = rolled.condition();
            if (stat == null || c == null) continue;
            double base = stat.pvpResist(rolled.effectiveTier());
            if (base == 0) continue;
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, wearer);
            if (!c.requirements().test(ctx)) continue;
            resist += base * rolled.effectivePower() * TraitScales.factor(c.scale(), level, wearer);
        }
        // Only an upper cap applies to the total. Two pieces of 0.25 give 0.5, which is capped to
        // 0.4.
        return Math.min(MAX_PVP_RESIST, resist);
    }

    /**
     * The area-blow bonus from the trait on the main-hand item. {@code 0} for an empty hand
     * or a condition-false trait.
     */
    public static double heldAreaBlowBonus(LivingEntity player) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return 0.0;
        ItemStack held = player.getItemBySlot(EquipmentSlot.MAINHAND);
        if (held.isEmpty()) return 0.0;
        RolledTrait rolled = of(held);
        if (rolled == null || !rolled.valid()) return 0.0;
        TraitStat stat = rolled.stat();
        TraitCondition c = rolled.condition();
        if (stat == null || c == null) return 0.0;
        double base = stat.areaBlowBonus(rolled.effectiveTier());
        if (base == 0) return 0.0;
        if (c.requiresSky() && !level.dimensionType().hasSkyLight()) return 0.0;
        if (!c.requirements().test(com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, player)))
            return 0.0;
        return base * rolled.effectivePower() * TraitScales.factor(c.scale(), level, player);
    }

    /**
     * The {@link NoiseKind}s silenced by the player's worn and held gear: the union of
     * {@link TraitStat#silences} over every condition-true trait in the four armor slots
     * and both hands. {@link Set#of()} when off a server level.
     */
    public static Set<NoiseKind> wornSilences(LivingEntity player) {
        // Off a server level the result is an immutable empty set. Otherwise it is a fresh
        // EnumSet.
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return Set.of();
        boolean hasSky = level.dimensionType().hasSkyLight();
        net.minecraft.world.level.storage.loot.LootContext ctx = null;
        // As a union, a kind silenced by several pieces appears once.
        EnumSet<NoiseKind> out = EnumSet.noneOf(NoiseKind.class);
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack gear = player.getItemBySlot(slot);
            if (gear.isEmpty()) continue;
            RolledTrait rolled = of(gear);
            if (rolled == null || !rolled.valid()) continue;
            TraitStat stat = rolled.stat();
            TraitCondition c = rolled.condition();
            if (stat == null || c == null) continue;
            Set<NoiseKind> kinds = stat.silences(rolled.effectiveTier());
            // Gear that silences nothing at this tier is skipped before any condition work.
            if (kinds.isEmpty()) continue;
            if (c.requiresSky() && !hasSky) continue;
            if (ctx == null) ctx = com.renrito.exfilcraft.schematic.trait.TraitContext.of(level, player);
            if (!c.requirements().test(ctx)) continue;
            out.addAll(kinds);
        }
        return out;
    }
}
