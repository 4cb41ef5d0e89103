package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.villager.PlotJobs;
import com.renrito.exfilcraft.villager.ResidentTraits;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.ObjectContents;
import net.minecraft.network.chat.contents.objects.AtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Shared formatting for plotted-villager stats: name tags, panel lines, and trait lines.
 */
public final class PlotVillagerStatText {

    private static final int ICON_COLOR = 0xFFFFFF;
    public static final int ON_NAME_TAG = 0xFFFFFF;
    public static final int ON_PANEL = 0x404040;
    private static final int TIRED_COLOR = 0xFFFF55;
    private static final int EXHAUSTED_COLOR = 0xFFAA00;
    private static final int SPENT_COLOR = 0xFF5555;
    private static final int RETREATING_COLOR = 0xFF5555;

    private static final int TRAIT_GOOD = 0x55FF55;
    private static final int TRAIT_BAD = 0xFF5555;
    private static final int TRAIT_GOOD_PANEL = 0x2C7A2C;
    private static final int TRAIT_BAD_PANEL = 0xA02020;

    private static final FontDescription ICON_FONT =
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("exfilcraft", "stat_icons"));

    /** Back-step glyphs of the icon font, used to stack two icons on top of each other. */
    private static final String BACK_10 = "\uE01E";
    private static final String BACK_5 = "\uE01F";
    /**
     * BACK_10 steps the pen back, so the second glyph is drawn on top of the first.
     */
    private static final String ICON_HEALTH = "\uE010" + BACK_10 + "\uE015";
    private static final String ICON_FOOD = "\uE011" + BACK_10 + "\uE016";
    private static final String ICON_ATTACK = "\uE012";
    private static final String ICON_DEFENCE = "\uE013";
    /**
     * Stacked with the shorter BACK_5 step.
     */
    private static final String ICON_ATTACK_SPEED = "\uE017" + BACK_5 + "\uE012";
    private static final String ICON_MOVE_SPEED = "\uE017" + BACK_5 + "\uE018";
    private static final String ICON_SQUAD = "\uE014";
    private static final int SQUAD_BADGE_COLOR = 0x6FB3FF;
    private static final int LEVEL_COLOR = 0x80FF20;

    private PlotVillagerStatText() {}

    /** The villager's plain name, unstyled. */
    public static Component displayName(PlotVillagerEntity villager) {
        // A custom name always wins over the profession name.
        if (villager.hasCustomName()) {
            return villager.getCustomName();
        }
        ResourceKey<VillagerProfession> profession = PlotJobs.professionKey(villager);
        // Only the key's path is used. For example, a profession keyed "minecraft:farmer" gives
        // "entity.minecraft.villager.farmer", and a null key gives the generic resident name.
        return profession == null
                ? Component.translatable("entity.exfilcraft.plot_resident")
                : Component.translatable("entity.minecraft.villager." + profession.identifier().getPath());
    }

    /** The name prefixed with the level badge and, if the villager holds a job tool, that tool's item sprite. */
    public static Component nameWithJob(PlotVillagerEntity villager, Component name) {
        MutableComponent out = Component.empty();
        out.append(level(villager)).append(Component.literal(" "));
        ItemStack tool = villager.getItemBySlot(PlotJobs.SLOT);
        if (!tool.isEmpty()) {
            Identifier item = BuiltInRegistries.ITEM.getKey(tool.getItem());
            // The sprite is assumed to sit at item/<path> in the item's own namespace. For
            // example, "minecraft:iron_hoe" becomes "minecraft:item/iron_hoe" in the items atlas.
            Identifier sprite = Identifier.fromNamespaceAndPath(item.getNamespace(), "item/" + item.getPath());
            out.append(MutableComponent.create(new ObjectContents(
                            new AtlasSprite(AtlasIds.ITEMS, sprite), Optional.empty())))
                    .append(Component.literal(" "));
        }
        return out.append(name);
    }

    /** The villager's level badge for compact name surfaces. */
    public static Component level(PlotVillagerEntity villager) {
        return level(villager.residentLevel());
    }

    /** The shared resident level badge. */
    public static Component level(int level) {
        return Component.translatable("exfilcraft.resident.level", level).withStyle(style -> style.withColor(LEVEL_COLOR));
    }

    /**
     * {@code name + " " + squadBadge} where the badge is the squad glyph from the stat_icons font,
     * drawn in the squad badge color.
     */
    public static Component nameWithSquadBadge(Component name) {
        return Component.empty()
                .append(name)
                .append(Component.literal(" "))
                .append(Component.literal(ICON_SQUAD)
                        .withStyle(style -> style.withFont(ICON_FONT).withColor(SQUAD_BADGE_COLOR)));
    }

    /**
     * {@code hp-icon hp   food-icon hunger} as one styled chunk.
     * The food number changes color as hunger or tiredness gets worse.
     */
    public static Component healthAndFood(PlotVillagerEntity villager, int valueColor) {
        // Rounded up, so a villager at 0.5 health shows 1 rather than 0.
        String hp = String.valueOf(Mth.ceil(villager.getHealth()));
        return Component.empty()
                .append(stat(ICON_HEALTH, hp, valueColor))
                .append(gap())
                .append(stat(ICON_FOOD, String.valueOf(villager.getHunger()),
                        foodColor(villager, valueColor)));
    }

    /** The food number's color, from the worse of the hunger stage and the tiredness stage. */
    private static int foodColor(PlotVillagerEntity villager, int defaultColor) {
        return foodColor(villager.getHunger(), villager.getTirednessStage(), defaultColor);
    }

    /** The same choice from plain stat values, for surfaces that never touch the entity. */
    private static int foodColor(int food, int tiredness, int defaultColor) {
        // The worse stage wins. For example, hunger stage 1 with tiredness 2 gives stage 2, the
        // exhausted color.
        return stageColor(Math.max(PlotVillagerEntity.hungerStage(food), tiredness), defaultColor);
    }

    /** The shared escalation color for a hunger or tiredness stage. */
    private static int stageColor(int stage, int defaultColor) {
        // Stage 0 keeps the caller's color. Any value other than 0, 1 or 2, including negatives
        // and anything above 2, gives the spent color.
        return switch (stage) {
            case 0 -> defaultColor;
            case 1 -> TIRED_COLOR;
            case 2 -> EXHAUSTED_COLOR;
            default -> SPENT_COLOR;
        };
    }

    /** The "Retreating" chip's text, null while the villager is not retreating. */
    public static @Nullable Component retreating(PlotVillagerEntity villager) {
        return villager.isRetreating()
                ? Component.translatable("exfilcraft.resident.retreating").withStyle(style -> style.withColor(RETREATING_COLOR))
                : null;
    }

    /** The trouble chip's text (red only for starving), null while nothing troubles them. */
    public static @Nullable Component trouble(PlotVillagerEntity villager) {
        PlotVillagerEntity.Trouble reason = villager.trouble();
        // A null key means nothing troubles the villager.
        if (reason.key() == null) {
            return null;
        }
        // Starving shows in red; every other trouble shows in orange.
        int color = reason.starving() ? SPENT_COLOR : EXHAUSTED_COLOR;
        return Component.translatable("exfilcraft.resident.trouble." + reason.key())
                .withStyle(style -> style.withColor(color));
    }

    /** The "Needs Sleep" chip's text in red, null while the villager does not badly need sleep. */
    public static @Nullable Component needsSleep(PlotVillagerEntity villager) {
        return villager.desperatelyNeedsSleep()
                ? Component.translatable("exfilcraft.resident.needs_sleep").withStyle(style -> style.withColor(SPENT_COLOR))
                : null;
    }

    /** {@code attack-icon attack   defence-icon defence} for the info panel. */
    public static Component attackAndDefence(PlotVillagerEntity villager, int valueColor) {
        return Component.empty()
                .append(stat(ICON_ATTACK, String.valueOf(PlotVillagerEntity.displayAttack(villager)), valueColor))
                .append(gap())
                .append(stat(ICON_DEFENCE, String.valueOf(PlotVillagerEntity.displayDefence(villager)), valueColor));
    }

    /**
     * The full one-line loadout, {@code hp food attack defence}.
     * The food number follows {@link #foodColor}.
     */
    public static Component oneLine(PlotVillagerEntity villager, int valueColor) {
        return oneLine(Mth.ceil(villager.getHealth()), villager.getHunger(),
                PlotVillagerEntity.displayAttack(villager), PlotVillagerEntity.displayDefence(villager),
                villager.getTirednessStage(), valueColor);
    }

    /** The same line from plain stat values. */
    public static Component oneLine(int health, int food, int attack, int defence, int tiredness, int valueColor) {
        // Same color rule as the entity path, so lines built from copied values match the live
        // ones.
        int foodColor = foodColor(food, tiredness, valueColor);
        return Component.empty()
                .append(stat(ICON_HEALTH, String.valueOf(health), valueColor))
                .append(gap())
                .append(stat(ICON_FOOD, String.valueOf(food), foodColor))
                .append(gap())
                .append(stat(ICON_ATTACK, String.valueOf(attack), valueColor))
                .append(gap())
                .append(stat(ICON_DEFENCE, String.valueOf(defence), valueColor));
    }

    /** {@link #oneLine} plus the two speed stats, {@code attack-speed move-speed}, in one tighter row. */
    public static Component oneLineFull(int health, int food, int attack, int defence, int tiredness,
                                        int attackSpeed, int moveSpeed, int valueColor) {
        return Component.empty()
                .append(stat(ICON_HEALTH, String.valueOf(health), valueColor))
                .append(tightGap())
                .append(stat(ICON_FOOD, String.valueOf(food), foodColor(food, tiredness, valueColor)))
                .append(tightGap())
                .append(stat(ICON_ATTACK, String.valueOf(attack), valueColor))
                .append(tightGap())
                .append(stat(ICON_DEFENCE, String.valueOf(defence), valueColor))
                .append(tightGap())
                .append(speed(ICON_ATTACK_SPEED, attackSpeed, valueColor))
                .append(tightGap())
                .append(speed(ICON_MOVE_SPEED, moveSpeed, valueColor));
    }

    /**
     * One space, against the three of gap(), so the six-stat row stays narrow.
     */
    private static Component tightGap() {
        return Component.literal(" ");
    }

    /** Every trait as its own line, good in green, bad in red. */
    public static List<Component> traitLines(List<ResidentTraits.Trait> traits, boolean onPanel) {
        List<Component> out = new ArrayList<>();
        for (ResidentTraits.Trait t : traits) {
            // Captured in a local so the style lambda can use it.
            int color = traitColor(t, onPanel);
            // copy() turns the shared Component into a MutableComponent that can be styled.
            out.add(traitText(t).copy().withStyle(style -> style.withColor(color)));
        }
        return out;
    }

    /** One line per stat: health, food, attack, defence, attack speed and movement speed. */
    public static List<Component> statColumn(PlotVillagerEntity villager, int valueColor) {
        List<Component> out = new ArrayList<>(6);
        // Health is shown as current/max, both rounded up.
        out.add(stat(ICON_HEALTH, Mth.ceil(villager.getHealth()) + "/" + Mth.ceil(villager.getMaxHealth()), valueColor));
        out.add(stat(ICON_FOOD, villager.getHunger() + "/" + villager.maxHunger(),
                foodColor(villager, valueColor)));
        out.add(stat(ICON_ATTACK, String.valueOf(PlotVillagerEntity.displayAttack(villager)), valueColor));
        out.add(stat(ICON_DEFENCE, String.valueOf(PlotVillagerEntity.displayDefence(villager)), valueColor));
        out.add(speed(ICON_ATTACK_SPEED, ResidentTraits.attackSpeedPercent(villager), valueColor));
        out.add(speed(ICON_MOVE_SPEED, ResidentTraits.movementPercent(villager), valueColor));
        return out;
    }

    /** "icon ±n%" with the icon in white and the number carrying the value color. */
    private static Component speed(String icon, int percent, int valueColor) {
        return Component.empty()
                .append(Component.literal(icon).withStyle(style -> style.withFont(ICON_FONT).withColor(ICON_COLOR)))
                .append(colored(" " + (percent < 0 ? "" : "+") + percent + "%", valueColor));
    }

    /** One sentence per trait using the shared stat adjectives and nouns. */
    public static Component traitText(ResidentTraits.Trait trait) {
        return Component.translatable(
                "exfilcraft.resident.trait.line",
                Component.translatable(trait.stat().adjectiveKey(trait.steps())),
                traitAmount(trait),
                Component.translatable(trait.stat().nounKey()));
    }

    /**
     * Text color for one trait: green when it helps, red when it hurts, with darker shades for the
     * panel background.
     */
    public static int traitColor(ResidentTraits.Trait trait, boolean onPanel) {
        // Good when the sign of the steps matches the stat's direction. Zero steps count as the
        // negative side. For example, -2 steps on a stat that is bad when positive is good.
        boolean good = (trait.steps() > 0) == trait.stat().goodWhenPositive();
        return onPanel ? (good ? TRAIT_GOOD_PANEL : TRAIT_BAD_PANEL) : (good ? TRAIT_GOOD : TRAIT_BAD);
    }

    private static Component traitAmount(ResidentTraits.Trait trait) {
        double amount = trait.stat().amount(trait.steps());
        // Percent stats are fractions, so 0.15 becomes "+15%". Unlike speed(), a rounded zero
        // shows as "0" with no plus sign.
        long shown = Math.round(trait.stat().percent() ? amount * 100.0 : amount);
        return Component.literal((shown > 0 ? "+" : "") + shown + (trait.stat().percent() ? "%" : ""));
    }

    private static Component stat(String icon, String value, int valueColor) {
        return Component.empty()
                .append(Component.literal(icon).withStyle(style -> style.withFont(ICON_FONT).withColor(ICON_COLOR)))
                .append(colored(" " + value, valueColor));
    }

    private static Component gap() {
        return Component.literal("   ");
    }

    private static MutableComponent colored(String text, int color) {
        return Component.literal(text).withStyle(style -> style.withColor(color));
    }
}
