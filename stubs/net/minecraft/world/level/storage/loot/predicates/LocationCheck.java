// Stand-in for Minecraft's record LocationCheck: true when the context's origin, moved by the offset, passes the location predicate.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Set;
import net.minecraft.advancements.criterion.LocationPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

// Registered as "minecraft:location_check" in BuiltInRegistries.LOOT_CONDITION_TYPE.
public record LocationCheck(LocationPredicate predicate, BlockPos offset) implements LootItemCondition {
    /**
     * Here "predicate" is required and the offset is one BlockPos field; Minecraft's codec makes
     * the predicate optional and reads separate offsetX, offsetY and offsetZ integers.
     */
    public static final MapCodec<LocationCheck> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LocationPredicate.CODEC.fieldOf("predicate").forGetter(LocationCheck::predicate),
            BlockPos.CODEC.optionalFieldOf("offset", BlockPos.ZERO).forGetter(LocationCheck::offset)
    ).apply(i, LocationCheck::new));

    @Override
    public MapCodec<? extends LootItemCondition> codec() {
        return CODEC;
    }

    @Override
    public Set<ContextKey<?>> getReferencedContextParams() {
        return Set.of(LootContextParams.ORIGIN);
    }

    @Override
    public boolean test(LootContext context) {
        Vec3 origin = context.getOptionalParameter(LootContextParams.ORIGIN);
        return origin != null && predicate.matches(context.getLevel(),
                origin.x + offset.getX(), origin.y + offset.getY(), origin.z + offset.getZ());
    }
}
