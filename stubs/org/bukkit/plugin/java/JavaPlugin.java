// Stand-in for the Bukkit API: the base of a plug-in that the stand-in server creates.
// Its config is plugins/<name>/config.yml, with the jar's config.yml as its defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin
{
	private final Server server = Bukkit.getServer();
	private final PluginDescriptionFile description = server.getDescription();
	private final File configFile = new File(new File(server.getPluginsFolder(), description.getName()), "config.yml");
	private FileConfiguration config;

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public Server getServer()
	{
		return server;
	}

	public FileConfiguration getConfig()
	{
		if (config == null)
			reloadConfig();
		return config;
	}

	public void saveConfig()
	{
		try
		{
			getConfig().save(configFile);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}

	public void reloadConfig()
	{
		try
		{
			// A jar without config.yml makes this fail here; Bukkit then loads the file with no
			// defaults.
			config = new FileConfiguration(configFile, getClass().getResourceAsStream("/config.yml"));
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
