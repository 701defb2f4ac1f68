// Stand-in for a Bukkit server: a console host that loads the plug-in named in plugin.yml and
// feeds it chat and commands, a line each:
//   @NAME text           player NAME chats
//   @NAME /command args  player NAME runs a command
//   command args         the console runs a command (a leading / is optional)
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final File pluginsFolder;
	private final PrintStream out;
	private final Map<String, Object> yaml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
	private final PluginDescriptionFile description = new PluginDescriptionFile(yaml);
	private final PluginManager pluginManager = new PluginManager();
	private final JavaPlugin plugin;

	// The console has every permission and reads its messages as they are.
	private final CommandSender console = new CommandSender()
	{
		public void sendMessage(String message)
		{
			out.println(message);
		}

		public String getName()
		{
			return "CONSOLE";
		}

		public boolean hasPermission(String permission)
		{
			return true;
		}
	};

	// A player has the permissions whose default in plugin.yml is true.
	private class StandInPlayer implements Player
	{
		private final String name;

		StandInPlayer(String name)
		{
			this.name = name;
		}

		public void sendMessage(String message)
		{
			out.println("to " + name + ": " + message);
		}

		public String getName()
		{
			return name;
		}

		public String getDisplayName()
		{
			return name;
		}

		public boolean hasPermission(String permission)
		{
			Map<String, Object> entry = entry("permissions", permission);
			// Only a default of true grants a permission here; in Bukkit a non-op player also gets
			// permissions whose default is not op.
			return entry != null && "true".equals(String.valueOf(entry.get("default")));
		}
	}

	public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException
	{
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		// Each new Server replaces the static one, so a test can start several in turn; Bukkit's
		// own setServer throws once a server is set.
		Bukkit.server = this;
		plugin = Class.forName((String) yaml.get("main")).asSubclass(JavaPlugin.class)
				.getConstructor().newInstance();
		plugin.onEnable();
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public File getPluginsFolder()
	{
		return pluginsFolder;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public void broadcastMessage(String message)
	{
		out.println(message);
	}

	public void line(String line)
	{
		CommandSender sender = console;
		if (line.startsWith("@"))
		{
			String[] parts = line.substring(1).split(" ", 2);
			Player player = new StandInPlayer(parts[0]);
			String text = parts.length > 1 ? parts[1] : "";
			if (!text.startsWith("/"))
			{
				PlayerChatEvent event = new PlayerChatEvent(player, text);
				pluginManager.callEvent(event);
				// The chat is broadcast with no cancellation check, as this event has none, while
				// Bukkit drops a cancelled chat.
				broadcastMessage(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
				return;
			}
			sender = player;
			line = text;
		}
		String[] words = line.replaceFirst("^/", "").trim().split(" +");
		String name = words[0].toLowerCase();
		if (name.isEmpty())
			return;
		Map<String, Object> command = entry("commands", name);
		if (command == null)
			sender.sendMessage("Unknown command: " + words[0]);
		else if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length)))
			sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", words[0]));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> entry(String section, String name)
	{
		return ((Map<String, Map<String, Object>>) yaml.getOrDefault(section, Map.of())).get(name);
	}

	public static void main(String[] args) throws Exception
	{
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		Server server = new Server(new File("plugins"), out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			server.line(line);
		server.plugin.onDisable();
	}
}
