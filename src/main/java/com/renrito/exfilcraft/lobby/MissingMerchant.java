package com.renrito.exfilcraft.lobby;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The "missing merchant" event. A random lobby trader ({@linkplain
 * LobbyVillagers}) is captured and removed from the Outpost; once rescued they
 * respawn at their old spot, grant the rescuer a one-time reward on first talk
 * and give the rescuer a discount for one raid cycle. State is kept in
 * {@link com.renrito.exfilcraft.data.RescueStatusData}.
 *
 * <p>Each roll goes through the same 25% gate ({@link #tryStartEvent}) and only
 * fires while no other merchant event is in progress.
 */
public final class MissingMerchant {

    /** 25% gate per roll. */
    private static final float EVENT_CHANCE = 0.25f;
    /** Integer-percent form of {@link #EVENT_CHANCE}. */
    private static final int EVENT_CHANCE_PCT = (int) (EVENT_CHANCE * 100);
    /** Tick interval of the {@link #tick} poll. */
    private static final int TICK_EVERY = 40;
    /** One discount cycle: the overworld raid map's duration, 36000 ticks if it isn't registered. */
    private static long cycleTicks() {
        // The duration is looked up on every call, so a change in the registered overworld map's
        // duration affects running discount cycles immediately.
        return com.renrito.exfilcraft.raid.RaidMapRegistry.get("overworld")
                .map(com.renrito.exfilcraft.raid.RaidMap::durationTicks)
                .orElse(36000);
    }

    private MissingMerchant() {}

    /**
     * Reconcile a stored capture against the live lobby. If a villager of the
     * captured job (exact match on {@link LobbyVillagers#jobOf}; faction
     * officers excluded) is present at the Outpost, the capture is stale and is
     * cleared so a new event can roll. If none is found, the captured state is
     * left intact.
     */
    public static void reconcile(net.minecraft.server.MinecraftServer server) {
        if (server == null) return;
        com.renrito.exfilcraft.data.RescueStatusData rs =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        // Nothing captured → nothing to clear.
        if (!rs.merchantCaptured()) return;
        net.minecraft.server.level.ServerLevel overworld =
                server.getLevel(com.renrito.exfilcraft.registry.ModDimensions.lobbyLevelKey());
        // Without the lobby level the capture can't be checked, so it is kept.
        if (overworld == null) return;

        // Load the Market so its merchant villagers can be seen.
        loadMarket(overworld);
        String job = rs.merchantJob();
        // The job must match exactly, and faction officers are skipped just as in captureRandom.
        var present = overworld.getEntities(
                net.minecraft.world.level.entity.EntityTypeTest.forClass(
                        net.minecraft.world.entity.npc.villager.Villager.class),
                v -> !com.renrito.exfilcraft.lobby.LobbyVillagers.isFactionOfficer(v)
                        && job.equals(com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(v)));
        boolean merchantLive = !present.isEmpty();

        if (merchantLive) {
            // The merchant is back at the Outpost, so the captured state is stale.
            com.renrito.exfilcraft.ExfilCraft.LOGGER.info(
                    "Missing-merchant reconcile: '{}' is present at the Outpost — clearing stale captured state", job);
            // A stale capture is cleared only when a live same-job merchant is actually seen.
            rs.clearMerchantEvent();
        }
    }

    /**
     * Roll a missing-merchant event: 25% that a random lobby trader is captured
     * and removed from the Market. No-op unless no merchant event is in progress.
     */
    public static void tryStartEvent(net.minecraft.server.MinecraftServer server, RandomSource rng) {
        if (server == null) return;
        com.renrito.exfilcraft.data.RescueStatusData rs =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        if (!rs.merchantEventIdle()) return;               // one cycle at a time
        // nextFloat is in [0, 1), so the test passes with probability exactly 0.25.
        if (rng.nextFloat() < EVENT_CHANCE) {              // 25% per roll
            captureRandom(server);
        }
    }

    // Deferred boot roll: armed at start, it fires from tick() once the Market's
    // merchants are loaded and can be seen, or is dropped after the give-up window.
    private static boolean bootRollPending = false;
    private static int bootRollWaitedTicks = 0;
    private static final int BOOT_ROLL_GIVE_UP_TICKS = 200;  // ~10s of 40-tick polls
    private static final int LOBBY_LOAD_CHUNKS = 3;

    /** Arm the one-shot deferred boot roll. */
    public static void armBootRoll() {
        bootRollPending = true;
        // Re-arming restarts the give-up window from zero.
        bootRollWaitedTicks = 0;
    }

    /**
     * True once at least one lobby merchant villager (one with a job; faction
     * officers excluded) is loaded in the lobby. This is the same entity set the
     * capture roll picks from.
     */
    private static boolean merchantsLoaded(net.minecraft.server.MinecraftServer server) {
        net.minecraft.server.level.ServerLevel lobby =
                server.getLevel(com.renrito.exfilcraft.registry.ModDimensions.lobbyLevelKey());
        // With no lobby level this returns false, so an armed boot roll waits out the give-up
        // window and is dropped.
        if (lobby == null) return false;
        return !lobby.getEntities(
                net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.npc.villager.Villager.class),
                v -> !com.renrito.exfilcraft.lobby.LobbyVillagers.isFactionOfficer(v)
                        && !com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(v).isEmpty()).isEmpty();
    }

    /**
     * Load the chunks around the Market site so its merchants are seen and
     * capturable. {@code getChunk} returns an already-loaded chunk as is.
     */
    private static void loadMarket(net.minecraft.server.level.ServerLevel lobby) {
        // The shift turns a block coordinate into a chunk coordinate and floors for negatives, so
        // -1 >> 4 gives -1. With a radius of 3, 7 x 7 = 49 chunks are loaded.
        int cX = com.renrito.exfilcraft.dimension.LobbyManager.siteX() >> 4;
        int cZ = com.renrito.exfilcraft.dimension.LobbyManager.siteZ() >> 4;
        for (int cx = cX - LOBBY_LOAD_CHUNKS; cx <= cX + LOBBY_LOAD_CHUNKS; cx++) {
            for (int cz = cZ - LOBBY_LOAD_CHUNKS; cz <= cZ + LOBBY_LOAD_CHUNKS; cz++) {
                // This loads the chunk if needed and runs on the calling thread.
                lobby.getChunk(cx, cz);
            }
        }
    }

    /**
     * Server-tick poll, run every {@link #TICK_EVERY} ticks. While the boot roll
     * is armed it fires {@link #tryStartEvent} as soon as the lobby merchants are
     * loaded, or gives up after {@link #BOOT_ROLL_GIVE_UP_TICKS}. It also ends the
     * rescue discount once a full cycle has passed.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        // getTickCount() % 40 limits the body to one server tick in 40.
        if (server.getTickCount() % TICK_EVERY != 0) return;

        if (bootRollPending) {
            // The wait counts up in 40-tick poll steps, so the 200-tick give-up is reached on the
            // 5th poll without seeing any merchants.
            bootRollWaitedTicks += TICK_EVERY;
            if (merchantsLoaded(server)) {
                // Pending is cleared before the roll, so the boot roll happens at most once, even
                // when the 25% gate fails.
                bootRollPending = false;
                // The roll uses the overworld's random source, while the pick in captureRandom
                // uses the lobby's.
                tryStartEvent(server, server.overworld().getRandom());
            } else if (bootRollWaitedTicks >= BOOT_ROLL_GIVE_UP_TICKS) {
                // Merchants never seen loaded in the give-up window: drop the roll.
                bootRollPending = false;
            }
        }

        // Discount cycle: once it lapses, clear the whole event state.
        com.renrito.exfilcraft.data.RescueStatusData rs =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        // This is the same lapse test as rescueDiscountFor, so the discount and the stored state
        // end on the same game tick.
        if (rs.merchantRescued()
                && server.overworld().getGameTime() - rs.merchantDiscountArrival() >= cycleTicks()) {
            rs.clearMerchantEvent();
        }
    }

    /**
     * Capture one randomly chosen trader from the Market: pick a merchant
     * uniformly, store its job and position, and remove every merchant of that
     * job.
     */
    private static void captureRandom(net.minecraft.server.MinecraftServer server) {
        net.minecraft.server.level.ServerLevel lobby =
                server.getLevel(com.renrito.exfilcraft.registry.ModDimensions.lobbyLevelKey());
        if (lobby == null) return;
        // The Market chunks must be loaded before collecting, or merchants in unloaded chunks
        // would not be candidates and the roll would find nobody.
        loadMarket(lobby);

        // Collect every trader with a job; faction officers are never captured.
        java.util.List<net.minecraft.world.entity.npc.villager.Villager> merchants = new java.util.ArrayList<>();
        for (var v : lobby.getEntities(
                net.minecraft.world.level.entity.EntityTypeTest.forClass(net.minecraft.world.entity.npc.villager.Villager.class),
                v -> !com.renrito.exfilcraft.lobby.LobbyVillagers.isFactionOfficer(v)
                        && !com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(v).isEmpty())) {
            merchants.add(v);
        }
        // Nothing is stored on this path, so the event stays free and a later roll can try again.
        if (merchants.isEmpty()) {
            com.renrito.exfilcraft.ExfilCraft.LOGGER.warn(
                    "Missing-merchant event: no lobby merchants found to capture (lobby empty/unloaded)");
            return;
        }

        // The list is non-empty here, so nextInt(size) is valid and each merchant is equally
        // likely.
        net.minecraft.world.entity.npc.villager.Villager pick =
                merchants.get(lobby.getRandom().nextInt(merchants.size()));
        String job = com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(pick);

        // Store the captured trader's job and pose, then remove all merchants of that job.
        net.minecraft.core.BlockPos p = pick.blockPosition();
        // The spot and yaw are read from the pick before it is discarded. onRescued later respawns
        // the merchant from exactly these stored values.
        com.renrito.exfilcraft.data.RescueStatusData.get(server)
                .setMerchantCaptured(job, p.getX(), p.getY(), p.getZ(), pick.getYRot());
        int removed = 0;
        // Every merchant of the captured job is removed, not just the pick. reconcile clears the
        // capture as soon as any same-job villager is at the Outpost, so a leftover duplicate
        // would end the event at once.
        for (var v : merchants) {
            if (job.equals(com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(v))) {
                v.discard();
                removed++;
            }
        }
        com.renrito.exfilcraft.ExfilCraft.LOGGER.info(
                "Missing-merchant event: '{}' captured from the Outpost ({} removed)", job, removed);
    }

    /**
     * Called when the captured merchant is rescued. Respawns them at their
     * stored spot in the lobby, tags them as the rescued merchant, records the
     * rescue and messages the rescuer.
     */
    public static void onRescued(net.minecraft.server.MinecraftServer server, net.minecraft.server.level.ServerPlayer rescuer) {
        if (server == null) return;
        com.renrito.exfilcraft.data.RescueStatusData rs =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        if (!rs.merchantCaptured()) return;           // no merchant captured

        net.minecraft.server.level.ServerLevel lobby =
                server.getLevel(com.renrito.exfilcraft.registry.ModDimensions.lobbyLevelKey());
        if (lobby != null) {
            // Load the chunk at the stored spot so the spawn lands in a loaded chunk.
            lobby.getChunk(rs.merchantX() >> 4, rs.merchantZ() >> 4);
            var npc = com.renrito.exfilcraft.lobby.LobbyVillagers.spawn(lobby,
                    new net.minecraft.core.BlockPos(rs.merchantX(), rs.merchantY(), rs.merchantZ()),
                    rs.merchantJob(), rs.merchantYaw());
            // If spawning fails or the lobby level is missing, no entity carries the tag. The
            // rescue is still recorded below, but the reward and discount checks both require the
            // tag.
            if (npc != null) {
                // Tag the returning trader for the reward and discount checks.
                npc.getPersistentData().putBoolean("exfilcraft:rescued_merchant", true);
                npc.getPersistentData().putString("exfilcraft:rescued_merchant_by", rescuer.getUUID().toString());
            }
        }

        // The time recorded here is overworld game time, the same clock that tick and
        // rescueDiscountFor subtract from.
        rs.setMerchantRescued(rescuer.getUUID(), server.overworld().getGameTime());
        rescuer.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "The " + com.renrito.exfilcraft.lobby.LobbyVillagers.displayJob(rs.merchantJob())
                        + " made it back to The Market. Talk to them for your reward."), false);
    }

    /**
     * Grant the one-time reward (emeralds and experience levels) to the rescuer
     * the first time they talk to the rescued merchant. No-op for other
     * traders, other players, or if the reward was already claimed.
     */
    public static void grantRewardIfFirstTalk(net.minecraft.server.level.ServerPlayer player,
                                              net.minecraft.world.entity.npc.villager.Villager merchant) {
        if (!merchant.getPersistentData().getBooleanOr("exfilcraft:rescued_merchant", false)) return;  // not the rescued one
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        if (server == null) return;
        com.renrito.exfilcraft.data.RescueStatusData rs =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        // The reward is once per rescue: it needs a recorded rescue and an unclaimed reward.
        if (!rs.merchantRescued() || rs.merchantRewardClaimed()) return;
        // Only the player who rescued the merchant gets the reward.
        UUID rescuer = rs.merchantRescuer(); 
        // A null rescuer never matches, so no player gets the reward.
        if (rescuer == null || !rescuer.equals(player.getUUID())) return;
        if (!isCurrentRescued(merchant, rs, rescuer)) return;

        RandomSource r = player.getRandom();
        // nextInt(9) returns 0..8, so the count is 8..16 inclusive.
        int emeralds = 8 + r.nextInt(9);                       // 8-16 emeralds
        giveOrDrop(player, new ItemStack(Items.EMERALD, emeralds));
        player.giveExperienceLevels(4);
        // The claim is recorded only after the emeralds and levels are given.
        rs.setMerchantRewardClaimed(true);
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "Thanks for the rescue! Enjoy a standing discount here for a while."), false);
    }

    /**
     * The discount fraction to apply to {@code merchant}'s offers for
     * {@code player}: a flat {@link #RESCUE_DISCOUNT} if the merchant is the
     * rescued one, the player is the rescuer and the discount cycle hasn't
     * lapsed, else {@code 0}.
     */
    public static double rescueDiscountFor(ServerPlayer player,
                                           net.minecraft.world.entity.npc.villager.Villager merchant) {
        if (!merchant.getPersistentData().getBooleanOr("exfilcraft:rescued_merchant", false)) return 0.0;
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        if (server == null) return 0.0;
        com.renrito.exfilcraft.data.RescueStatusData rs =
                com.renrito.exfilcraft.data.RescueStatusData.get(server);
        if (!rs.merchantRescued()) return 0.0;
        UUID rescuer = rs.merchantRescuer();
        if (rescuer == null || !rescuer.equals(player.getUUID())) return 0.0;
        if (!isCurrentRescued(merchant, rs, rescuer)) return 0.0;
        // The discount is active while elapsed < cycle. For example, arrival 1000 with a
        // 36000-tick cycle discounts through game time 36999 and ends at 37000.
        return server.overworld().getGameTime() - rs.merchantDiscountArrival() >= cycleTicks() ? 0.0 : RESCUE_DISCOUNT;
    }

    /** Flat price reduction for the rescued merchant's offers. */
    public static final double RESCUE_DISCOUNT = 0.15;
    /** Entity-data flag marking the rescued merchant; checked by the reward and discount. */
    private static final String RESCUED_TAG = "exfilcraft:rescued_merchant";

    /** Give {@code stack}, dropping it at the player's feet if the inventory is full. */
    private static void giveOrDrop(net.minecraft.server.level.ServerPlayer player, ItemStack stack) {
        // Inventory.add leaves in the stack whatever did not fit, so only the remainder is
        // dropped.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /** True if {@code merchant} is the one returned by the current rescue: same job and same stored rescuer. */
    private static boolean isCurrentRescued(net.minecraft.world.entity.npc.villager.Villager merchant,
                                            com.renrito.exfilcraft.data.RescueStatusData rs, UUID rescuer) {
        return com.renrito.exfilcraft.lobby.LobbyVillagers.jobOf(merchant).equals(rs.merchantJob())
                && rescuer.toString().equals(
                        merchant.getPersistentData().getStringOr("exfilcraft:rescued_merchant_by", ""));
    }

    // --- Deploy-panel note ---
    /**
     * The deploy-panel note while a merchant is missing: a per-job "why they
     * left" line plus one of four "bring them home" lines, picked from a second
     * hash mix. Deterministic on the captured coords and job; empty string when
     * no merchant job is stored.
     */
    public static String deployPanelNote(com.renrito.exfilcraft.data.RescueStatusData rs) {
        String job = rs.merchantJob();
        // Without a stored job there is nothing to describe.
        if (job.isEmpty()) return "";
        String[] reasons = leavingReasons(job);
        // Integer overflow here just wraps, and floorMod keeps the index in range even when h is
        // negative. For example, with 3 reasons and h = -5, floorMod gives 1, where % would give
        // -2.
        int h = rs.merchantX() * 31 + rs.merchantZ() * 17 + job.hashCode();
        String reason = reasons[Math.floorMod(h, reasons.length)];
        // A second mix of h picks the "bring them home" line so it doesn't move in step with the
        // reason line. Both depend only on the stored coords and job, so the note stays the same
        // on every refresh while one capture lasts.
        String action = BRING_HOME[Math.floorMod(h * 31 + 7, BRING_HOME.length)];
        return reason + ' ' + action;
    }

    private static final String[] BRING_HOME = {
            "If you spot them while you're out, bring them home.",
            "Keep an eye out on your next raid and walk them back safely.",
            "Find them out there and escort them to an extraction portal.",
            "Bring them home in one piece and they'll be grateful."};

    /** "Why they left" lines for {@code job}, for the deploy-panel note. */
    private static String[] leavingReasons(String job) {
        return switch (job) {
            case "repairsmith" -> new String[]{
                    "The repairsmith went out for materials and never came back.",
                    "The repairsmith left to salvage parts from a ruin and has not been seen since.",
                    "The repairsmith set off to barter for whetstones and has gone quiet."};
            case "armorer" -> new String[]{
                    "The armorer set off to a mountain iron vein and never came back.",
                    "The armorer went rare ore hunting and hasn't returned.",
                    "The armorer left to field-test a new chestplate and has gone quiet."};
            case "weaponsmith" -> new String[]{
                    "The weaponsmith trekked out to a rich ore seam and hasn't returned.",
                    "The weaponsmith went to chop timber for charcoal and never made it home.",
                    "The weaponsmith set out chasing a rumor and has not been seen since."};
            case "butcher" -> new String[]{
                    "The butcher went out to hunt fresh game for the smokehouse and hasn't come back.",
                    "The butcher left before dawn to track a big herd and is long overdue.",
                    "The butcher set off to trade for rare spices and never returned."};
            case "cartographer" -> new String[]{
                    "The cartographer left to chart the blank edges of the map and hasn't returned.",
                    "The cartographer went to survey a distant ridge and dropped out of contact.",
                    "The cartographer set out chasing a legend of a hidden vault and vanished."};
            case "cleric" -> new String[]{
                    "The cleric slipped away on a pilgrimage for rare reagents and hasn't returned.",
                    "The cleric went to gather herbs and never came home.",
                    "The cleric left to bless a far shrine and has gone missing."};
            case "farmer" -> new String[]{
                    "The farmer went foraging for wild seeds and ripe crops and hasn't come home.",
                    "The farmer left to trade for a rare sapling and never returned.",
                    "The farmer set out to find richer soil beyond the hills and vanished."};
            case "fisherman" -> new String[]{
                    "The fisherman rowed out to deeper waters chasing a big catch and hasn't come back.",
                    "The fisherman left before dawn for a secret fishing hole and is overdue.",
                    "The fisherman set off to trade his catch downriver and never returned."};
            case "fletcher" -> new String[]{
                    "The fletcher went off gathering feathers and flint and hasn't returned.",
                    "The fletcher left to cut the straightest saplings for bows and never came back.",
                    "The fletcher set out to test a new design and has gone quiet."};
            case "leatherworker" -> new String[]{
                    "The leatherworker set out to hunt hides for tanning and hasn't come home.",
                    "The leatherworker left to gather oak bark for the tannery and vanished.",
                    "The leatherworker went to trade for exotic pelts and never returned."};
            case "librarian" -> new String[]{
                    "The librarian ventured out chasing a rumor of a lost tome and hasn't returned.",
                    "The librarian left to copy runes from an old ruin and dropped out of contact.",
                    "The librarian set off to trade for rare ink and never came home."};
            case "mason" -> new String[]{
                    "The mason headed to a far quarry for flawless stone and is overdue.",
                    "The mason left to study an ancient wall's craftsmanship and vanished.",
                    "The mason set out to haul back a prized block and never returned."};
            case "shepherd" -> new String[]{
                    "The shepherd wandered off after a stray flock and hasn't returned.",
                    "The shepherd left to find greener pasture and never came home.",
                    "The shepherd set out to trade wool at a distant market and vanished."};
            case "toolsmith" -> new String[]{
                    "The toolsmith went digging for ore to forge new tools and hasn't come back.",
                    "The toolsmith left to salvage metal from old ruins and is overdue.",
                    "The toolsmith set out to test a new pickaxe and never returned."};
            // Generic line for any other trader job.
            default -> new String[]{
                    "The " + job + " merchant went out gathering supplies and hasn't returned."};
        };
    }
}
