// Stand-in for Minecraft's class CopyComponentsFunction: copies the components the looted block entity writes for
// its item onto the stack ("minecraft:copy_components"), all or the included ones.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record CopyComponentsFunction(String source, Optional<List<DataComponentType<?>>> include)
        implements LootItemFunction {
    public static final MapCodec<CopyComponentsFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.validate(s -> s.equals("block_entity") ? DataResult.success(s)
                    : DataResult.error(() -> "No copy source " + s + " in the stand-in"))
                    .fieldOf("source").forGetter(CopyComponentsFunction::source),
            BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf().optionalFieldOf("include")
                    .forGetter(CopyComponentsFunction::include))
            .apply(i, CopyComponentsFunction::new));

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        return CODEC;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        BlockEntity from = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (from == null) return stack;
        for (TypedDataComponent<?> component : from.collectComponents()) {
            if (include.map(types -> types.contains(component.type())).orElse(true)) copy(stack, component);
        }
        return stack;
    }

    private static <T> void copy(ItemStack stack, TypedDataComponent<T> component) {
        stack.set(component.type(), component.value());
    }
}
