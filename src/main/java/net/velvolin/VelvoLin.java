/*
 * Attributes deaths from hazards to a player, rewrites the death message to name that player, and
 * can add scoreboard kill points. The block-use callback and the public static entry points record
 * Credit values in static maps keyed by BlockKey or by entity UUID, and onEndServerTick confirms
 * queued placements and prunes old entries at the end of every server tick. onTrackedDamage picks
 * one credit per damage event (direct pet or firework, then a pending falling-impact mark, then a
 * nearby owned hazard) and stores it for the victim. replacementDeathMessage later reads that
 * credit, requires it to be recent and consistent with the victim's last damage source, and
 * applies scoreboard credit at most once per death. Every lookup filters by Credit.cause and by
 * age against the tick-window constants.
 */
package net.velvolin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1671;
import net.minecraft.class_1676;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_2680;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_8111;
import net.minecraft.class_9014;
import net.minecraft.class_9015;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All tracking state is held in static fields shared by every world, so BlockKey carries a world
 * key to keep equal coordinates in different worlds apart. onInitialize must run before the other
 * entry points can find anything, because it loads CONFIG and registers the two event handlers
 * that feed HAZARDS, DISPENSERS and PENDING_PLACEMENTS.
 */
public final class VelvoLin implements ModInitializer {
    public static final String MOD_ID = "killcreditplus";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Window for per-victim data: a LAST_DAMAGE_CREDIT entry set at tick 1000 is still used at
     * tick 1200 but refused and removed at tick 1201, and cleanup applies the same cutoff to
     * impact marks and scoreboard markers.
     */
    private static final long MESSAGE_CREDIT_TICKS = 200L; // 10 seconds
    /**
     * Ownership window for HAZARDS and FALLING_BLOCK_CREDIT: every lookup rejects a credit when
     * tick - credit.tick exceeds it, and cleanup deletes such entries.
     */
    private static final long HAZARD_OWNER_TICKS = 36000L; // 30 minutes
    /**
     * Ownership window for DISPENSERS, checked in nearestDispenserCredit and cleanup.
     */
    private static final long DISPENSER_OWNER_TICKS = 36000L; // 30 minutes

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Reassigned by loadConfig, so it holds defaults until onInitialize has run.
     */
    private static Config CONFIG = Config.defaults();

    /**
     * Owner credit per hazard block position, written on confirmed placements, tentative anvil or
     * dripstone clicks and refreshed scheduled ticks; all searches for lava, fire, cactus, berry
     * bush, anvil and dripstone read it.
     */
    private static final Map<BlockKey, Credit> HAZARDS = new ConcurrentHashMap<>();
    /**
     * Last player to use each dispenser position, whatever they were holding.
     */
    private static final Map<BlockKey, Credit> DISPENSERS = new ConcurrentHashMap<>();
    /**
     * Latest attributable credit per victim UUID; overwritten by each attributable hit and removed
     * by any hit that cannot be attributed.
     */
    private static final Map<UUID, Credit> LAST_DAMAGE_CREDIT = new ConcurrentHashMap<>();
    /**
     * Owner credit per falling entity UUID, found once by bindFallingBlockOwner and refreshed when
     * that entity produces damage.
     */
    private static final Map<UUID, Credit> FALLING_BLOCK_CREDIT = new ConcurrentHashMap<>();
    /**
     * Last known position of each owned falling entity, so damage near it can be credited even
     * when the damage source does not name the entity; nearestActiveFallingCredit ignores entries
     * older than 20 ticks.
     */
    private static final Map<UUID, ActiveFallingBlockCredit> ACTIVE_FALLING_BLOCKS = new ConcurrentHashMap<>();
    /**
     * One-shot marks per victim UUID set by falling-block contact or impact;
     * pendingFallingImpactCredit removes the mark on the victim's next tracked damage, whether or
     * not it is used.
     */
    private static final Map<UUID, FallingImpactCredit> PENDING_FALLING_IMPACT_CREDIT = new ConcurrentHashMap<>();
    /**
     * Tick at which scoreboard credit was last handled for each victim, so repeated calls for one
     * death add points only once.
     */
    private static final Map<UUID, Long> SCOREBOARD_APPLIED_DEATH_TICKS = new ConcurrentHashMap<>();
    /**
     * Iteration in onEndServerTick must hold the list's own lock, as required for a
     * Collections.synchronizedList, because addPending can add entries from the use-block
     * callback.
     */
    private static final List<PendingPlacement> PENDING_PLACEMENTS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onInitialize() {
        loadConfig();
        LOGGER.info("Killcreditplus v1.6.7 LOADED. Scoreboard kill-credit support is {}.", CONFIG.enableScoreboardKillCredits ? "enabled" : "disabled");
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Every path of this callback returns class_1269.field_5811, so it only observes the
            // interaction; it records nothing unless the world is a class_3218, method_8608 is
            // false and the player is a class_3222.
            if (world.method_8608() || !(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }

            class_2338 clicked = hitResult.method_17777();
            // offset is the neighbour of the clicked position on the side given by
            // hitResult.method_17780(); because the placed block may land at either position, both
            // are queued.
            class_2338 offset = clicked.method_10093(hitResult.method_17780());
            long tick = world.method_75260();

            // Remember the last player who used a dispenser so its dispensed projectiles can be credited later.
            class_2680 clickedState = world.method_8320(clicked);
            // Dispenser ownership is recorded before the held item is checked, so any use of the
            // block, even empty-handed, makes the clicking player its owner.
            if (clickedState.method_27852(class_2246.field_10200)) {
                Credit credit = Credit.of(serverPlayer, tick, Cause.DISPENSER, null, "dispenser-use");
                DISPENSERS.put(BlockKey.of(serverWorld, clicked), credit);
                LOGGER.info("KCF dispenser owner tracked: editor={} pos={}", credit.playerName, clicked);
            }

            class_1799 stack = player.method_5998(hand);
            Cause cause = causeFromItem(stack.method_7909());
            // Items that causeFromItem does not map end the callback here, leaving only the
            // dispenser record from above.
            if (cause == null) return class_1269.field_5811;

            Credit credit = Credit.of(serverPlayer, tick, cause, null, "use-block");
            // A position that already holds the hazard before the click is not queued, so a block
            // the player did not place is never confirmed as theirs.
            if (!matchesPlacedHazard(world.method_8320(offset).method_26204(), cause)) addPending(serverWorld, offset, credit);
            if (!matchesPlacedHazard(clickedState.method_26204(), cause)) addPending(serverWorld, clicked, credit);

            // For anvils/pointed dripstone, both the clicked and the predicted placed position
            // become tentative owners right away.
            if (cause == Cause.ANVIL || cause == Cause.DRIPSTONE) {
                // Anvils and dripstone get owners immediately, unlike other hazards, so a block
                // that falls before the two-tick confirmation still has an owner; these guesses
                // are overwritten by later placements at the same position.
                HAZARDS.put(BlockKey.of(serverWorld, offset), credit);
                HAZARDS.put(BlockKey.of(serverWorld, clicked), credit);
                LOGGER.info("KCF tentative falling hazard owner: player={} cause={} clicked={} offset={}",
                        credit.playerName, cause, clicked, offset);
            }

            // Lava and fire may end up next to the clicked block, so watch a small area around it.
            if (cause == Cause.LAVA || cause == Cause.FIRE) {
                // Scans the 5 x 5 x 5 cube of 125 positions centred on the clicked block, queueing
                // each one that does not yet hold the hazard; onEndServerTick later keeps only
                // those where lava or fire actually appeared.
                for (class_2338 p : class_2338.method_10097(clicked.method_10069(-2, -2, -2), clicked.method_10069(2, 2, 2))) {
                    if (!matchesPlacedHazard(world.method_8320(p).method_26204(), cause)) addPending(serverWorld, p.method_10062(), credit);
                }
            }

            LOGGER.info("KCF possible hazard placement: player={} cause={} clicked={} offset={} item={}",
                    credit.playerName, cause, clicked, offset, stack.method_7909());
            return class_1269.field_5811;
        });

        ServerTickEvents.END_SERVER_TICK.register(this::onEndServerTick);
    }

    /**
     * Creates the file with defaults when it is missing, otherwise parses it and writes the
     * sanitized result back; when reading or parsing fails the defaults are used and the file is
     * left untouched.
     */
    private static void loadConfig() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
        if (!Files.exists(path)) {
            CONFIG = Config.defaults();
            writeConfig(path, CONFIG);
            LOGGER.info("KCF created default config at {}", path.toAbsolutePath());
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            Config loaded = GSON.fromJson(reader, Config.class);
            // Gson returns null for an empty file, which is treated the same as a missing one.
            CONFIG = loaded == null ? Config.defaults() : loaded.sanitized();
            // Re-write the normalized config so new settings appear automatically after updates.
            writeConfig(path, CONFIG);
            LOGGER.info("KCF loaded config from {}", path.toAbsolutePath());
        } catch (IOException | JsonSyntaxException e) {
            CONFIG = Config.defaults();
            LOGGER.error("KCF failed to read config {}; using defaults", path.toAbsolutePath(), e);
        }
    }

    /**
     * Always writes a sanitized copy, so a null extraObjectiveNames is stored as an empty list;
     * write errors are only logged and the in-memory CONFIG is kept.
     */
    private static void writeConfig(Path path, Config config) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config.sanitized(), writer);
            }
        } catch (IOException e) {
            LOGGER.error("KCF failed to write config {}", path.toAbsolutePath(), e);
        }
    }

    /**
     * Stores an immutable copy of pos via method_10062, since the queued position is read again
     * ticks later.
     */
    private static void addPending(class_3218 world, class_2338 pos, Credit credit) {
        PENDING_PLACEMENTS.add(new PendingPlacement(world, pos.method_10062(), credit));
    }

    /**
     * Each queued placement is checked once its own world's tick is at least two ticks past the
     * credit tick: a click at tick 100 is skipped at ticks 100 and 101 and resolved at 102.
     * Cleanup runs after the queue on every tick.
     */
    private void onEndServerTick(MinecraftServer server) {
        synchronized (PENDING_PLACEMENTS) {
            Iterator<PendingPlacement> it = PENDING_PLACEMENTS.iterator();
            while (it.hasNext()) {
                PendingPlacement pending = it.next();
                long age = pending.world.method_75260() - pending.credit.tick;
                if (age < 2L) continue;

                class_2680 state = pending.world.method_8320(pending.pos);
                // Only a position whose block now matches the credit's cause becomes owned; the
                // rest are dropped, which is how the 125-position lava or fire area shrinks to the
                // cells that changed.
                if (matchesPlacedHazard(state.method_26204(), pending.credit.cause)) {
                    HAZARDS.put(BlockKey.of(pending.world, pending.pos), pending.credit);
                    LOGGER.info("KCF confirmed owned hazard: player={} cause={} pos={}",
                            pending.credit.playerName, pending.credit.cause, pending.pos);
                }
                // Removed whether it matched or not, so each queued position is examined exactly
                // once.
                it.remove();
            }
        }

        cleanup(server);
    }

    /**
     * Maps the held item to the hazard it can place, or null; a class_1747 item counts as FIRE
     * when its block is one of the two fire blocks, so block items are resolved by the block they
     * place.
     */
    private static Cause causeFromItem(class_1792 item) {
        if (item == class_1802.field_28042) return Cause.DRIPSTONE;
        if (item == class_1802.field_8782 || item == class_1802.field_8750 || item == class_1802.field_8427) return Cause.ANVIL;
        if (item == class_1802.field_17520) return Cause.CACTUS;
        if (item == class_1802.field_16998) return Cause.BERRY_BUSH;
        if (item == class_1802.field_8187) return Cause.LAVA;
        if (item == class_1802.field_8884 || item == class_1802.field_8814) return Cause.FIRE;
        if (item instanceof class_1747 blockItem) {
            class_2248 block = blockItem.method_7711();
            if (block == class_2246.field_10036 || block == class_2246.field_22089) return Cause.FIRE;
        }
        return null;
    }

    /**
     * Decides whether a block confirms a placement of the given cause; FIREWORK, DISPENSER and
     * WOLF are never placed blocks, so they return false and are never confirmed.
     */
    private static boolean matchesPlacedHazard(class_2248 block, Cause cause) {
        return switch (cause) {
            case DRIPSTONE -> block == class_2246.field_28048;
            case LAVA -> block == class_2246.field_10164;
            case FIRE -> block == class_2246.field_10036 || block == class_2246.field_22089;
            case CACTUS -> block == class_2246.field_10029;
            case BERRY_BUSH -> block == class_2246.field_16999;
            case ANVIL -> block == class_2246.field_10535 || block == class_2246.field_10105 || block == class_2246.field_10414;
            case FIREWORK -> false;
            case DISPENSER -> false;
            case WOLF -> false;
        };
    }

    /**
     * Makes the placing class_3222 the owner of a placed anvil or pointed dripstone at once and
     * also queues the position, so the same credit is written again two ticks later if the block
     * is still there.
     */
    public static void onBlockItemPlaced(class_1657 player, class_1937 itemWorld, class_2338 pos, class_2680 state) {
        if (!(itemWorld instanceof class_3218 world)) return;
        if (!(player instanceof class_3222 serverPlayer)) return;

        Cause cause = causeFromFallingBlockState(state);
        if (cause != Cause.ANVIL && cause != Cause.DRIPSTONE) return;

        // A confirmed anvil/pointed dripstone placement makes the placing player the owner of that block.
        long tick = world.method_75260();
        Credit credit = Credit.of(serverPlayer, tick, cause, null, "blockitem-place");
        class_2338 immutable = pos.method_10062();
        HAZARDS.put(BlockKey.of(world, immutable), credit);
        addPending(world, immutable, credit);

        // Pointed dripstone also owns the blocks directly above and below the placed one.
        if (cause == Cause.DRIPSTONE) {
            // Ownership is copied to the positions directly above and below, so a lookup at a
            // neighbouring position of a dripstone stack also finds this player.
            HAZARDS.put(BlockKey.of(world, immutable.method_10084()), credit);
            HAZARDS.put(BlockKey.of(world, immutable.method_10074()), credit);
        }

        LOGGER.info("KCF confirmed falling hazard block item placement: player={} cause={} pos={} block={}",
                credit.playerName, cause, immutable, state.method_26204());
    }

    /**
     * Refreshes the owner of an anvil or dripstone block when it gets a scheduled tick: the exact
     * position is tried first, then the nearest owned block of the same cause within 3
     * horizontally and 8 up or down.
     */
    public static void onFallingHazardScheduledTick(class_3218 world, class_2338 pos, class_2680 state, String source) {
        Cause cause = causeFromFallingBlockState(state);
        if (cause != Cause.ANVIL && cause != Cause.DRIPSTONE) return;

        long tick = world.method_75260();
        Credit credit = HAZARDS.get(BlockKey.of(world, pos));
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            credit = nearestStoredHazardAround(world, pos, tick, cause, 3, 8, 8);
        }
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            LOGGER.info("KCF unowned falling hazard scheduled tick: cause={} pos={} block={} source={}",
                    cause, pos, state.method_26204(), source);
            return;
        }

        // Re-storing with the current tick restarts the ownership window; a credit from tick 0
        // refreshed at tick 30000 stays valid until tick 66000.
        HAZARDS.put(BlockKey.of(world, pos.method_10062()), credit.withTickAndSource(tick, source));
        LOGGER.info("KCF owned falling hazard scheduled tick: player={} cause={} pos={} block={} source={}",
                credit.playerName, cause, pos, state.method_26204(), source);
    }

    public static void onFallingBlockSpawned(class_1540 fallingBlock, class_1937 entityWorld, class_2338 sourcePos, class_2680 state) {
        if (!(entityWorld instanceof class_3218 world)) return;
        Cause cause = causeFromFallingBlockState(state);
        if (cause == null) return;

        long tick = world.method_75260();
        // A null result is only logged; the entity can still be bound later by onFallingBlockTick
        // or the damage hooks.
        Credit credit = bindFallingBlockOwner(fallingBlock, world, sourcePos, state, tick, "spawnFromBlock");
        if (credit == null) {
            LOGGER.info("KCF falling block spawned without owner: entity={} cause={} sourcePos={} block={}",
                    fallingBlock.method_5845(), cause, sourcePos, state.method_26204());
        }
    }

    /**
     * Called per falling entity; while it has an owner, its current position and tick are written
     * to ACTIVE_FALLING_BLOCKS so nearby damage can be matched to it for the next 20 ticks.
     */
    public static void onFallingBlockTick(class_1540 fallingBlock) {
        if (!(fallingBlock.method_73183() instanceof class_3218 world)) return;

        class_2680 state = fallingBlock.method_6962();
        Cause cause = causeFromFallingBlockState(state);
        if (cause != Cause.ANVIL && cause != Cause.DRIPSTONE) return;

        long tick = world.method_75260();
        Credit credit = FALLING_BLOCK_CREDIT.get(fallingBlock.method_5667());
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            // Binding is retried on every tick, so an entity that spawned before its hazard was
            // owned can still pick up an owner later.
            credit = bindFallingBlockOwner(fallingBlock, world, fallingBlock.method_6964(), state, tick, "tick");
        }
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) return;

        ACTIVE_FALLING_BLOCKS.put(fallingBlock.method_5667(),
                new ActiveFallingBlockCredit(BlockKey.of(world, fallingBlock.method_24515()), fallingBlock.method_5667(), fallingBlock.method_24515(), tick, cause, credit));
    }

    /**
     * Owner search widens step by step: the entity's own credit, the exact source position, the
     * nearest owned hazard within 6 horizontally and 24 up or down of the source, then within 8
     * and 32 of the entity's current position. The credit keeps its original tick, so the entity's
     * ownership expires with the hazard's.
     */
    private static Credit bindFallingBlockOwner(class_1540 fallingBlock, class_3218 world, class_2338 sourcePos, class_2680 state, long tick, String why) {
        Cause cause = causeFromFallingBlockState(state);
        if (cause == null) return null;

        Credit credit = FALLING_BLOCK_CREDIT.get(fallingBlock.method_5667());
        // An existing entity credit returns early without touching ACTIVE_FALLING_BLOCKS.
        if (credit != null && credit.cause == cause && tick - credit.tick <= HAZARD_OWNER_TICKS) return credit;

        credit = HAZARDS.get(BlockKey.of(world, sourcePos));
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            credit = nearestStoredHazardAround(world, sourcePos, tick, cause, 6, 24, 24);
        }
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            credit = nearestStoredHazardAround(world, fallingBlock.method_24515(), tick, cause, 8, 32, 32);
        }
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) return null;

        FALLING_BLOCK_CREDIT.put(fallingBlock.method_5667(), credit);
        ACTIVE_FALLING_BLOCKS.put(fallingBlock.method_5667(),
                new ActiveFallingBlockCredit(BlockKey.of(world, fallingBlock.method_24515()), fallingBlock.method_5667(), fallingBlock.method_24515(), tick, cause, credit));
        LOGGER.info("KCF falling block owner tracked via {}: entity={} player={} cause={} sourcePos={} entityPos={} block={}",
                why, fallingBlock.method_5845(), credit.playerName, cause, sourcePos, fallingBlock.method_24515(), state.method_26204());
        return credit;
    }

    /**
     * Links a falling entity to its owner when it creates a damage source; a mismatch between
     * forcedCause and the block state cancels, but a state with no falling cause is accepted and
     * treated as forcedCause.
     */
    public static void onFallingHazardDamageSourceCreated(class_1540 fallingBlock, Cause forcedCause, class_1282 source) {
        if (!(fallingBlock.method_73183() instanceof class_3218 world)) return;
        if (forcedCause != Cause.ANVIL && forcedCause != Cause.DRIPSTONE) return;

        long tick = world.method_75260();
        class_2680 state = fallingBlock.method_6962();
        Cause stateCause = causeFromFallingBlockState(state);
        if (stateCause != null && stateCause != forcedCause) {
            LOGGER.info("KCF falling hazard source ignored due to state mismatch: entity={} forcedCause={} stateCause={} block={} source={}",
                    fallingBlock.method_5845(), forcedCause, stateCause, state.method_26204(), source.method_5525());
            return;
        }

        class_2338 origin = fallingBlock.method_6964();
        Credit credit = FALLING_BLOCK_CREDIT.get(fallingBlock.method_5667());
        if (credit == null || credit.cause != forcedCause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            credit = HAZARDS.get(BlockKey.of(world, origin));
        }
        if (credit == null || credit.cause != forcedCause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            credit = nearestStoredHazardAround(world, origin, tick, forcedCause, 5, 16, 16);
        }
        if (credit == null || credit.cause != forcedCause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            credit = nearestStoredHazardAround(world, fallingBlock.method_24515(), tick, forcedCause, 6, 24, 24);
        }
        if (credit == null || credit.cause != forcedCause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            LOGGER.info("KCF falling hazard damage source had no owner: entity={} cause={} sourceName={} origin={} entityPos={} block={}",
                    fallingBlock.method_5845(), forcedCause, source.method_5525(), origin, fallingBlock.method_24515(), state.method_26204());
            return;
        }

        // The stored copy takes the current tick, the damage source name and forcedCause, so later
        // lookups within the window see a fresh credit.
        Credit refreshed = credit.withTickAndSource(tick, normalize(source.method_5525())).withCause(forcedCause);
        FALLING_BLOCK_CREDIT.put(fallingBlock.method_5667(), refreshed);
        // Keep the owner of this falling entity fresh so hits resolved shortly afterwards can use it.
        ACTIVE_FALLING_BLOCKS.put(fallingBlock.method_5667(),
                new ActiveFallingBlockCredit(BlockKey.of(world, fallingBlock.method_24515()), fallingBlock.method_5667(), fallingBlock.method_24515(), tick, forcedCause, refreshed));
        LOGGER.info("KCF falling hazard damage source linked: entity={} player={} cause={} sourceName={} origin={} entityPos={} block={}",
                fallingBlock.method_5845(), refreshed.playerName, forcedCause, source.method_5525(), origin, fallingBlock.method_24515(), state.method_26204());
    }



    /**
     * Runs before a falling entity damages a class_1309 target: resolves the owner, refreshes the
     * entity's credit and leaves a one-shot mark on the victim that pendingFallingImpactCredit can
     * use during the next five ticks.
     */
    public static void beforeFallingBlockDamagesEntity(class_1540 fallingBlock, class_1297 target, class_3218 world, class_1282 source, float amount) {
        if (!(target instanceof class_1309 livingTarget)) return;

        Cause cause = causeFromFallingBlockState(fallingBlock.method_6962());
        if (cause != Cause.ANVIL && cause != Cause.DRIPSTONE) return;

        long tick = world.method_75260();
        Credit owner = resolveFallingHazardOwner(fallingBlock, world, cause, tick);
        if (owner == null) {
            LOGGER.info("KCF direct falling block damage had no owner: entity={} victim={} cause={} source={} amount={} origin={} entityPos={} block={}",
                    fallingBlock.method_5845(), safeName(livingTarget), cause, source.method_5525(), amount, fallingBlock.method_6964(), fallingBlock.method_24515(), fallingBlock.method_6962().method_26204());
            return;
        }

        // withCause is applied before withTickAndSource, so the stored credit carries this hit's
        // cause, tick and normalized source name.
        Credit credit = owner.withCause(cause).withTickAndSource(tick, normalize(source.method_5525()));
        FALLING_BLOCK_CREDIT.put(fallingBlock.method_5667(), credit);
        ACTIVE_FALLING_BLOCKS.put(fallingBlock.method_5667(),
                new ActiveFallingBlockCredit(BlockKey.of(world, fallingBlock.method_24515()), fallingBlock.method_5667(), fallingBlock.method_24515(), tick, cause, credit));
        PENDING_FALLING_IMPACT_CREDIT.put(livingTarget.method_5667(), new FallingImpactCredit(credit, tick, cause, fallingBlock.method_5667()));

        LOGGER.info("KCF direct falling block victim linked: entity={} victim={} player={} cause={} source={} amount={} origin={} entityPos={} block={}",
                fallingBlock.method_5845(), safeName(livingTarget), credit.playerName, cause, source.method_5525(),
                amount, fallingBlock.method_6964(), fallingBlock.method_24515(), fallingBlock.method_6962().method_26204());
    }

    /**
     * Returns the first valid candidate in this order: the entity's credit, the exact origin,
     * within 8 horizontally and 24 up or down of the origin, then within 8 and 32 of the entity;
     * each is checked for cause and age.
     */
    private static Credit resolveFallingHazardOwner(class_1540 fallingBlock, class_3218 world, Cause cause, long tick) {
        Credit existing = FALLING_BLOCK_CREDIT.get(fallingBlock.method_5667());
        if (existing != null && existing.cause == cause && tick - existing.tick <= HAZARD_OWNER_TICKS) {
            return existing.withCause(cause);
        }

        class_2338 origin = fallingBlock.method_6964();
        Credit atOrigin = HAZARDS.get(BlockKey.of(world, origin));
        if (atOrigin != null && atOrigin.cause == cause && tick - atOrigin.tick <= HAZARD_OWNER_TICKS) {
            return atOrigin.withCause(cause);
        }

        Credit nearOrigin = nearestStoredHazardAround(world, origin, tick, cause, 8, 24, 24);
        if (nearOrigin != null && nearOrigin.cause == cause && tick - nearOrigin.tick <= HAZARD_OWNER_TICKS) {
            return nearOrigin.withCause(cause);
        }

        Credit nearEntity = nearestStoredHazardAround(world, fallingBlock.method_24515(), tick, cause, 8, 32, 32);
        if (nearEntity != null && nearEntity.cause == cause && tick - nearEntity.tick <= HAZARD_OWNER_TICKS) {
            return nearEntity.withCause(cause);
        }

        return null;
    }


    /**
     * Calls onFallingBlockTick first so the entity is bound and its active position updated before
     * the owner search. The search falls back to the origin, nearby stored hazards and finally the
     * nearest active falling entity of the same cause within 8 blocks.
     */
    public static void onFallingBlockImpact(class_1540 fallingBlock, class_1282 damageSource, double fallDistance, float damagePerDistance) {
        onFallingBlockTick(fallingBlock);
        if (!(fallingBlock.method_73183() instanceof class_3218 world)) return;

        class_2680 state = fallingBlock.method_6962();
        Cause cause = causeFromFallingBlockState(state);
        if (cause != Cause.ANVIL && cause != Cause.DRIPSTONE) return;

        long tick = world.method_75260();
        Credit credit = FALLING_BLOCK_CREDIT.get(fallingBlock.method_5667());
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            class_2338 origin = fallingBlock.method_6964();
            credit = HAZARDS.get(BlockKey.of(world, origin));
            if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
                credit = nearestStoredHazardAround(world, origin, tick, cause, 4, 8, 8);
            }
            if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
                credit = nearestStoredHazardAround(world, fallingBlock.method_24515(), tick, cause, 5, 12, 12);
            }
            if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
                credit = nearestActiveFallingCredit(world, fallingBlock.method_24515(), tick, cause, 8.0D);
            }
        }
        if (credit == null || credit.cause != cause || tick - credit.tick > HAZARD_OWNER_TICKS) {
            LOGGER.info("KCF falling impact had no owner: entity={} cause={} pos={} source={} fallDistance={} damagePerDistance={}",
                    fallingBlock.method_5845(), cause, fallingBlock.method_24515(), damageSource.method_5525(), fallDistance, damagePerDistance);
            return;
        }

        Credit finalCredit = credit.withTickAndSource(tick, normalize(damageSource.method_5525()));
        int marked = 0;
        // Every class_1309 in the entity's box grown by 4 horizontally and 6 vertically that
        // passes method_5805 is marked, even if the block never touches it, so later damage within
        // five ticks can use the mark.
        for (class_1309 target : world.method_8390(class_1309.class, fallingBlock.method_5829().method_1009(4.0D, 6.0D, 4.0D), entity -> entity != null && entity.method_5805())) {
            PENDING_FALLING_IMPACT_CREDIT.put(target.method_5667(), new FallingImpactCredit(finalCredit, tick, cause, fallingBlock.method_5667()));
            marked++;
        }
        LOGGER.info("KCF falling impact owner marked: entity={} player={} cause={} pos={} victimsMarked={} source={} fallDistance={} damagePerDistance={}",
                fallingBlock.method_5845(), finalCredit.playerName, cause, fallingBlock.method_24515(), marked, damageSource.method_5525(), fallDistance, damagePerDistance);
    }

    /**
     * The first non-null source wins: a direct pet or firework credit, then a falling-impact mark,
     * then an environmental search. The winner is stored with the current tick and source name,
     * and when none applies any older credit for the victim is removed.
     */
    public static void onTrackedDamage(class_1309 victim, class_1282 source, float amount) {
        if (!(victim.method_73183() instanceof class_3218 world)) return;

        long tick = world.method_75260();
        String sourceName = normalize(source.method_5525());
        UUID victimUuid = victim.method_5667();

        Credit direct = directCredit(source, tick);
        if (direct != null) {
            Credit refreshed = direct.withTickAndSource(tick, sourceName);
            LAST_DAMAGE_CREDIT.put(victimUuid, refreshed);
            LOGGER.info("KCF direct credit: victim={} killer={} cause={} source={} amount={}",
                    safeName(victim), refreshed.playerName, refreshed.cause, source.method_5525(), amount);
            return;
        }

        // Reached only when there is no direct credit, and it removes the victim's mark even when
        // it returns null, so a mark is never reused for a later hit.
        Credit pendingFallingImpact = pendingFallingImpactCredit(victim, source, sourceName, tick);
        if (pendingFallingImpact != null) {
            Credit refreshed = pendingFallingImpact.withTickAndSource(tick, sourceName);
            LAST_DAMAGE_CREDIT.put(victimUuid, refreshed);
            LOGGER.info("KCF falling impact damage credit: victim={} killer={} cause={} source={} amount={}",
                    safeName(victim), refreshed.playerName, refreshed.cause, source.method_5525(), amount);
            return;
        }

        Credit environmental = environmentCredit(world, victim.method_24515(), source, tick);
        if (environmental != null) {
            Credit refreshed = environmental.withTickAndSource(tick, sourceName);
            LAST_DAMAGE_CREDIT.put(victimUuid, refreshed);
            LOGGER.info("KCF environmental credit: victim={} killer={} cause={} source={} pos={} amount={}",
                    safeName(victim), refreshed.playerName, refreshed.cause, source.method_5525(), victim.method_24515(), amount);
            return;
        }

        // Damage that cannot be attributed clears any older credit, so it is not applied to an unrelated death.
        if (LAST_DAMAGE_CREDIT.remove(victimUuid) != null) {
            LOGGER.info("KCF cleared stale credit: victim={} source={} amount={}",
                    safeName(victim), source.method_5525(), amount);
        }
    }

    /**
     * Returns null when no credit applies. A credit older than MESSAGE_CREDIT_TICKS is removed
     * first. Otherwise it must match the victim's method_6081 source through sourceMatchesCredit,
     * unless it is an anvil or dripstone credit from at most five ticks ago whose source name fits
     * its cause.
     */
    public static class_2561 replacementDeathMessage(class_1309 victim) {
        Credit credit = LAST_DAMAGE_CREDIT.get(victim.method_5667());
        if (credit == null) return null;

        class_1937 world = victim.method_73183();
        long now = world.method_75260();
        if (now - credit.tick > MESSAGE_CREDIT_TICKS) {
            LAST_DAMAGE_CREDIT.remove(victim.method_5667());
            return null;
        }

        class_1282 recent = victim.method_6081();
        // Example: an anvil credit stored at tick 500 with sourceName "anvil" passes this test for
        // a death at tick 503 and fails it at tick 506.
        boolean trustedRecentFallingCredit = (credit.cause == Cause.ANVIL || credit.cause == Cause.DRIPSTONE)
                && now - credit.tick <= 5
                && damageNameMatchesCause(credit.sourceName, credit.cause);
        if (recent == null) {
            if (!trustedRecentFallingCredit) return null;
            // Without a recent damage source, only a falling-hazard credit from the last few ticks is used.
            LOGGER.info("KCF replacing death message using trusted falling credit: victim={} killer={} cause={} creditSource={}",
                    safeName(victim), credit.playerName, credit.cause, credit.sourceName);
            applyScoreboardCreditOnce(victim, null, credit, now);
            return replacementText(victim, credit);
        }

        String recentName = normalize(recent.method_5525());
        if (!sourceMatchesCredit(recent, recentName, credit) && !trustedRecentFallingCredit) {
            LOGGER.info("KCF refused stale/mismatched death message: victim={} creditCause={} creditSource={} recentSource={}",
                    safeName(victim), credit.cause, credit.sourceName, recent.method_5525());
            // A mismatched credit is removed here, so a later call for the same victim also gets
            // null.
            LAST_DAMAGE_CREDIT.remove(victim.method_5667());
            return null;
        }

        // The configured scoreboard credit is applied together with the replaced death message.
        LOGGER.info("KCF replacing death message: victim={} killer={} cause={} recentSource={} creditSource={}",
                safeName(victim), credit.playerName, credit.cause, recent.method_5525(), credit.sourceName);

        applyScoreboardCreditOnce(victim, recent, credit, now);
        return replacementText(victim, credit);
    }

    /**
     * Chooses a translation key per cause and passes the victim name and the stored player name as
     * arguments; WOLF adds a third argument holding the pet name, falling back to "Wolf".
     */
    private static class_2561 replacementText(class_1309 victim, Credit credit) {
        class_2561 victimName = victim.method_5476();
        class_5250 killerName = class_2561.method_43470(credit.playerName);
        return switch (credit.cause) {
            case DRIPSTONE -> class_2561.method_43469("death.attack.killcreditplus.dripstone", victimName, killerName);
            case FIREWORK -> class_2561.method_43469("death.attack.killcreditplus.firework", victimName, killerName);
            case DISPENSER -> class_2561.method_43469("death.attack.killcreditplus.dispenser", victimName, killerName);
            case LAVA -> class_2561.method_43469("death.attack.killcreditplus.lava", victimName, killerName);
            case FIRE -> class_2561.method_43469("death.attack.killcreditplus.fire", victimName, killerName);
            case WOLF -> class_2561.method_43469("death.attack.killcreditplus.wolf", victimName, killerName, class_2561.method_43470(defaultWolfName(credit.extraName)));
            case CACTUS -> class_2561.method_43469("death.attack.killcreditplus.cactus", victimName, killerName);
            case BERRY_BUSH -> class_2561.method_43469("death.attack.killcreditplus.berry_bush", victimName, killerName);
            case ANVIL -> class_2561.method_43469("death.attack.killcreditplus.anvil", victimName, killerName);
        };
    }

    /**
     * Does nothing when scoreboard credit is disabled. Otherwise it adds to every score that uses
     * the total-kill and player-kill criteria, plus the configured extra objectives, for a score
     * holder built from the credited player's name, and records the tick even when nothing
     * matched.
     */
    private static void applyScoreboardCreditOnce(class_1309 victim, class_1282 recentSource, Credit credit, long tick) {
        if (!CONFIG.enableScoreboardKillCredits) return;

        Long alreadyAppliedTick = SCOREBOARD_APPLIED_DEATH_TICKS.get(victim.method_5667());
        // Calls within two ticks of the last handled tick are ignored: handled at 1000, a call at
        // 1002 adds nothing and one at 1003 adds again.
        if (alreadyAppliedTick != null && Math.abs(tick - alreadyAppliedTick) <= 2) return;

        // If this death is already vanilla-attributed to the credited player, the vanilla scoreboard
        // objective criteria may already count it. Do not double count in that case.
        if (recentSource != null && CONFIG.avoidDoubleCountingVanillaPlayerAttacker && hasCreditedPlayerAsVanillaAttacker(recentSource, credit)) {
            LOGGER.info("KCF skipped manual scoreboard credit to avoid possible vanilla double-count: killer={} cause={} source={}",
                    credit.playerName, credit.cause, recentSource.method_5525());
            SCOREBOARD_APPLIED_DEATH_TICKS.put(victim.method_5667(), tick);
            return;
        }

        if (!(victim.method_73183() instanceof class_3218 world)) return;
        class_2995 serverScoreboard = world.method_8503().method_3845();
        class_9015 killerHolder = class_9015.method_55422(credit.playerName);

        // A non-class_3222 victim counts toward the player-kill criterion only when
        // countNonPlayerVictimsAsPlayerKills is set.
        boolean victimCountsAsPlayer = victim instanceof class_3222 || CONFIG.countNonPlayerVictimsAsPlayerKills;
        int objectivesIncremented = 0;

        if (CONFIG.incrementTotalKillCount) {
            objectivesIncremented += incrementCriterion(serverScoreboard, class_274.field_1457, killerHolder);
        }
        if (CONFIG.incrementPlayerKillCount && victimCountsAsPlayer) {
            objectivesIncremented += incrementCriterion(serverScoreboard, class_274.field_1463, killerHolder);
        }
        objectivesIncremented += incrementConfiguredObjectives(serverScoreboard, killerHolder);

        SCOREBOARD_APPLIED_DEATH_TICKS.put(victim.method_5667(), tick);
        if (objectivesIncremented > 0) {
            LOGGER.info("KCF scoreboard credit applied: killer={} victim={} cause={} objectivesIncremented={} victimCountsAsPlayer={}",
                    credit.playerName, safeName(victim), credit.cause, objectivesIncremented, victimCountsAsPlayer);
        } else if (CONFIG.logWhenNoScoreboardObjectivesFound) {
            LOGGER.info("KCF scoreboard credit found no matching objectives: killer={} victim={} cause={} victimCountsAsPlayer={}",
                    credit.playerName, safeName(victim), credit.cause, victimCountsAsPlayer);
        }
    }

    /**
     * method_1162 calls the lambda once per matching score; each call adds one point through
     * method_55413 and the counter reports how many scores changed, 0 when no objective uses the
     * criterion.
     */
    private static int incrementCriterion(class_269 scoreboard, class_274 criterion, class_9015 holder) {
        AtomicInteger count = new AtomicInteger();
        scoreboard.method_1162(criterion, holder, score -> {
            score.method_55413();
            count.incrementAndGet();
        });
        return count.get();
    }

    /**
     * Each configured name is trimmed, blank or null names are skipped, missing objectives are
     * skipped with an optional log line, and an objective is skipped when its criterion is already
     * counted by an automatic option that is switched on. Returns how many objectives got a point.
     */
    private static int incrementConfiguredObjectives(class_269 scoreboard, class_9015 holder) {
        int count = 0;
        for (String rawName : CONFIG.extraObjectiveNames) {
            if (rawName == null) continue;
            String name = rawName.trim();
            if (name.isEmpty()) continue;

            class_266 objective = scoreboard.method_1170(name);
            if (objective == null) {
                if (CONFIG.logWhenNoScoreboardObjectivesFound) {
                    LOGGER.info("KCF configured extra scoreboard objective does not exist: {}", name);
                }
                continue;
            }

            class_274 criterion = objective.method_1116();
            // These criteria are already handled by the automatic options above; skipping them here
            // prevents counting the same kill twice.
            if ((CONFIG.incrementTotalKillCount && criterion == class_274.field_1457)
                    || (CONFIG.incrementPlayerKillCount && criterion == class_274.field_1463)) {
                LOGGER.info("KCF skipped extra objective '{}' because its criterion is already handled automatically", name);
                continue;
            }

            class_9014 score = scoreboard.method_1180(holder, objective);
            score.method_55413();
            count++;
        }
        return count;
    }

    /**
     * True when the damage source's attacker, or the owner of its class_1676 direct entity, has
     * the credited player's UUID.
     */
    private static boolean hasCreditedPlayerAsVanillaAttacker(class_1282 source, Credit credit) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_3222 player && player.method_5667().equals(credit.playerUuid)) return true;

        class_1297 direct = source.method_5526();
        if (direct instanceof class_1676 projectile
                && projectile.method_24921() instanceof class_3222 projectileOwner
                && projectileOwner.method_5667().equals(credit.playerUuid)) return true;

        return false;
    }

    /**
     * Treats null, empty and whitespace-only names alike, all becoming "Wolf".
     */
    private static String defaultWolfName(String wolfName) {
        return wolfName == null || wolfName.isBlank() ? "Wolf" : wolfName;
    }

    /**
     * Per-cause check that the victim's last damage source fits the stored credit. FIREWORK, WOLF
     * and DISPENSER each have one test; anvil and dripstone accept their own damage types or
     * generic falling-block damage. Otherwise a falling entity in the source decides by its block,
     * and the source name decides last.
     */
    private static boolean sourceMatchesCredit(class_1282 source, String sourceName, Credit credit) {
        if (credit.cause == Cause.FIREWORK) {
            return isFireworkDamage(source, sourceName);
        }
        if (credit.cause == Cause.WOLF) {
            return source.method_5529() instanceof class_1321
                    || source.method_5526() instanceof class_1321;
        }
        if (credit.cause == Cause.DISPENSER) {
            // The dispenser owner was already chosen by position and time; only accept projectile-like damage.
            return isDispenserCandidateDamage(source, sourceName);
        }
        // Explicit anvil/dripstone damage types confirm the matching falling-hazard credit.
        if (credit.cause == Cause.ANVIL && source.method_49708(class_8111.field_42357)) {
            return true;
        }
        if (credit.cause == Cause.DRIPSTONE && (source.method_49708(class_8111.field_42358) || source.method_49708(class_8111.field_42355))) {
            return true;
        }
        if ((credit.cause == Cause.ANVIL || credit.cause == Cause.DRIPSTONE) && isGenericFallingBlockDamage(source, sourceName)) {
            return true;
        }
        // When the source names a falling entity, its block decides the match, and the name check
        // below is not reached.
        Cause fallingCause = causeFromFallingBlockSource(source);
        if (fallingCause != null) {
            return fallingCause == credit.cause;
        }
        return damageNameMatchesCause(sourceName, credit.cause);
    }

    /**
     * Any class_1321 whose method_35057 is a class_3222 gives that player a WOLF credit, with the
     * attacker checked before the direct entity; firework damage goes to the shooter. Dispenser
     * credit is never produced here.
     */
    private static Credit directCredit(class_1282 source, long tick) {
        String sourceName = normalize(source.method_5525());

        class_1297 attacker = source.method_5529();
        class_1297 direct = source.method_5526();
        class_1297 possiblePet = attacker instanceof class_1321 ? attacker : direct;
        if (possiblePet instanceof class_1321 tameable) {
            class_1297 owner = tameable.method_35057();
            if (owner instanceof class_3222 player) {
                // The pet's method_5477 name is used only when method_16914 is true; otherwise the
                // stored name is "Wolf".
                String wolfName = tameable.method_16914() ? tameable.method_5477().getString() : "Wolf";
                return Credit.of(player, tick, Cause.WOLF, wolfName, sourceName);
            }
        }

        // Firework damage is credited to the player who fired it. Dispenser credit is resolved
        // later from the recorded dispenser owners.
        if (isFireworkDamage(source, sourceName)) {
            class_3222 shooter = findResponsibleProjectilePlayer(source);
            if (shooter != null) {
                return Credit.of(shooter, tick, Cause.FIREWORK, null, sourceName);
            }
        }

        return null;
    }

    /**
     * Matches on the normalized damage name, on a class_1671 direct entity, or on the normalized
     * type string of the direct entity; a missing direct entity gives an empty type string.
     */
    private static boolean isFireworkDamage(class_1282 source, String sourceName) {
        class_1297 direct = source.method_5526();
        String directType = direct == null ? "" : normalize(direct.method_5864().toString());
        return sourceName.contains("firework")
                || sourceName.contains("fireworks")
                || direct instanceof class_1671
                || directType.contains("firework");
    }

    /**
     * Prefers a class_3222 attacker and falls back to the owner of a class_1676 direct entity;
     * returns null when neither is a class_3222.
     */
    private static class_3222 findResponsibleProjectilePlayer(class_1282 source) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_3222 player) return player;

        class_1297 direct = source.method_5526();
        if (direct instanceof class_1676 projectile
                && projectile.method_24921() instanceof class_3222 projectileOwner) return projectileOwner;

        return null;
    }

    /**
     * Consumes the victim's mark and uses it only within five ticks: marked at 1000, damage at
     * 1005 is accepted and at 1006 returns null. Kill and out-of-world damage never use it; the
     * checks then accept matching damage types or names, generic falling or crushing damage,
     * damage whose entity is the marked falling entity, and damage with no entity at all.
     */
    private static Credit pendingFallingImpactCredit(class_1309 victim, class_1282 source, String sourceName, long tick) {
        FallingImpactCredit pending = PENDING_FALLING_IMPACT_CREDIT.remove(victim.method_5667());
        if (pending == null) return null;
        if (tick - pending.tick > 5L) return null;

        // Victims are marked by falling-block contact, but only falling-hazard damage may use the mark.
        // Out-of-world and kill damage never do.
        if (sourceName.contains("outofworld") || sourceName.contains("generickill") || sourceName.equals("kill")) return null;

        if (pending.cause == Cause.ANVIL && source.method_49708(class_8111.field_42357)) {
            return pending.credit.withCause(Cause.ANVIL);
        }
        if (pending.cause == Cause.DRIPSTONE && (source.method_49708(class_8111.field_42358) || source.method_49708(class_8111.field_42355))) {
            return pending.credit.withCause(Cause.DRIPSTONE);
        }
        if (damageNameMatchesCause(sourceName, pending.cause)) {
            return pending.credit.withCause(pending.cause);
        }
        if (source.method_49708(class_8111.field_42356) || sourceName.contains("fallingblock") || sourceName.contains("falling_block")
                || sourceName.contains("crush") || sourceName.contains("squash")) {
            return pending.credit.withCause(pending.cause);
        }

        // Accept other damage only when it is linked to that exact falling block entity.
        class_1297 direct = source.method_5526();
        class_1297 attacker = source.method_5529();
        if ((direct != null && direct.method_5667().equals(pending.fallingBlockUuid))
                || (attacker != null && attacker.method_5667().equals(pending.fallingBlockUuid))) {
            return pending.credit.withCause(pending.cause);
        }

        // Damage without any source entity right after the marked impact is also attributed to it.
        if (source.method_5529() == null && source.method_5526() == null) {
            return pending.credit.withCause(pending.cause);
        }

        return null;
    }

    /**
     * Generic falling-block damage first tries to find an owned anvil or dripstone; after that,
     * only damage that classifyEnvironmentalSource maps to a cause is searched, each cause with
     * its own search box.
     */
    private static Credit environmentCredit(class_3218 world, class_2338 victimPos, class_1282 source, long tick) {
        String sourceName = normalize(source.method_5525());

        if (isGenericFallingBlockDamage(source, sourceName)) {
            // Generic falling-block damage is only credited when an owned anvil/dripstone hazard can be found.
            Credit genericFallingCredit = nearestOwnedFallingHazardCredit(world, victimPos, source, tick);
            if (genericFallingCredit != null) {
                LOGGER.info("KCF generic falling block matched owned hazard: victimPos={} killer={} cause={} source={}",
                        victimPos, genericFallingCredit.playerName, genericFallingCredit.cause, source.method_5525());
                return genericFallingCredit;
            }
        }

        // Only damage types this mod explicitly supports may be credited to a player.
        if (!isSupportedEnvironmentalDamage(source, sourceName)) return null;

        Cause classified = classifyEnvironmentalSource(source, sourceName);
        // Generic falling-block damage with no owned anvil/dripstone near classifies to nothing.
        if (classified == null) return null;

        // Search boxes are horizontal radius, blocks down and blocks up: lava 8/4/4, fire 5/4/4,
        // cactus and berry bush 2/3/3. Anvil and dripstone try the source's falling entity, then
        // an active falling entity within 14 blocks, then stored hazards up to 128 blocks above.
        return switch (classified) {
            case DRIPSTONE -> firstNonNull(
                    fallingBlockCredit(world, victimPos, source, tick, Cause.DRIPSTONE).orElse(null),
                    nearestActiveFallingCredit(world, victimPos, tick, Cause.DRIPSTONE, 14.0D),
                    nearestMatchingHazard(world, victimPos, tick, Cause.DRIPSTONE, 6, 16, 128));
            case FIREWORK, WOLF -> null; // direct-only causes; see directCredit()
            case DISPENSER -> nearestDispenserCredit(world, victimPos, tick);
            case LAVA -> nearestMatchingHazard(world, victimPos, tick, Cause.LAVA, 8, 4, 4);
            case FIRE -> nearestMatchingHazard(world, victimPos, tick, Cause.FIRE, 5, 4, 4);
            case CACTUS -> nearestMatchingHazard(world, victimPos, tick, Cause.CACTUS, 2, 3, 3);
            case BERRY_BUSH -> nearestMatchingHazard(world, victimPos, tick, Cause.BERRY_BUSH, 2, 3, 3);
            case ANVIL -> firstNonNull(
                    fallingBlockCredit(world, victimPos, source, tick, Cause.ANVIL).orElse(null),
                    nearestActiveFallingCredit(world, victimPos, tick, Cause.ANVIL, 14.0D),
                    nearestMatchingHazard(world, victimPos, tick, Cause.ANVIL, 6, 16, 128));
        };
    }

    /**
     * Used only as a gate in environmentCredit; generic falling-block damage counts even when it
     * has no cause of its own.
     */
    private static boolean isSupportedEnvironmentalDamage(class_1282 source, String sourceName) {
        return classifyEnvironmentalSource(source, sourceName) != null || isGenericFallingBlockDamage(source, sourceName);
    }

    /**
     * Returns the first non-null argument, or null when all are null or none are given; every
     * argument is evaluated before the call.
     */
    private static Credit firstNonNull(Credit... credits) {
        for (Credit credit : credits) {
            if (credit != null) return credit;
        }
        return null;
    }

    /**
     * Checks in a fixed order: the falling entity's block, the dripstone and anvil damage types,
     * then normalized name substrings. Dispenser-like projectile damage comes last, so a name
     * containing "lava" maps to LAVA even if it would also pass the dispenser test.
     */
    private static Cause classifyEnvironmentalSource(class_1282 source, String sourceName) {
        Cause fallingCause = causeFromFallingBlockSource(source);
        if (fallingCause != null) return fallingCause;
        if (source.method_49708(class_8111.field_42358) || source.method_49708(class_8111.field_42355)) return Cause.DRIPSTONE;
        if (source.method_49708(class_8111.field_42357)) return Cause.ANVIL;

        if (sourceName.contains("stalactite") || sourceName.contains("stalagmite") || sourceName.contains("dripstone")) return Cause.DRIPSTONE;
        if (sourceName.contains("anvil")) return Cause.ANVIL;
        if (sourceName.contains("cactus")) return Cause.CACTUS;
        if (sourceName.contains("sweetberry") || sourceName.contains("sweet_berry") || sourceName.contains("berry")) return Cause.BERRY_BUSH;
        if (sourceName.contains("lava") || sourceName.contains("hotfloor")) return Cause.LAVA;
        if (sourceName.contains("infire") || sourceName.contains("onfire") || sourceName.equals("fire") || sourceName.contains("burn")) return Cause.FIRE;

        if (isDispenserCandidateDamage(source, sourceName)) return Cause.DISPENSER;

        return null;
    }


    /**
     * Checks the generic falling-block damage type and the name forms; the name is normalized
     * before it arrives here.
     */
    private static boolean isGenericFallingBlockDamage(class_1282 source, String sourceName) {
        return source.method_49708(class_8111.field_42356)
                || sourceName.contains("fallingblock")
                || sourceName.contains("falling_block");
    }

    /**
     * Tries the source's falling entity as anvil then dripstone, then active falling entities
     * within 16 blocks, then stored hazards. When both a stored anvil and a stored dripstone are
     * found, the closer one wins and a tie goes to the anvil because of the <= comparison.
     */
    private static Credit nearestOwnedFallingHazardCredit(class_3218 world, class_2338 victimPos, class_1282 source, long tick) {
        Credit fromSourceAnvil = fallingBlockCredit(world, victimPos, source, tick, Cause.ANVIL).orElse(null);
        if (fromSourceAnvil != null) return fromSourceAnvil.withCause(Cause.ANVIL);

        Credit fromSourceDripstone = fallingBlockCredit(world, victimPos, source, tick, Cause.DRIPSTONE).orElse(null);
        if (fromSourceDripstone != null) return fromSourceDripstone.withCause(Cause.DRIPSTONE);

        Credit activeAnvil = nearestActiveFallingCredit(world, victimPos, tick, Cause.ANVIL, 16.0D);
        if (activeAnvil != null) return activeAnvil.withCause(Cause.ANVIL);

        Credit activeDripstone = nearestActiveFallingCredit(world, victimPos, tick, Cause.DRIPSTONE, 16.0D);
        if (activeDripstone != null) return activeDripstone.withCause(Cause.DRIPSTONE);

        Credit storedAnvil = nearestMatchingHazard(world, victimPos, tick, Cause.ANVIL, 6, 16, 128);
        Credit storedDripstone = nearestMatchingHazard(world, victimPos, tick, Cause.DRIPSTONE, 6, 16, 128);
        if (storedAnvil == null) return storedDripstone == null ? null : storedDripstone.withCause(Cause.DRIPSTONE);
        if (storedDripstone == null) return storedAnvil.withCause(Cause.ANVIL);

        double anvilDistance = nearestStoredHazardDistance(world, victimPos, tick, Cause.ANVIL, 6, 16, 128);
        double dripstoneDistance = nearestStoredHazardDistance(world, victimPos, tick, Cause.DRIPSTONE, 6, 16, 128);
        return anvilDistance <= dripstoneDistance ? storedAnvil.withCause(Cause.ANVIL) : storedDripstone.withCause(Cause.DRIPSTONE);
    }

    /**
     * Returns the smallest squared distance to a valid owned hazard of the cause, or
     * Double.MAX_VALUE when there is none; the box 6/16/128 spans 13 x 13 x 145 = 24505 positions.
     */
    private static double nearestStoredHazardDistance(class_3218 world, class_2338 center, long tick, Cause cause, int horizontalRadius, int down, int up) {
        double best = Double.MAX_VALUE;
        for (class_2338 mutable : class_2338.method_10097(center.method_10069(-horizontalRadius, -down, -horizontalRadius), center.method_10069(horizontalRadius, up, horizontalRadius))) {
            class_2338 pos = mutable.method_10062();
            Credit credit = HAZARDS.get(BlockKey.of(world, pos));
            if (credit == null || tick - credit.tick > HAZARD_OWNER_TICKS || credit.cause != cause) continue;
            best = Math.min(best, squaredDistance(pos, center));
        }
        return best;
    }


    /**
     * Damage whose attacker is any class_1309 is never dispenser damage. Otherwise projectile-like
     * words in the damage name or in the direct entity's type string decide.
     */
    private static boolean isDispenserCandidateDamage(class_1282 source, String sourceName) {
        // A shot from a mob or player belongs to that shooter, never to a nearby dispenser.
        if (source.method_5529() instanceof class_1309) return false;
        class_1297 direct = source.method_5526();
        String directType = direct == null ? "" : normalize(direct.method_5864().toString());
        return sourceName.contains("arrow")
                || sourceName.contains("trident")
                || sourceName.contains("firework")
                || sourceName.contains("fireworks")
                || sourceName.contains("fireball")
                || sourceName.contains("magic")
                || sourceName.contains("indirect")
                || sourceName.contains("thrown")
                || directType.contains("arrow")
                || directType.contains("trident")
                || directType.contains("firework")
                || directType.contains("fireball")
                || directType.contains("potion");
    }

    private static Credit nearestMatchingHazard(class_3218 world, class_2338 victimPos, long tick, Cause cause, int horizontalRadius, int down, int up) {
        return nearestStoredHazardAround(world, victimPos, tick, cause, horizontalRadius, down, up);
    }

    /**
     * Visits every position in the box from center - (r, down, r) to center + (r, up, r) and
     * returns the valid credit with the smallest squared distance, or null. Example: r 3, down 8,
     * up 8 covers 7 x 7 x 17 = 833 positions.
     */
    private static Credit nearestStoredHazardAround(class_3218 world, class_2338 center, long tick, Cause cause, int horizontalRadius, int down, int up) {
        List<CreditAtPos> matches = new ArrayList<>();

        for (class_2338 mutable : class_2338.method_10097(center.method_10069(-horizontalRadius, -down, -horizontalRadius), center.method_10069(horizontalRadius, up, horizontalRadius))) {
            class_2338 pos = mutable.method_10062();
            Credit credit = HAZARDS.get(BlockKey.of(world, pos));
            if (credit == null || tick - credit.tick > HAZARD_OWNER_TICKS || credit.cause != cause) continue;
            matches.add(new CreditAtPos(credit, squaredDistance(pos, center)));
        }

        return matches.stream()
                .min(Comparator.comparingDouble(CreditAtPos::distanceSq))
                .map(CreditAtPos::credit)
                .orElse(null);
    }

    /**
     * Empty unless the source names a falling entity whose block gives expectedCause; then tries
     * the entity's credit, its exact origin, within 2 of the origin, and finally within 5
     * horizontally, 12 down and 96 up from the victim.
     */
    private static Optional<Credit> fallingBlockCredit(class_3218 world, class_2338 victimPos, class_1282 source, long tick, Cause expectedCause) {
        class_1540 falling = fallingBlockFromSource(source);
        if (falling == null) return Optional.empty();

        Cause actualCause = causeFromFallingBlockState(falling.method_6962());
        if (actualCause != expectedCause) return Optional.empty();

        Credit entityCredit = FALLING_BLOCK_CREDIT.get(falling.method_5667());
        if (entityCredit != null && entityCredit.cause == expectedCause && tick - entityCredit.tick <= HAZARD_OWNER_TICKS) {
            return Optional.of(entityCredit);
        }

        class_2338 origin = falling.method_6964();
        Credit originCredit = HAZARDS.get(BlockKey.of(world, origin));
        if (originCredit != null && originCredit.cause == expectedCause && tick - originCredit.tick <= HAZARD_OWNER_TICKS) {
            return Optional.of(originCredit);
        }

        Credit nearOrigin = nearestStoredHazardAround(world, origin, tick, expectedCause, 2, 2, 2);
        if (nearOrigin != null) return Optional.of(nearOrigin);

        Credit nearVictim = nearestStoredHazardAround(world, victimPos, tick, expectedCause, 5, 12, 96);
        return Optional.ofNullable(nearVictim);
    }

    /**
     * Picks the closest active falling entity in the same world with the given cause, seen within
     * the last 20 ticks and with an unexpired credit. maxDistance is compared squared: 14 gives
     * 196, so an offset of (10, 5, 8) with a distance squared of 189 qualifies.
     */
    private static Credit nearestActiveFallingCredit(class_3218 world, class_2338 victimPos, long tick, Cause cause, double maxDistance) {
        String worldKey = world.method_27983().method_29177().toString();
        double maxDistanceSq = maxDistance * maxDistance;
        ActiveFallingBlockCredit best = null;
        double bestDistance = Double.MAX_VALUE;

        for (ActiveFallingBlockCredit active : ACTIVE_FALLING_BLOCKS.values()) {
            if (!active.blockKey().worldKey().equals(worldKey)) continue;
            if (active.cause() != cause) continue;
            // Only falling blocks seen within the last second count, so a stored owner is not
            // blamed for unrelated damage near the column later on.
            if (tick - active.tick() > 20L) continue;
            if (tick - active.credit().tick() > HAZARD_OWNER_TICKS) continue;
            double d = squaredDistance(active.pos(), victimPos);
            if (d <= maxDistanceSq && d < bestDistance) {
                bestDistance = d;
                best = active;
            }
        }

        if (best != null) {
            LOGGER.info("KCF nearest active falling credit matched: victimPos={} fallingPos={} entity={} player={} cause={} distanceSq={}",
                    victimPos, best.pos(), best.fallingBlockUuid(), best.credit().playerName(), best.cause(), bestDistance);
            return best.credit().withCause(cause);
        }
        return null;
    }

    /**
     * Scans the cube of 65 x 65 x 65 = 274625 positions around the victim for dispenser owners
     * still inside DISPENSER_OWNER_TICKS, returning the closest one as a DISPENSER credit.
     */
    private static Credit nearestDispenserCredit(class_3218 world, class_2338 victimPos, long tick) {
        List<CreditAtPos> matches = new ArrayList<>();

        for (class_2338 mutable : class_2338.method_10097(victimPos.method_10069(-32, -32, -32), victimPos.method_10069(32, 32, 32))) {
            class_2338 pos = mutable.method_10062();
            Credit credit = DISPENSERS.get(BlockKey.of(world, pos));
            if (credit == null || tick - credit.tick > DISPENSER_OWNER_TICKS) continue;
            matches.add(new CreditAtPos(credit, squaredDistance(pos, victimPos)));
        }

        return matches.stream()
                .min(Comparator.comparingDouble(CreditAtPos::distanceSq))
                .map(c -> c.credit().withCause(Cause.DISPENSER))
                .orElse(null);
    }

    /**
     * Returns the falling entity from the source's direct entity first, then from its attacker, or
     * null.
     */
    private static class_1540 fallingBlockFromSource(class_1282 source) {
        class_1297 direct = source.method_5526();
        if (direct instanceof class_1540 falling) return falling;

        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1540 attackerFalling) return attackerFalling;

        return null;
    }

    private static Cause causeFromFallingBlockSource(class_1282 source) {
        class_1540 falling = fallingBlockFromSource(source);
        if (falling == null) return null;

        return causeFromFallingBlockState(falling.method_6962());
    }

    /**
     * Only pointed dripstone and the three anvil blocks map to a cause; every other block gives
     * null, which the falling-block hooks treat as not tracked.
     */
    private static Cause causeFromFallingBlockState(class_2680 state) {
        class_2248 block = state.method_26204();
        if (block == class_2246.field_28048) return Cause.DRIPSTONE;
        if (block == class_2246.field_10535 || block == class_2246.field_10105 || block == class_2246.field_10414) return Cause.ANVIL;
        return null;
    }

    /**
     * Matches a normalized damage name against each cause; ANVIL and DRIPSTONE both accept generic
     * falling-block names, so such a name confirms either cause.
     */
    private static boolean damageNameMatchesCause(String damage, Cause cause) {
        return switch (cause) {
            case DRIPSTONE -> damage.contains("stalactite") || damage.contains("stalagmite") || damage.contains("dripstone") || damage.contains("fallingblock") || damage.contains("falling_block");
            case LAVA -> damage.contains("lava") || damage.contains("hotfloor");
            case FIRE -> damage.contains("infire") || damage.contains("onfire") || damage.equals("fire") || damage.contains("burn");
            case CACTUS -> damage.contains("cactus");
            case BERRY_BUSH -> damage.contains("sweetberry") || damage.contains("sweet_berry") || damage.contains("berry");
            case ANVIL -> damage.contains("anvil") || damage.contains("fallingblock") || damage.contains("falling_block");
            case FIREWORK -> damage.contains("firework") || damage.contains("fireworks");
            case DISPENSER -> damage.contains("arrow") || damage.contains("trident") || damage.contains("firework") || damage.contains("fireworks")
                    || damage.contains("fireball") || damage.contains("magic") || damage.contains("indirect") || damage.contains("thrown");
            case WOLF -> false; // direct-only; see sourceMatchesCredit()
        };
    }

    /**
     * Differences are widened to long before squaring so large coordinates cannot overflow int;
     * example: offsets 3, -4 and 0 give 25.
     */
    private static double squaredDistance(class_2338 a, class_2338 b) {
        long dx = (long) a.method_10263() - b.method_10263();
        long dy = (long) a.method_10264() - b.method_10264();
        long dz = (long) a.method_10260() - b.method_10260();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Uses the highest tick of any world as the reference for entries from all worlds. With a max
     * tick of 50000 the hazard cutoff is 14000. While the max tick is below a window, the cutoff
     * is negative and nothing ages out of that map. Active falling entries are also dropped 40
     * ticks after their last update.
     */
    private static void cleanup(MinecraftServer server) {
        long maxTick = 0L;
        for (class_3218 world : server.method_3738()) maxTick = Math.max(maxTick, world.method_75260());

        long hazardCutoff = maxTick - HAZARD_OWNER_TICKS;
        long dispenserCutoff = maxTick - DISPENSER_OWNER_TICKS;
        long damageCutoff = maxTick - MESSAGE_CREDIT_TICKS;

        HAZARDS.entrySet().removeIf(e -> e.getValue().tick < hazardCutoff);
        DISPENSERS.entrySet().removeIf(e -> e.getValue().tick < dispenserCutoff);
        LAST_DAMAGE_CREDIT.entrySet().removeIf(e -> e.getValue().tick < damageCutoff);
        FALLING_BLOCK_CREDIT.entrySet().removeIf(e -> e.getValue().tick < hazardCutoff);
        long activeFallingCutoff = maxTick - 40L;
        ACTIVE_FALLING_BLOCKS.entrySet().removeIf(e -> e.getValue().tick() < activeFallingCutoff || e.getValue().credit().tick() < hazardCutoff);
        PENDING_FALLING_IMPACT_CREDIT.entrySet().removeIf(e -> e.getValue().tick < damageCutoff);
        SCOREBOARD_APPLIED_DEATH_TICKS.entrySet().removeIf(e -> e.getValue() < damageCutoff);
    }

    /**
     * Null becomes an empty string; otherwise lowercased with Locale.ROOT and stripped of
     * underscores, so "Falling_Block" becomes "fallingblock".
     */
    private static String normalize(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replace("_", "");
    }

    /**
     * Falls back to method_5845 when reading method_5477 throws, so a log call cannot fail on a
     * name lookup.
     */
    private static String safeName(class_1309 entity) {
        try {
            return entity.method_5477().getString();
        } catch (Exception ignored) {
            return entity.method_5845();
        }
    }

    /**
     * Public mutable fields let Gson read and write them directly; fields missing from the JSON
     * keep the defaults assigned here.
     */
    public static final class Config {
        public boolean enableScoreboardKillCredits = true;
        public boolean incrementPlayerKillCount = true;
        public boolean incrementTotalKillCount = true;
        public boolean countNonPlayerVictimsAsPlayerKills = false;
        public boolean avoidDoubleCountingVanillaPlayerAttacker = true;
        public List<String> extraObjectiveNames = new ArrayList<>();
        public boolean logWhenNoScoreboardObjectivesFound = true;

        static Config defaults() {
            return new Config();
        }

        /**
         * Returns a new Config with every flag copied; extraObjectiveNames is copied into a new
         * list, and a null list becomes the empty list of a fresh default Config.
         */
        Config sanitized() {
            Config defaults = defaults();
            Config out = new Config();
            out.enableScoreboardKillCredits = enableScoreboardKillCredits;
            out.incrementPlayerKillCount = incrementPlayerKillCount;
            out.incrementTotalKillCount = incrementTotalKillCount;
            out.countNonPlayerVictimsAsPlayerKills = countNonPlayerVictimsAsPlayerKills;
            out.avoidDoubleCountingVanillaPlayerAttacker = avoidDoubleCountingVanillaPlayerAttacker;
            out.logWhenNoScoreboardObjectivesFound = logWhenNoScoreboardObjectivesFound;
            out.extraObjectiveNames = extraObjectiveNames == null ? defaults.extraObjectiveNames : new ArrayList<>(extraObjectiveNames);
            return out;
        }
    }

    /**
     * Every switch over Cause in this class is a switch expression listing all nine constants, so
     * adding one requires new cases in matchesPlacedHazard, replacementText, environmentCredit and
     * damageNameMatchesCause.
     */
    public enum Cause {
        DRIPSTONE,
        FIREWORK,
        DISPENSER,
        LAVA,
        FIRE,
        WOLF,
        CACTUS,
        BERRY_BUSH,
        ANVIL
    }

    /**
     * tick is when the credit was last set or refreshed and drives every age check; sourceName is
     * normalized by both of and withTickAndSource, while withCause keeps the tick and source
     * unchanged.
     */
    public record Credit(UUID playerUuid, String playerName, long tick, Cause cause, String extraName, String sourceName) {
        static Credit of(class_3222 player, long tick, Cause cause, String extraName, String sourceName) {
            return new Credit(player.method_5667(), player.method_5477().getString(), tick, cause, extraName, normalize(sourceName));
        }

        Credit withTickAndSource(long newTick, String newSourceName) {
            return new Credit(playerUuid, playerName, newTick, cause, extraName, normalize(newSourceName));
        }

        Credit withCause(Cause newCause) {
            return new Credit(playerUuid, playerName, tick, newCause, extraName, sourceName);
        }
    }

    /**
     * Value equality over world key and coordinates lets two separately built keys for one block
     * address the same map entry.
     */
    public record BlockKey(String worldKey, int x, int y, int z) {
        static BlockKey of(class_3218 world, class_2338 pos) {
            return new BlockKey(world.method_27983().method_29177().toString(), pos.method_10263(), pos.method_10264(), pos.method_10260());
        }
    }

    /**
     * tick is when the victim was marked, checked against the five-tick limit independently of the
     * credit's own tick.
     */
    private record FallingImpactCredit(Credit credit, long tick, Cause cause, UUID fallingBlockUuid) {
    }

    /**
     * blockKey is read only for its world key; pos gives the distance and tick the time the entity
     * was last seen.
     */
    private record ActiveFallingBlockCredit(BlockKey blockKey, UUID fallingBlockUuid, class_2338 pos, long tick, Cause cause, Credit credit) {
    }

    /**
     * A click or placement waiting for its two-tick confirmation in onEndServerTick.
     */
    private record PendingPlacement(class_3218 world, class_2338 pos, Credit credit) {
    }

    /**
     * Pairs a candidate credit with its squared distance so the search methods can keep the
     * closest one.
     */
    private record CreditAtPos(Credit credit, double distanceSq) {
    }
}
