package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.BackpackBlock;
import com.renrito.exfilcraft.block.BackpackBlockEntity;
import com.renrito.exfilcraft.extraction.ExtractionFootprint;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places a backpack block at a dead player's death site holding their drops.
 */
public final class DeathBackpack {
    private DeathBackpack() {}

    /** The owner's name and the cause of death, kept on the pack beside the
     *  gear. The cause stays a {@link Component} so its structure survives. */
    public record Mark(String owner, Component cause) {
        /**
         * Missing fields decode to an empty owner and an empty cause instead of failing.
         */
        public static final Codec<Mark> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("owner", "").forGetter(Mark::owner),
                ComponentSerialization.CODEC.optionalFieldOf("cause", Component.empty())
                        .forGetter(Mark::cause)
        ).apply(i, Mark::new));

        /**
         * The network codec has no defaults, so both fields are always written.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Mark> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Mark::owner,
                        ComponentSerialization.STREAM_CODEC, Mark::cause,
                        Mark::new
                );

        /**
         * This wraps the mark for packs that may carry none.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf,
                Optional<Mark>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    }

    /**
     * The victim's death message with the first translation argument (the
     * victim's own name) replaced by an empty component. Style and siblings are
     * kept. Non-translatable messages, or ones without arguments, are returned
     * whole.
     */
    public static Component causeOf(ServerPlayer victim) {
        Component full = victim.getCombatTracker().getDeathMessage();
        // Only translatable messages have arguments to strip. Literal messages pass through whole,
        // with the victim's name included.
        if (!(full.getContents() instanceof TranslatableContents tc)) return full;
        Object[] args = tc.getArgs();
        if (args.length == 0) return full;
        // Replace the victim argument on a copy rather than mutating the
        // original argument array.
        Object[] stripped = args.clone();
        // Argument 0 is the victim in vanilla death messages. For example, "X drowned" renders as
        // " drowned", which tidyCause turns into "Drowned".
        stripped[0] = Component.empty();
        MutableComponent rebuilt = Component.translatableWithFallback(
                tc.getKey(), tc.getFallback(), stripped);
        // The rebuilt component starts unstyled and without siblings; copying both keeps the
        // colour and any appended parts.
        rebuilt.setStyle(full.getStyle());
        for (Component sibling : full.getSiblings()) rebuilt.append(sibling);
        return rebuilt;
    }

    /**
     * The cause as plain text, trimmed, with its first letter upper-cased.
     */
    public static String tidyCause(Component cause) {
        String text = cause.getString().strip();
        // Empty text is returned at this point because charAt(0) would throw on it.
        if (text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Place one backpack at the victim's feet, or the block above, holding the
     * drops. A {@code wantedLevel} of 1 or more places the murderer's backpack.
     *
     * @return whether a pack was placed; if not, the kit is left to fall loose.
     */
    public static boolean place(ServerPlayer victim, List<ItemEntity> drops, int wantedLevel) {
        if (!(victim.level() instanceof ServerLevel level)) return false;
        String name = victim.getGameProfile().name();
        BlockPos feet = victim.blockPosition();
        BlockPos pos = null;
        StringBuilder refusals = new StringBuilder();
        // Only two spots are tried: the feet first, then one block up.
        for (BlockPos candidate : List.of(feet, feet.above())) {
            String refusal = refusalAt(level, candidate);
            if (refusal == null) {
                pos = candidate;
                break;
            }
            // The reasons are joined with "; " so that one warning can explain both refusals.
            if (refusals.length() > 0) refusals.append("; ");
            refusals.append(candidate).append(' ').append(refusal);
        }
        if (pos == null) {
            ExfilCraft.LOGGER.warn(
                    "death-backpack: no pack for {} -- {}; kit falls loose", name, refusals);
            return false;
        }
        // Any wanted level of 1 or more picks the murderer's pack; zero or less picks the plain
        // one.
        Block packBlock = wantedLevel >= 1
                ? ModBlocks.MURDERERS_BACKPACK.get()
                : ModBlocks.BACKPACK.get();

        var state = packBlock.defaultBlockState().setValue(
                BackpackBlock.FACING, victim.getDirection());
        // If the level refuses the block, nothing has been placed, so false lets the kit fall
        // loose.
        if (!level.setBlock(pos, state, 290)) {
            ExfilCraft.LOGGER.warn(
                    "death-backpack: level refused the pack for {} at {}; kit falls loose", name, pos);
            return false;
        }
        if (level.getBlockEntity(pos) instanceof BackpackBlockEntity pack) {
            Mark mark = new Mark(name, causeOf(victim));
            // Only the item stacks go into the pack, stamped with the current game time.
            pack.fillFromDeath(mark, drops.stream().map(ItemEntity::getItem).toList(), level.getGameTime());
            ExfilCraft.LOGGER.debug("death-backpack: {} pack for {} at {} (died at {}) holding {} stacks",
                    wantedLevel >= 1 ? "murderers" : "plain", name, pos, feet, drops.size());
            return true;
        }
        ExfilCraft.LOGGER.warn(
                "death-backpack: no block entity at {} after placing for {}", pos, name);
        // Take the empty pack back out so the kit falls loose instead.
        level.removeBlock(pos, false);
        return false;
    }

    /**
     * Why a backpack at {@code pos} cannot stand, or {@code null} when it can:
     * outside the build height, a block that cannot be replaced, fluid, or the
     * extraction footprint.
     */
    private static String refusalAt(ServerLevel level, BlockPos pos) {
        // The checks run in order, and the first one that fails becomes the refusal text.
        if (level.isOutsideBuildHeight(pos)) return "outside build height";
        BlockState existing = level.getBlockState(pos);
        if (!existing.canBeReplaced()) {
            return "blocked by " + BuiltInRegistries.BLOCK
                    .getKey(existing.getBlock());
        }
        // The block's own fluid and the level's fluid are both checked, so a replaceable but
        // fluid-filled spot such as a water source is refused.
        if (!existing.getFluidState().isEmpty() || !level.getFluidState(pos).isEmpty()) {
            return "fluid";
        }
        // A pack is never placed where the raid's extraction footprint covers the spot.
        if (ExtractionFootprint.covers(RaidData.get(level), pos)) {
            return "extraction footprint";
        }
        return null;
    }
}
