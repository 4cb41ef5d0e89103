// Stand-in for Minecraft's record TooltipDisplay: whether the tooltip and which component lines are hidden.
package net.minecraft.world.item.component;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.SequencedSet;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public record TooltipDisplay(boolean hideTooltip, SequencedSet<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());
    // The game's text form: {hide_tooltip, hidden_components: [component type ids]}.
    public static final Codec<TooltipDisplay> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("hide_tooltip", false).forGetter(TooltipDisplay::hideTooltip),
            BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf()
                    .<SequencedSet<DataComponentType<?>>>xmap(LinkedHashSet::new, List::copyOf)
                    .optionalFieldOf("hidden_components", new LinkedHashSet<>()).forGetter(TooltipDisplay::hiddenComponents)
    ).apply(i, TooltipDisplay::new));

    public TooltipDisplay withHidden(DataComponentType<?> type, boolean hidden) {
        LinkedHashSet<DataComponentType<?>> set = new LinkedHashSet<>(hiddenComponents);
        if (hidden) set.add(type);
        else set.remove(type);
        return new TooltipDisplay(hideTooltip, set);
    }

    public boolean shows(DataComponentType<?> type) {
        return !hideTooltip && !hiddenComponents.contains(type);
    }
}
