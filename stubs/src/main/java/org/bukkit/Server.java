/* Stand-in for a Minecraft server running Bukkit, which Maven Central does not serve: it loads the plug-in
   from plugin.yml and plays the actions of players, one a line, firing the events that a server fires. */
package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final PrintStream out;
    public final World world = new World();
    /** The online players, by name. */
    final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender(this, "console");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.server = this;
    }

    /** Starts the server: reads actions from standard input until it ends. */
    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.load();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) server.perform(in.nextLine());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    public void load() throws ReflectiveOperationException {
        // Bukkit finds plug-ins as jar files in its plugins folder; this stub reads one plugin.yml
        // from its own classpath and starts the main class it names.
        description = new PluginDescriptionFile(new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml")));
        plugin = (JavaPlugin) Class.forName((String) description.yaml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        out.println("Enabling " + description.yaml.get("name") + " " + description.getVersion());
        plugin.onEnable();
    }

    /** plugin.yml's default for a permission (true, false, op, not op); op when it has none. */
    public String permissionDefault(String permission) {
        Map<?, ?> permissions = (Map<?, ?>) description.yaml.getOrDefault("permissions", Map.of());
        Object value = permissions.get(permission) instanceof Map<?, ?> declared ? declared.get("default") : null;
        return value == null ? "op" : String.valueOf(value);
    }

    /** Plays one action; a line that cannot be read gets a short error. */
    public void perform(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> players.put(a[1], new Player(this, a[1], block(a, 2).getLocation(), a.length > 5 && a[5].equals("op")));
                case "perm" -> player(a[1]).permissions.put(a[2], Boolean.parseBoolean(a[3]));
                case "place" -> {
                    Block block = block(a, 2);
                    BlockFace face = a.length > 6 ? BlockFace.valueOf(a[6]) : BlockFace.DOWN;
                    Material before = block.type;
                    block.set(Material.valueOf(a[5]), face);
                    // A cancelled place restores only the old type, with no attached face and
                    // blank lines, where Bukkit puts back the whole previous block state.
                    if (!fire(new BlockPlaceEvent(block, block.getRelative(face), player(a[1])))) block.set(before, null);
                }
                case "sign" -> {
                    String text = line.trim().split("\\s+", 6)[5];
                    SignChangeEvent event = new SignChangeEvent(block(a, 2), player(a[1]), Arrays.copyOf((text + "|||").split("\\|"), 4));
                    if (fire(event)) event.getBlock().lines = event.getLines();
                }
                case "break" -> {
                    Block block = block(a, 2);
                    if (fire(new BlockBreakEvent(block, player(a[1])))) block.set(Material.AIR, null);
                }
                case "click" -> fire(new PlayerInteractEvent(player(a[1]), Action.RIGHT_CLICK_BLOCK, block(a, 2)));
                case "piston" -> {
                    BlockFace face = BlockFace.valueOf(a[4]);
                    fire(switch (a[5]) {
                        case "extend" -> new BlockPistonExtendEvent(block(a, 1), face);
                        case "retract", "sticky" -> new BlockPistonRetractEvent(block(a, 1), face, a[5].equals("sticky"));
                        default -> throw new IllegalArgumentException(a[5]);
                    });
                }
                case "explode" -> {
                    List<Block> blocks = new ArrayList<>();
                    for (int i = 1; i < a.length; i += 3) blocks.add(block(a, i));
                    EntityExplodeEvent event = new EntityExplodeEvent(blocks);
                    if (fire(event)) for (Block block : event.blockList()) block.set(Material.AIR, null);
                }
                case "cmd" -> {
                    CommandSender sender = a[1].equals("console") ? console : player(a[1]);
                    if (((Map<?, ?>) description.yaml.get("commands")).containsKey(a[2])) {
                        plugin.onCommand(sender, new Command(a[2]), a[2], Arrays.copyOfRange(a, 3, a.length));
                    } else {
                        sender.sendMessage("Unknown command");
                    }
                }
                case "quit" -> {
                    Player player = player(a[1]);
                    fire(new PlayerQuitEvent(player));
                    player.online = false;
                    players.remove(a[1]);
                }
                // Scheduled tasks run only when a tick action moves time on, where a Bukkit server
                // ticks by itself.
                case "tick" -> scheduler.tick(Long.parseLong(a[1]));
                default -> throw new IllegalArgumentException("unknown action");
            }
        } catch (RuntimeException e) {
            out.println("cannot do '" + line + "': " + e);
        }
    }

    /** Calls the handlers; prints "cancelled" and answers false if they cancelled the event. */
    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        // Bukkit prints nothing for a cancelled event; this stub prints cancelled, which the tests
        // look for.
        if (event.isCancelled()) out.println("cancelled");
        return !event.isCancelled();
    }

    private Block block(String[] a, int at) {
        return world.getBlockAt(Integer.parseInt(a[at]), Integer.parseInt(a[at + 1]), Integer.parseInt(a[at + 2]));
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }
}
