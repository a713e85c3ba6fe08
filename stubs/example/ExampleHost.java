// Example host for the jaldavio mod: it plays the part that Forge and the game play (it constructs the
// mod, ticks a small world on the stand-ins in stubs/ and posts the events), and no more.
// Run: mvn -B -q compile exec:exec [-Ddist=client]
package example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import com.jaldavio.McSoEasyMod;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Builds a small world on the stubs and drives it for the mod. level lays a 17 by 17 stone floor
 * and spawn adds entities; tick counts down primed TNT, explodes it, then moves each player and
 * posts its START and END ticks. main picks the side from its first argument, constructs the mod
 * once and runs each scene through play, which prints every value that describe reports as changed
 * on each tick.
 */
public class ExampleHost {
    public static final int FLOOR_Y = 63;
    private static final Block STONE = new Block();
    private static final double GRAVITY = 0.08;
    private static final double EXPLOSION_RANGE = 4.0;
    private static final float EXPLOSION_DAMAGE = 8.0F;

    public static void main(String[] args) {
        boolean client = args.length > 0 && args[0].equals("client");
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        new McSoEasyMod();

        Level server = level(false);
        Player faller = spawn(new Player(server, "Faller"), 0.5, FLOOR_Y + 21, 0.5);
        faller.m_150109_().m_6836_(4, new ItemStack(Items.f_42447_));
        play("Water-bucket clutch: Faller drops 20 blocks, water bucket in slot 4, slot 0 selected", server, 45, null);

        server.entities.clear();
        Player guard = spawn(new Player(server, "Guard"), 0.5, FLOOR_Y + 1, 0.5);
        guard.m_150109_().m_6836_(2, new ItemStack(Items.f_42740_));
        guard.m_20334_(0, 0, 0.05);
        spawn(new PrimedTnt(server, 20), 2.0, FLOOR_Y + 1, 0.5);
        play("Explosion shield: Guard walks by a primed TNT 1.5 blocks away, fuse 20, shield in slot 2", server, 45, null);

        if (client) {
            Level clientLevel = level(true);
            LocalPlayer local = spawn(new LocalPlayer(clientLevel, "Local"), 0.5, FLOOR_Y + 1, 0.5);
            local.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42740_));
            local.m_6672_(InteractionHand.OFF_HAND);
            Creeper creeper = spawn(new Creeper(clientLevel), 2.5, FLOOR_Y + 1, 0.5);
            play("Client: Local holds the movement keys and uses the off-hand shield; a creeper swells 2 blocks away",
                    clientLevel, 10, tick -> {
                        creeper.swell = tick / 10F;
                        local.f_108618_.f_108568_ = local.f_108618_.f_108569_ = local.f_108618_.f_108570_ = true;
                        local.f_108618_.f_108571_ = local.f_108618_.f_108572_ = local.f_108618_.f_108573_ = true;
                    });
        }
    }

    /** An overworld level with a stone floor whose top is at FLOOR_Y + 1. */
    public static Level level(boolean clientSide) {
        Level level = new Level(clientSide);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), STONE.m_49966_(), 3);
            }
        }
        return level;
    }

    public static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.x = x;
        entity.y = y;
        entity.z = z;
        entity.m_9236_().entities.add(entity);
        return entity;
    }

    /**
     * One game tick: primed TNT first (an explosion posts its hurt events at once), then each player
     * moves and its tick events are posted. Returns what the explosions did.
     */
    public static List<String> tick(Level level) {
        List<String> notes = new ArrayList<>();
        for (Entity entity : List.copyOf(level.entities)) {
            if (entity instanceof PrimedTnt tnt && --tnt.fuse <= 0) {
                explode(level, tnt, notes);
            }
        }
        for (Entity entity : List.copyOf(level.entities)) {
            if (entity instanceof Player player) {
                move(player);
                // START and END follow each other after the move, whereas in Forge START comes
                // before the player's own tick and END after it.
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
        }
        return notes;
    }

    private static void explode(Level level, PrimedTnt tnt, List<String> notes) {
        for (Entity entity : List.copyOf(level.entities)) {
            // Only players within 4 blocks are hit, each for a fixed 8; the game also hits other
            // entities, with damage falling off with distance and cover.
            if (entity instanceof Player player && Math.hypot(Math.hypot(player.x - tnt.x, player.y - tnt.y),
                    player.z - tnt.z) <= EXPLOSION_RANGE) {
                boolean cancelled = MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(player,
                        new DamageSource(DamageTypeTags.f_268415_), EXPLOSION_DAMAGE));
                notes.add("TNT explodes: " + player.name + " hurt by " + EXPLOSION_DAMAGE
                        + (cancelled ? ", cancelled" : ", taken"));
            }
        }
        level.entities.remove(tnt);
        tnt.alive = false;
    }

    /** Moves by the delta movement with gravity; a fall stops on a solid block or in water. */
    private static void move(Player player) {
        Level level = player.m_9236_();
        Vec3 v = player.m_20184_();
        double fromY = player.y;
        double vy = v.f_82480_;
        player.x += v.f_82479_;
        player.y += vy;
        player.z += v.f_82481_;
        player.f_19797_++;
        player.onGround = false;
        // Only the block column under the player's centre can stop the fall, whereas the game
        // collides the whole bounding box.
        for (int by = (int) Math.floor(fromY) - 1; vy <= 0 && by + 1 >= player.y; by--) {
            BlockPos below = new BlockPos((int) Math.floor(player.x), by, (int) Math.floor(player.z));
            if (!level.m_46859_(below) && level.m_6425_(below).m_76178_()) {
                player.y = by + 1;
                player.onGround = true;
                break;
            }
        }
        if (player.onGround || (vy < 0 && player.m_20069_())) {
            player.f_19789_ = 0;
            vy = 0;
        } else {
            if (vy < 0) {
                player.f_19789_ += (float) (fromY - player.y);
            }
            vy = (vy - GRAVITY) * 0.98;
        }
        player.m_20334_(v.f_82479_, vy, v.f_82481_);
    }

    private static void play(String title, Level level, int ticks, IntConsumer before) {
        System.out.println("== " + title);
        Map<String, String> last = describe(level);
        System.out.println("start: " + String.join("; ",
                last.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList()));
        for (int t = 1; t <= ticks; t++) {
            if (before != null) {
                before.accept(t);
            }
            List<String> changes = new ArrayList<>(tick(level));
            Map<String, String> now = describe(level);
            for (Map.Entry<String, String> e : now.entrySet()) {
                if (!e.getValue().equals(last.get(e.getKey()))) {
                    changes.add(e.getKey() + "=" + e.getValue());
                }
            }
            for (String key : last.keySet()) {
                if (!now.containsKey(key)) {
                    changes.add(key + " gone");
                }
            }
            last = now;
            System.out.println("tick " + t + ": " + (changes.isEmpty() ? "-" : String.join("; ", changes)));
        }
    }

    /** What the output follows: each entity's state and the water blocks near the floor. */
    private static Map<String, String> describe(Level level) {
        Map<String, String> state = new LinkedHashMap<>();
        List<String> water = new ArrayList<>();
        for (int x = -8; x <= 8; x++) {
            for (int y = FLOOR_Y; y <= FLOOR_Y + 24; y++) {
                for (int z = -8; z <= 8; z++) {
                    if (!level.m_6425_(new BlockPos(x, y, z)).m_76178_()) {
                        water.add(new BlockPos(x, y, z).toString());
                    }
                }
            }
        }
        state.put("water", water.isEmpty() ? "none" : String.join(" ", water));
        for (Entity entity : level.entities) {
            if (entity instanceof PrimedTnt tnt) {
                state.put("TNT fuse", String.valueOf(tnt.fuse));
            } else if (entity instanceof Creeper creeper) {
                state.put("creeper swelling", String.format("%.1f", creeper.swell));
            } else if (entity instanceof Player p) {
                String n = p.name + " ";
                Vec3 v = p.m_20184_();
                state.put(n + "pos", String.format("(%.2f, %.2f, %.2f)", p.x, p.y, p.z));
                state.put(n + "motion", String.format("(%.2f, %.2f, %.2f)", v.f_82479_, v.f_82480_, v.f_82481_));
                state.put(n + "fall", String.format("%.1f", p.f_19789_));
                state.put(n + "on ground", String.valueOf(p.onGround));
                state.put(n + "in water", String.valueOf(p.m_20069_()));
                state.put(n + "view", String.format("(yaw %.1f, pitch %.1f)", p.m_146908_(), p.m_146909_()));
                state.put(n + "selected slot", String.valueOf(p.m_150109_().f_35977_));
                List<String> hotbar = new ArrayList<>();
                for (int i = 0; i < 9; i++) {
                    if (!p.m_150109_().m_8020_(i).m_41619_()) {
                        hotbar.add(i + ": " + item(p.m_150109_().m_8020_(i)));
                    }
                }
                state.put(n + "hotbar", String.join(", ", hotbar));
                state.put(n + "off hand", item(p.m_150109_().f_35976_.get(0)));
                state.put(n + "using", p.usedHand == null ? "no" : p.usedHand.toString());
                if (p instanceof LocalPlayer local) {
                    var in = local.f_108618_;
                    state.put(n + "input", in.f_108568_ + " " + in.f_108569_ + " " + in.f_108570_ + " "
                            + in.f_108571_ + " " + in.f_108572_ + " " + in.f_108573_);
                }
            }
        }
        return state;
    }

    private static String item(ItemStack stack) {
        if (stack.m_41619_()) {
            return "empty";
        }
        String name = stack.m_41720_() == Items.f_42740_ ? "shield"
                : stack.m_41720_() == Items.f_42447_ ? "water bucket" : "bucket";
        return stack.damage > 0 ? name + " (damage " + stack.damage + ")" : name;
    }
}
