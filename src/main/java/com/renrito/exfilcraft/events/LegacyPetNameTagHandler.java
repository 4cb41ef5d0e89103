package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Repairs pets on a home plot as they join it.
 *
 * <p>Pets without a quest stamp only get a stuck always-on name tag hidden.
 * Quest pets that came home before adoption existed are adopted now: made
 * vulnerable, their name tag hidden, their quest stamp removed, and tamed to
 * the plot's owner.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LegacyPetNameTagHandler {
    private LegacyPetNameTagHandler() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Repairs are made on the server only; the client copy of the pet is not touched.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof TamableAnimal pet)) return;
        // Pets in any other dimension are left exactly as they are.
        if (!ModDimensions.isHomeLevel(event.getLevel().dimension())) return;

        // With no quest stamp, the pet only has its name tag hidden, and only when it is still
        // shown.
        if (QuestActors.stampedId(pet) == null) {
            // An adopted pet: only hide a name tag that is still shown.
            if (pet.isCustomNameVisible()) {
                pet.setCustomNameVisible(false);
                // The type name stands in for a pet with no custom name, so the log line always
                // names something.
                ExfilCraft.LOGGER.info("Hid the stuck always-on name tag of adopted pet '{}' (adopted before the tag hide existed)",
                        pet.getCustomName() != null ? pet.getCustomName().getString() : pet.getType().toString());
            }
            return;
        }

        // The pet is made vulnerable and its tag hidden before the stamp goes, so it ends up like
        // other pets.
        pet.setInvulnerable(false);
        pet.setCustomNameVisible(false);
        // Drop the quest stamp so the pet is no longer treated as a quest actor.
        pet.getPersistentData().remove("exfilcraft:npc_id");

        UUID owner = ModDimensions.homeOwner(event.getLevel().dimension());
        // A plot with no known owner still gets the pet unstamped and vulnerable, but leaves it
        // untamed. The log then shows a null owner.
        if (owner != null) {
            pet.setTame(true, false);
            pet.setOwnerReference(EntityReference.of(owner));
        }
        ExfilCraft.LOGGER.info("Finished the adoption of quest pet '{}' on the plot of {} (it came home before the adoption existed)",
                pet.getCustomName() != null ? pet.getCustomName().getString() : pet.getType().toString(),
                owner);
    }
}
