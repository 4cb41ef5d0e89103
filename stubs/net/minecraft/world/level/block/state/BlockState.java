// Stand-in for Minecraft's class BlockState: one block with one set of property values.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** Written as the block's id with its properties, e.g. "minecraft:chest[facing=north,type=single]". */
    // Vanilla's {"Name": id, "Properties": {name: value}} form, read by way of the string form.
    private static final Codec<BlockState> OBJECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("Name").forGetter(st -> String.valueOf(BuiltInRegistries.BLOCK.getKey(st.getBlock()))),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(st -> Map.of())
    ).apply(i, (name, props) -> parse(props.isEmpty() ? name : name + props.entrySet().stream()
            .map(e -> e.getKey() + "=" + e.getValue()).collect(java.util.stream.Collectors.joining(",", "[", "]")))));
    /**
     * Encodes through the string form, so output looks like "id[prop=value,...]" rather than
     * Minecraft's {Name, Properties} object, which this codec only accepts when reading.
     */
    public static final Codec<BlockState> CODEC = Codec.withAlternative(
            Codec.STRING.xmap(BlockState::parse, BlockState::write), OBJECT_CODEC);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        super(owner, values, definition);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    // ---- NeoForge's block-state extension hooks ----

    public void setBedOccupied(Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
        if (hasProperty(net.minecraft.world.level.block.BedBlock.OCCUPIED)) {
            level.setBlock(pos, setValue(net.minecraft.world.level.block.BedBlock.OCCUPIED, occupied), 3);
        }
    }

    /**
     * Ignores level, pos and entity and refuses only bedrock and barrier, unlike NeoForge, where
     * the answer depends on the entity type and the block's immunity tags.
     */
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        return !is(Blocks.BEDROCK) && !is(Blocks.BARRIER);
    }

    public float getEnchantPowerBonus(LevelReader level, BlockPos pos) {
        return is(Blocks.BOOKSHELF) ? 1.0F : 0.0F;
    }

    public boolean isBed(BlockGetter level, BlockPos pos, LivingEntity sleeper) {
        return getBlock() instanceof net.minecraft.world.level.block.BedBlock;
    }

    public boolean isLadder(LevelReader level, BlockPos pos, LivingEntity entity) {
        return getBlock() instanceof net.minecraft.world.level.block.LadderBlock;
    }

    public float getFriction(LevelReader level, BlockPos pos, Entity entity) {
        return getBlock().getFriction();
    }

    static String write(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        StringBuilder sb = new StringBuilder(String.valueOf(id));
        if (!state.getValues().isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(nameOf(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }

    /**
     * Unknown ids give air, and malformed pairs, unknown properties or bad values are skipped,
     * where Minecraft's block-state parser throws.
     */
    static BlockState parse(String text) {
        int b = text.indexOf('[');
        String name = b < 0 ? text : text.substring(0, b);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(name));
        if (block == null) block = Blocks.AIR;
        BlockState state = block.defaultBlockState();
        if (b >= 0 && text.endsWith("]")) {
            for (String pair : text.substring(b + 1, text.length() - 1).split(",")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                Property<?> p = block.getStateDefinition().getProperty(pair.substring(0, eq));
                if (p != null) state = withNamed(state, p, pair.substring(eq + 1));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
}
