// The example host: loads TMP Protect on the stand-in as Forge would, with one OP player ("Admin"), and
// reads lines from standard input. A line starting with '/' is a command typed by the current player;
// other lines are game and client actions (see HELP). What the player is sent is printed.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.telrozo.protect.TmpProtect;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class Main {
    private static final String HELP = """
            /<command>                 a command typed by the current player
            player <name> [op]         switch to a player (joins first; 'op' = permission 4)
            move x y z | look yaw pitch | sneak on|off | fly on|off | glide on|off
            gamemode survival|creative|spectator | food <level>
            hold <item> [count]        e.g. hold tmpprotect:zone_editor, hold stone 64
            tooltip                    the held item's tooltip lines, and whether it glints
            left x y z | right x y z   click a block | use: use the held item in the air
            place <block> x y z | break x y z
            attack <entity> | interact <entity> | hurt fall|mob|player|explosion [amount]
            spawn <entity> x y z | explode creeper|tnt|bed x y z [radius]
            grow x y z | trample x y z [entity] | sculk x y z
            drop [all] | toss | pickup | chat <text> | pearl x y z | chorus | portal <dimension>
            tick [n] | restart | where
            screenshot <file.png> [mouseX mouseY] | drawn: draw a frame, list its zone outlines and labels
            click x y [shift|ctrl] | type <text> | key [ctrl+|shift+]escape|enter|tab|backspace|<letter>|<code>
            """;

    private Main() {}

    /**
     * Argument 0, if given, names the world folder; without it a new temporary directory is made
     * on each start. Admin joins with the flag true before any input is read.
     */
    public static void main(String[] args) throws IOException {
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("tmpprotect-world");
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("Admin", true);
        System.out.println("World " + world + ". You are Admin (OP). Type 'help' for actions.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            // Blank lines and lines starting with '#' are skipped before the echo, so a piped
            // input script can carry its own notes.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A RuntimeException from one action, for example NumberFormatException from 'food x'
            // or ArrayIndexOutOfBoundsException from 'move 1', is printed after '! ' and the loop
            // goes on with the next line.
            try {
                String out = run(host, line);
                if (out != null) System.out.println(out);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            // Runs after every line, failed ones included, and prints whatever drainMessages
            // returns, indented two spaces below the action's own output.
            host.drainMessages().forEach(m -> System.out.println("  " + m));
        }
        host.stop();
    }

    /**
     * Maps one input line to an action on host and returns the text to print, or null for nothing.
     * A line starting with '/' goes to host.command whole, slash included, and gets no other
     * parsing.
     */
    private static String run(Host host, String line) throws IOException {
        if (line.startsWith("/")) {
            host.command(line);
            return null;
        }
        // Tokens are split on runs of whitespace, so a[0] is the action and each argument is read
        // by position. A missing token throws ArrayIndexOutOfBoundsException, which main reports.
        String[] a = line.split("\\s+");
        // The raw text after the first space, with inner spacing kept, for chat and type: 'chat hi
        // there' gives 'hi  there', and a line with no space gives an empty string.
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (a[0]) {
            case "help": return HELP;
            case "player": {
                // Only a name with no player found joins, so 'op' counts on the first switch to a
                // name and is ignored after that.
                boolean isNew = host.server.m_6846_().getPlayerByName(a[1]) == null;
                if (isNew) host.join(a[1], a.length > 2 && a[2].equals("op"));
                host.switchTo(a[1]);
                return "you are " + a[1];
            }
            case "move": host.move(d(a[1]), d(a[2]), d(a[3])); return "at " + host.player.m_20183_();
            case "look": host.look((float) d(a[1]), (float) d(a[2])); return null;
            case "sneak": host.sneak(a[1].equals("on")); return null;
            // host.tick(20) runs between the toggle and the read, so the reply shows the state
            // after those ticks.
            case "fly": host.fly(a[1].equals("on")); host.tick(20); return "may fly: " + host.player.m_150110_().f_35936_;
            case "glide": host.glide(a[1].equals("on")); host.tick(20); return "gliding: " + host.player.m_21255_();
            case "gamemode": host.gameMode(a[1]); return "game mode " + a[1];
            case "food": host.player.m_36324_().m_38705_(Integer.parseInt(a[1])); return "food " + a[1];
            case "hold": host.hold(Host.item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1); return "holding " + host.player.m_21205_();
            case "left": return host.leftClick(pos(a, 1)) ? "clicked" : "cancelled";
            case "right": return host.rightClick(pos(a, 1));
            case "use": return host.use();
            case "tooltip": return host.tooltip();
            // The block name comes first here, so the position is read from tokens 2 to 4.
            case "place": return host.place(pos(a, 2), Host.block(a[1])) ? "placed" : "refused";
            case "break": return host.breakBlock(pos(a, 1)) ? "broken" : "refused";
            case "attack": return host.attack(host.nearest(Host.entityType(a[1])));
            case "interact": return host.interact(host.nearest(Host.entityType(a[1])));
            case "hurt": {
                // 'fall', 'mob' and 'explosion' each pick their own damage type; 'player' and any
                // other word, a typo included, fall to PLAYER_ATTACK.
                var type = switch (a[1]) {
                    case "fall" -> DamageTypes.f_268671_;
                    case "mob" -> DamageTypes.MOB_ATTACK;
                    case "explosion" -> DamageTypes.EXPLOSION;
                    default -> DamageTypes.PLAYER_ATTACK;
                };
                // Only 'mob' has an attacker, the zombie that host.nearest finds; the amount
                // defaults to 4 when token 2 is absent.
                Entity attacker = a[1].equals("mob") ? host.nearest(EntityType.ZOMBIE) : null;
                float amount = a.length > 2 ? Float.parseFloat(a[2]) : 4;
                return host.hurt(host.player, type, attacker, amount)
                        ? "hurt, health " + host.player.m_21223_() + ", food " + host.player.m_36324_().m_38702_() : "no damage";
            }
            case "spawn": {
                Entity e = host.spawn(Host.entityType(a[1]), d(a[2]), d(a[3]), d(a[4]));
                return e == null ? "spawn refused" : "spawned " + e;
            }
            case "explode": {
                // 'creeper' and 'tnt' create a source entity placed at the block's integer
                // coordinates, while 'bed' or any other word passes null. The radius is token 5
                // and defaults to 2.
                Entity source = switch (a[1]) {
                    case "creeper" -> EntityType.CREEPER.create(host.level());
                    case "tnt" -> EntityType.TNT.create(host.level());
                    default -> null;
                };
                BlockPos at = pos(a, 2);
                if (source != null) source.setPos(at.getX(), at.getY(), at.getZ());
                return host.explode(at, source, a.length > 5 ? Integer.parseInt(a[5]) : 2);
            }
            case "grow": return host.grow(pos(a, 1)) ? "grew" : "growth refused";
            case "trample": return host.trample(pos(a, 1), a.length > 4 ? host.nearest(Host.entityType(a[4])) : null)
                    ? "trampled" : "trample refused";
            case "sculk": host.sculk(pos(a, 1)); return null;
            // Any second token counts, so 'drop all' and 'drop 1' both pass true.
            case "drop": return host.dropKey(a.length > 1) ? "dropped" : "not dropped";
            case "toss": return host.toss() ? "tossed" : "not tossed";
            case "pickup": return host.pickup();
            case "chat": return host.chat(rest) ? null : "chat refused";
            case "pearl": return host.pearl(d(a[1]), d(a[2]), d(a[3]));
            case "chorus": return host.chorus(host.player.m_20185_() + 4, host.player.m_20186_(), host.player.m_20189_());
            case "portal": {
                // The token is read as a ResourceLocation, so 'the_nether' and
                // 'minecraft:the_nether' name the same dimension; a malformed id throws, and main
                // reports it.
                ResourceKey<Level> to = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, new ResourceLocation(a[1]));
                return host.portal(to) ? "now in " + a[1] : "portal refused";
            }
            case "tick": host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1); return null;
            case "restart": host.restart(); return "server restarted";
            case "where": return host.player.m_36316_().getName() + " in " + host.level().m_46472_().location()
                    + " at " + host.player.m_20183_() + ", health " + host.player.m_21223_()
                    + ", food " + host.player.m_36324_().m_38702_() + ", holding " + host.player.m_21205_();
            case "screenshot": {
                // The mouse position is used only when both numbers follow the file name;
                // otherwise both are -1, the same value that drawn passes.
                int mx = a.length > 3 ? Integer.parseInt(a[2]) : -1, my = a.length > 3 ? Integer.parseInt(a[3]) : -1;
                host.render(mx, my).saveTo(Path.of(a[1]));
                return "saved " + a[1];
            }
            case "drawn": host.render(-1, -1); return host.drawn();
            // Token 3, if present, is a modifier list such as 'ctrl+shift'; the reply is built by
            // screen() after the click.
            case "click": host.click(d(a[1]), d(a[2]), held(a.length > 3 ? a[3] : "")); return screen(host);
            case "type": host.type(rest); return null;
            case "key": {
                // For 'ctrl+shift+a' the last '+' splits the token: key 'a' gives 65, and
                // 'ctrl+shift' gives 341 and 340. With no '+', plus is -1, so the whole token is
                // the key and no modifiers are held.
                int plus = a[1].lastIndexOf('+');
                host.key(keyCode(a[1].substring(plus + 1)), held(a[1].substring(0, Math.max(plus, 0))));
                return screen(host);
            }
            default: return "unknown action (try 'help')";
        }
    }

    private static String screen(Host host) {
        var screen = host.client().f_91080_;
        return "screen: " + (screen == null ? "none" : screen.getClass().getSimpleName());
    }

    /**
     * escape, enter, tab and backspace map to GLFW codes 256 to 259. One character maps to its
     * uppercase char code, matching GLFW's letter and digit codes ('a' gives 65). Anything longer
     * must be a number, so 'space' throws NumberFormatException.
     */
    private static int keyCode(String key) {
        return switch (key) {
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            default -> key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
        };
    }

    /** Modifier keys held for an input, e.g. "ctrl+shift": their GLFW codes (left control 341, left shift 340). */
    private static int[] held(String modifiers) {
        // Empty pieces are filtered out, so '' gives an empty array and 'ctrl++shift' still gives
        // [341, 340]; any piece other than ctrl or shift must be a number, else
        // NumberFormatException.
        return Arrays.stream(modifiers.split("\\+")).filter(m -> !m.isEmpty())
                .mapToInt(m -> m.equals("ctrl") ? 341 : m.equals("shift") ? 340 : Integer.parseInt(m)).toArray();
    }

    private static double d(String s) { return Double.parseDouble(s); }

    /**
     * Reads three tokens from index 'from' as doubles: pos(a, 1) on 'break 1 64 -3' uses '1', '64'
     * and '-3'.
     */
    private static BlockPos pos(String[] a, int from) {
        return BlockPos.m_274561_(d(a[from]), d(a[from + 1]), d(a[from + 2]));
    }
}
