/*
 * Drives the mod's jobs through the Forge event bus on the stub world and checks what they do. The
 * jobs are a shield raised against nearby primed TNT or a swelling creeper, explosion damage
 * cancelled while the shield is up, a client player's input cleared, and the water-bucket fall
 * clutch; the per-player locks of PriorityManager and the SnowLogger file layout are checked too.
 * The static block sets the client side and constructs the mod once for every test. Each test
 * builds its own level and players. It then either posts single END player ticks through endTick,
 * which moves nothing, or runs whole world ticks through tickUntil, which fails after 60.
 */
package com.jaldavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaldavio.utils.SnowLogger;

import example.ExampleHost;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

/** The mod is constructed once, as Forge does on the client, and reached only through the event bus. */
class McSoEasyModTest {
    /**
     * The first air block above the stone floor, (0, 64, 0) with FLOOR_Y 63; players spawned at x
     * 0.5, z 0.5 fall into this column, so the tests look for the clutch's water here.
     */
    private static final BlockPos WATER_POS = new BlockPos(0, ExampleHost.FLOOR_Y + 1, 0);

    static {
        // The side is set before the mod is built, as Forge has it set before it constructs mods;
        // the static block runs once, so all tests share one mod instance.
        FMLEnvironment.dist = Dist.CLIENT;
        new McSoEasyMod();
    }

    // ---- one test a job ----

    @Test
    void shieldIsRaisedAtPrimedTntAndPutAway25TicksAfterItIsGone() {
        Level level = ExampleHost.level(false);
        Player p = shieldBearer(level);
        // With motion (0.2, -0.1, 0.3), the asserts below expect x and z zeroed and y kept, so
        // raising the shield halts only horizontal movement.
        p.m_20334_(0.2, -0.1, 0.3);
        // Fuse 10 lies inside the 1 to 11 threat window, and the TNT stands 1.5 blocks east at the
        // player's feet height.
        PrimedTnt tnt = near(p, new PrimedTnt(level, 10));
        endTick(p);
        assertEquals(3, p.m_150109_().f_35977_);
        assertSame(InteractionHand.MAIN_HAND, p.usedHand);
        // Yaw -90 faces +x, toward the TNT; pitch 45.8 looks down, since 1.5 × tan(45.8°) ≈ 1.54,
        // so the aim point is about 1.54 blocks below the eye.
        assertEquals(-90F, p.m_146908_(), 0.01);
        assertEquals(45.8F, p.m_146909_(), 0.1);
        assertEquals(0.0, p.m_20184_().f_82479_);
        assertEquals(-0.1, p.m_20184_().f_82480_);
        assertEquals(0.0, p.m_20184_().f_82481_);

        // With the TNT gone, 24 more ticks still leave the shield raised, and the 25th puts it
        // away.
        level.entities.remove(tnt);
        for (int t = 1; t < 25; t++) {
            endTick(p);
        }
        assertTrue(p.m_6117_());
        endTick(p);
        assertPutAway(p);
    }

    @Test
    void blastIsAbsorbedByTheShield() {
        Level level = ExampleHost.level(false);
        Player p = shieldBearer(level);
        near(p, new PrimedTnt(level, 10));
        endTick(p);
        // post returns true when a handler cancels the event; the cancelled 7-point hit shows up
        // instead as 3 damage on the shield in slot 3.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(p, explosion(), 7.0F)));
        assertEquals(3, p.m_150109_().m_8020_(3).damage);
    }

    @Test
    void clientClearsInputAndFacesASwollenCreeper() {
        Level level = ExampleHost.level(true);
        LocalPlayer p = ExampleHost.spawn(new LocalPlayer(level, "L"), 0.5, 64, 0.5);
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42740_));
        p.m_6672_(InteractionHand.OFF_HAND);
        // All six movement flags are held before each check, so the asserts can see whether the
        // mod cleared them.
        p.f_108618_.f_108568_ = p.f_108618_.f_108569_ = p.f_108618_.f_108570_ = true;
        p.f_108618_.f_108571_ = p.f_108618_.f_108572_ = p.f_108618_.f_108573_ = true;
        Creeper creeper = near(p, new Creeper(level));
        // 0.79 is just under the 0.8 threshold, so the input stays held and yaw stays 0.
        creeper.swell = 0.79F;
        endTick(p);
        assertTrue(p.f_108618_.f_108568_);
        assertEquals(0F, p.m_146908_());

        // At 0.9 every flag is cleared, and the player turns to yaw -90, facing the creeper 1.5
        // blocks east.
        creeper.swell = 0.9F;
        endTick(p);
        var in = p.f_108618_;
        assertFalse(in.f_108568_ || in.f_108569_ || in.f_108570_ || in.f_108571_ || in.f_108572_ || in.f_108573_);
        assertEquals(-90F, p.m_146908_(), 0.01);
    }

    @Test
    void waterBucketClutchBreaksAFallAndGivesTheBucketBack() {
        Level level = ExampleHost.level(false);
        Player p = ExampleHost.spawn(new Player(level, "F"), 0.5, 84, 0.5);
        p.m_150109_().m_6836_(4, new ItemStack(Items.f_42447_));

        // Whole world ticks apply ExampleHost's gravity until the fluid check at WATER_POS holds;
        // the bucket must have been used no more than 4 blocks above it, from slot 4.
        tickUntil(level, () -> level.m_6425_(WATER_POS).m_76170_());
        assertTrue(p.y - WATER_POS.m_123342_() <= 4.0);
        assertEquals(4, p.m_150109_().f_35977_);
        assertSame(Items.f_42446_, p.m_150109_().m_8020_(4).m_41720_());

        // Once the player is in water and m_46859_ holds at WATER_POS, slot 4 again holds a water
        // bucket; later the selection goes back to slot 0.
        tickUntil(level, p::m_20069_);
        tickUntil(level, () -> level.m_46859_(WATER_POS));
        assertSame(Items.f_42447_, p.m_150109_().m_8020_(4).m_41720_());
        tickUntil(level, () -> p.m_150109_().f_35977_ == 0);
    }

    @Test
    void waterBucketClutchKeepsItemsMovedIntoTheBucketSlot() {
        Level level = ExampleHost.level(false);
        Player p = faller(level);
        // After one END tick the bucket moves to slot 5 and a shield takes slot 4; the asserts
        // show that the water comes from slot 5 and that slot 4 is left as it is.
        endTick(p);
        p.m_150109_().m_6836_(5, p.m_150109_().m_8020_(4));
        p.m_150109_().m_6836_(4, new ItemStack(Items.f_42740_));
        tickUntil(level, () -> level.m_6425_(WATER_POS).m_76170_());
        assertSame(Items.f_42740_, p.m_150109_().m_8020_(4).m_41720_());
        assertSame(Items.f_42446_, p.m_150109_().m_8020_(5).m_41720_());

        // The emptied bucket moves again, to slot 6, with a shield in slot 5, and the refill must
        // leave that shield in place.
        p.m_150109_().m_6836_(6, p.m_150109_().m_8020_(5));
        p.m_150109_().m_6836_(5, new ItemStack(Items.f_42740_));
        tickUntil(level, () -> level.m_46859_(WATER_POS));
        assertSame(Items.f_42740_, p.m_150109_().m_8020_(5).m_41720_());
    }

    @Test
    void snowLoggerWritesTheEntryAndAppendsTheNext() throws IOException {
        // Two identical entries to one module give 16 lines, 8 each: a header, six fields and a
        // blank line. readLog deletes the file, so entries from earlier tests are not counted.
        SnowLogger.log("snowtest", "fn", "INFO", "msg", "in", "out", "5ms", "ctx", "boom");
        SnowLogger.log("snowtest", "fn", "INFO", "msg", "in", "out", "5ms", "ctx", "boom");
        List<String> lines = readLog("snowtest");
        assertEquals(16, lines.size());
        assertTrue(lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z] \\[INFO] \\[snowtest:fn]"));
        assertEquals(List.of("  ├─ Message: msg", "  ├─ Input: in", "  ├─ Output: out", "  ├─ Duration: 5ms",
                "  ├─ Context: ctx", "  └─ Error: boom", ""), lines.subList(1, 8));
        assertEquals(lines.subList(1, 8), lines.subList(9, 16));
    }

    // ---- the rules the jobs rest on ----

    @Test
    void priorityLock() {
        UUID id = UUID.randomUUID();
        // Trace: 5 is taken; 4 is refused while 5 holds; 5 again and then 7 are granted; releasing
        // 5 leaves the lock at 7, so 6 may not run.
        assertTrue(PriorityManager.acquire(id, 5));
        assertFalse(PriorityManager.acquire(id, 4));
        assertTrue(PriorityManager.acquire(id, 5));
        assertTrue(PriorityManager.acquire(id, 7));
        PriorityManager.release(id, 5);
        assertFalse(PriorityManager.canRun(id, 6));
    }

    @Test
    void waterBucketFallEndsAShieldOnTheNextTick() {
        Level level = ExampleHost.level(false);
        Player p = shieldBearer(level);
        // The shield bearer is also made a faller, with y 84, fall distance 3 and a water bucket
        // in slot 4.
        p.y = 84;
        p.f_19789_ = 3F;
        p.m_150109_().m_6836_(4, new ItemStack(Items.f_42447_));
        near(p, new PrimedTnt(level, 10));
        // The first tick raises the shield against the TNT; on the next the clutch takes over, and
        // the shield is put away with view and slot restored.
        endTick(p);
        assertTrue(p.m_6117_());
        endTick(p);
        assertPutAway(p);
    }

    @Test
    void onlyAFuseFrom1To11OrASwellingFrom08IsAThreat() {
        // 1 and 11 are the window's ends, and 0 and 12 lie just outside it; each value gets a
        // fresh level and player, so no lock carries over.
        for (int fuse : new int[] {0, 1, 11, 12}) {
            Level level = ExampleHost.level(false);
            Player p = shieldBearer(level);
            near(p, new PrimedTnt(level, fuse));
            endTick(p);
            assertEquals(fuse == 1 || fuse == 11, p.m_6117_(), "fuse " + fuse);
        }
        for (float swell : new float[] {0.79F, 0.8F}) {
            Level level = ExampleHost.level(false);
            Player p = shieldBearer(level);
            near(p, new Creeper(level)).swell = swell;
            endTick(p);
            // swell == 0.8F compares against the same float literal, so the comparison is exact.
            assertEquals(swell == 0.8F, p.m_6117_(), "swelling " + swell);
        }
    }

    @Test
    void shieldNeedsAShieldAndTakesTheOffHandOnlyWithoutAHotbarOne() {
        Level level = ExampleHost.level(false);
        // All three stand at one spot, so the single TNT is 1.5 blocks from each; only "none" has
        // it spawned beside it.
        Player none = ExampleHost.spawn(new Player(level, "N"), 0.5, 64, 0.5);
        Player both = shieldBearer(level);
        both.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42740_));
        Player offHand = ExampleHost.spawn(new Player(level, "O"), 0.5, 64, 0.5);
        offHand.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42740_));
        near(none, new PrimedTnt(level, 10));
        for (Player p : List.of(none, both, offHand)) {
            endTick(p);
        }
        assertFalse(none.m_6117_());
        // Without a shield no lock is left behind, so priority 0 can still run.
        assertTrue(PriorityManager.canRun(none.m_20148_(), 0));
        assertSame(InteractionHand.MAIN_HAND, both.usedHand);
        assertSame(InteractionHand.OFF_HAND, offHand.usedHand);
        assertEquals(0, offHand.m_150109_().f_35977_);
    }

    @Test
    void onlyPositiveExplosionDamageToAProtectedPlayerIsCancelled() {
        Level level = ExampleHost.level(false);
        Player guarded = shieldBearer(level);
        Player unguarded = shieldBearer(level);
        near(guarded, new PrimedTnt(level, 10));
        endTick(guarded);
        // Not cancelled: a source without the explosion tag, a 0-point explosion, and an explosion
        // on a player that was never ticked; the shield stays undamaged.
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(guarded, new DamageSource(), 7.0F)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(guarded, explosion(), 0.0F)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(unguarded, explosion(), 7.0F)));
        assertEquals(0, guarded.m_150109_().m_8020_(3).damage);
    }

    @Test
    void waterBucketStartRules() {
        // Each entry breaks one start condition of an otherwise valid faller; "under 2 blocks
        // left" puts y at 65.9, 1.9 above WATER_POS at 64.
        Map<String, Consumer<Player>> blockers = Map.of(
                "creative", p -> p.creative = true,
                "Nether", p -> p.m_9236_().dimension = Level.f_46429_,
                "fall under 2", p -> p.f_19789_ = 1.9F,
                "no water bucket", p -> p.m_150109_().m_6836_(4, new ItemStack(null)),
                "liquid landing", p -> p.m_9236_().m_7731_(WATER_POS, Blocks.f_49990_.m_49966_(), 3),
                "under 2 blocks left", p -> p.y = WATER_POS.m_123342_() + 1.9);
        for (Map.Entry<String, Consumer<Player>> blocker : blockers.entrySet()) {
            Player p = faller(ExampleHost.level(false));
            blocker.getValue().accept(p);
            endTick(p);
            // After one END tick priority 9 can still run, so the clutch took no lock.
            assertTrue(PriorityManager.canRun(p.m_20148_(), 9), blocker.getKey());
        }

        Level level = ExampleHost.level(false);
        Player p = faller(level);
        // With slot 4 emptied and a water bucket in the off hand, the clutch uses and refills the
        // bucket there.
        p.m_150109_().m_6836_(4, new ItemStack(null));
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42447_));
        tickUntil(level, () -> level.m_6425_(WATER_POS).m_76170_());
        assertSame(Items.f_42446_, p.m_150109_().f_35976_.get(0).m_41720_());
        tickUntil(level, () -> level.m_46859_(WATER_POS));
        assertSame(Items.f_42447_, p.m_150109_().f_35976_.get(0).m_41720_());
    }

    @Test
    void snowLoggerLeavesOutNullFieldsAndEndsWithEnd() throws IOException {
        SnowLogger.info("snowtest", "fn", "msg", null);
        // The null field is left out, and the entry closes with a └─ (end) line.
        assertEquals(List.of("  ├─ Message: msg", "  └─ (end)", ""), readLog("snowtest").subList(1, 4));
    }

    // ---- the scene ----

    /** On the floor with slot 0 selected, a shield in slot 3, looking at yaw 10, pitch 5. */
    private static Player shieldBearer(Level level) {
        Player p = ExampleHost.spawn(new Player(level, "S"), 0.5, 64, 0.5);
        p.m_150109_().m_6836_(3, new ItemStack(Items.f_42740_));
        // Yaw 10 and pitch 5 differ from every aim in these tests, so assertPutAway can tell a
        // restored view from a kept one.
        p.m_146922_(10F);
        p.m_146926_(5F);
        return p;
    }

    /** Falling 20 blocks above the floor with a fall distance of 3 and a water bucket in slot 4. */
    private static Player faller(Level level) {
        Player p = ExampleHost.spawn(new Player(level, "F"), 0.5, 84, 0.5);
        // A fall distance of 3 clears the 2-block minimum that waterBucketStartRules probes with
        // 1.9; y 84 is 20 blocks above the floor top at 64.
        p.f_19789_ = 3F;
        p.m_150109_().m_6836_(4, new ItemStack(Items.f_42447_));
        return p;
    }

    /** Puts the entity 1.5 blocks east of the player. */
    private static <T extends Entity> T near(Player p, T entity) {
        return ExampleHost.spawn(entity, p.x + 1.5, p.y, p.z);
    }

    /** The item use stopped, and the view and slot that shieldBearer set are back. */
    private static void assertPutAway(Player p) {
        assertFalse(p.m_6117_());
        assertEquals(10F, p.m_146908_());
        assertEquals(5F, p.m_146909_());
        assertEquals(0, p.m_150109_().f_35977_);
    }

    private static DamageSource explosion() {
        // This is the same tag ExampleHost's explosions carry, matched by the DamageSource stub's
        // m_269533_.
        return new DamageSource(DamageTypeTags.f_268415_);
    }

    private static void endTick(Player p) {
        // Only the END phase is posted, with no movement, so position and fall distance stay as
        // set.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    private static void tickUntil(Level level, BooleanSupplier done) {
        // The loop stops as soon as done holds; the assert after it fails the test if done never
        // held within 60 ticks.
        for (int t = 0; t < 60 && !done.getAsBoolean(); t++) {
            ExampleHost.tick(level);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Reads the module's log of today (UTC), then removes it and the log folders that are left empty. */
    private static List<String> readLog(String module) throws IOException {
        Path file = Path.of(".snow/log", module + "_" + LocalDate.now(ZoneOffset.UTC) + ".txt");
        try {
            return Files.readAllLines(file);
        } finally {
            // The file is removed in finally, even if reading fails; .snow/log and then .snow go
            // only when empty, because deleteIfExists throws DirectoryNotEmptyException otherwise.
            Files.deleteIfExists(file);
            for (Path dir : List.of(file.getParent(), file.getParent().getParent())) {
                try {
                    Files.deleteIfExists(dir);
                } catch (DirectoryNotEmptyException e) {
                    // other logs stay
                }
            }
        }
    }
}
