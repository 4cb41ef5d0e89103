/*
 * One item class serves each catalog-driven mini: every instance keeps a catalog entry, and that
 * entry supplies the entity type, the spawn call and the sound and pitch that MiniItem's shared
 * deploy flow uses.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniMobEntity;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A mini item whose entity type, sound and pitch come from a catalog entry. */
public class MiniMobItem extends Item implements MiniItem {

    /**
     * Fixed at construction; the overrides below all read from it, so how an instance deploys
     * follows its row.
     */
    private final MiniCatalog.Entry row;

    public MiniMobItem(Properties properties, MiniCatalog.Entry row) {
        super(properties);
        this.row = row;
    }

    public MiniCatalog.Entry row() {
        return row;
    }

    @Override
    public EntityType<? extends AbstractMiniEntity> miniType() {
        // Resolved from the entry's id on each call rather than stored on the item.
        return ModEntities.miniType(row.id());
    }

    @Override
    public @Nullable AbstractMiniEntity spawnMini(ServerLevel level, double x, double y, double z, float yaw, UUID owner) {
        // Unlike the fixed minis, the entry itself is passed into the spawn; a null return fails
        // the deploy.
        return MiniMobEntity.spawn(level, row, x, y, z, yaw, owner);
    }

    @Override
    public SoundEvent deploySound() {
        // The entry's put-away sound and pitch double as the deploy sound, played at the default
        // volume of 0.5.
        return row.putAwaySound().get();
    }

    @Override
    public float deployPitch() {
        return row.putAwayPitch();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return MiniItem.deployInHand(level, player, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        return MiniItem.deployOn(ctx);
    }
}
