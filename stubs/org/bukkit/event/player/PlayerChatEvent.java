// Stand-in for the Bukkit API: a player's chat line, before the server broadcasts it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChatEvent
{
	private final Player player;
	private String message;
	private final String format = "<%1$s> %2$s";

	public PlayerChatEvent(Player player, String message)
	{
		this.player = player;
		this.message = message;
	}

	public Player getPlayer()
	{
		return player;
	}

	public String getMessage()
	{
		return message;
	}

	public String getFormat()
	{
		return format;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
