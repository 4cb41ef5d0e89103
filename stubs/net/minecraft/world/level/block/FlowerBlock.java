// Stand-in for Minecraft's class FlowerBlock: a flower with its suspicious stew effects.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.*;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a flower's suspicious stew effects, either given as a ready list or built from one effect
 * and a duration in seconds turned into ticks (7 seconds gives 140). Unlike Minecraft, codec()
 * returns null here instead of the block's codec.
 */
public class FlowerBlock extends VegetationBlock {
    public FlowerBlock(Holder<net.minecraft.world.effect.MobEffect> effect, float seconds, BlockBehaviour.Properties properties) {
        this(makeEffectList(effect, seconds), properties);
    }

    public FlowerBlock(net.minecraft.world.item.component.SuspiciousStewEffects effects, BlockBehaviour.Properties properties) {
        super(properties);
        this.suspiciousStewEffects = effects;
    }

    @Override
    protected MapCodec<? extends FlowerBlock> codec() {
        return null;
    }

    protected static final com.mojang.serialization.MapCodec<net.minecraft.world.item.component.SuspiciousStewEffects> EFFECTS_FIELD =
            net.minecraft.world.item.component.SuspiciousStewEffects.CODEC.fieldOf("suspicious_stew_effects");

    private final net.minecraft.world.item.component.SuspiciousStewEffects suspiciousStewEffects;

    protected static net.minecraft.world.item.component.SuspiciousStewEffects makeEffectList(
            Holder<net.minecraft.world.effect.MobEffect> effect, float seconds) {
        return new net.minecraft.world.item.component.SuspiciousStewEffects(List.of(
                new net.minecraft.world.item.component.SuspiciousStewEffects.Entry(effect, Math.round(seconds * 20.0F))));
    }

    public net.minecraft.world.item.component.SuspiciousStewEffects getSuspiciousEffects() {
        return suspiciousStewEffects;
    }
}
