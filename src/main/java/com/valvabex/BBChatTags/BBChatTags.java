/*
 * Adds chat colour tags and link highlighting to a Bukkit server. On enable the config is loaded
 * and held in the config field, and the plugin registers itself as its own listener. Each chat
 * message from a player with the chat permission has bracketed tag texts from the config replaced
 * by colour or format codes and, if enabled, link-like words coloured. Commands read and change
 * the same config: one broadcasts a link, one lists the tags, one reloads the file and one writes
 * a new tag text for a named colour or format. Every config change reassigns the config field,
 * because chat handling reads tag texts from it on each message.
 */
package com.valvabex.BBChatTags;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class BBChatTags extends JavaPlugin implements Listener
{
	//Main plugin initilization
    public static BBChatTags plugin;
    /**
     * Messages go to the logger named "Minecraft", so plugin output appears alongside the server's
     * own console lines.
     */
    public final Logger log = Logger.getLogger("Minecraft");
	public PluginDescriptionFile plugdes = getDescription();
	
	//Config file initalization
    public FileConfiguration config;
    
    //Debug tag (remove for final)
	private boolean regex_debug = true;

    
  //Link pattern and config path variables
    private static String link_regex = "\\b(([\\w-]+://?|www[.])[^\\s()<>]+(?:\\([\\w\\d]+\\)|([^:\\s]|/)))";
    /**
     * Config paths of the tag texts. onPlayerChat, getChatTagsString and the settag command all
     * read or write through these, so each path must match a key in the config file or that tag
     * reads as null.
     */
    private static String p_black = "Tags.Colors.black",
    					  p_dblue = "Tags.Colors.dark_blue",
    					  p_dgreen = "Tags.Colors.dark_green",
    					  p_daqua = "Tags.Colors.dark_aqua",
    					  p_dred = "Tags.Colors.dark_red",
    					  p_dpurple = "Tags.Colors.dark_purple",
    					  p_gold = "Tags.Colors.gold",
    					  p_gray = "Tags.Colors.gray",
    					  p_dgray = "Tags.Colors.dark_gray",
    					  p_blue = "Tags.Colors.blue",
    					  p_green = "Tags.Colors.green",
    					  p_aqua = "Tags.Colors.aqua",
    					  p_red = "Tags.Colors.red",
    					  p_lpurple = "Tags.Colors.light_purple",
    					  p_yellow = "Tags.Colors.yellow",
    					  p_white = "Tags.Colors.white",
    					  p_magic = "Tags.Colors.MAGIC",
    					  p_bold = "Tags.Formats.Bold",
    					  p_ital = "Tags.Formats.Italic",
						  p_strk = "Tags.Formats.Strikethrough",
						  p_underln = "Tags.Formats.Underline",
						  p_reset = "Tags.Reset_tag";
    
    /***************************************************************************
	 * ENABLE PLUGIN
	 * 
	 * Loads the config and registers this plugin as a listener for the
	 * events it handles.
	 **************************************************************************/
	public void onEnable()
	{
		// The config is loaded before the listener is registered, so the config field is set
		// before any chat event can read it.
		loadConfig();
		
		// The plugin is passed as both listener and owner, so Bukkit delivers the @EventHandler
		// methods of this class.
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	 /***************************************************************************
	 * DISABLE PLUGIN
	 **************************************************************************/
	public void onDisable()
	{
	}

	/***************************************************************************
	 * WRITE MESSAGE TO CONSOLE
	 * 
	 * Writes a message to the server console with the format
	 * [PLUGIN_NAME] <MSG>
	 * 
	 * @param message
	 *            - String message to be written to server console
	 **************************************************************************/
	public void sendPluginInfo(String message)
	{
		// The name is read from the plugin description on each call, giving lines such as
		// "[BBChatTags] player has reloaded the config" if that is the declared name.
		String pluginname = this.getDescription().getName();
		log.info("[" + pluginname + "] "  +  message);
		
	}
	
	/***************************************************************************
	 * LOAD 	CONFIG
	 * 
	 * Loads the config into the plugin
	 **************************************************************************/
	public void loadConfig()
	{
		// Configuration initalization
		config = getConfig();
		// Keys present in the bundled default config but missing from the file on disk are copied
		// in, and saveConfig then writes the merged result, so a fresh install gets a full config
		// file.
		config.options().copyDefaults(true);
		saveConfig();
	}
	
    //Reads the config to shape the message format when chatting
    //Event Handler
    @EventHandler
    public void onPlayerChat(PlayerChatEvent event)
    {
        // Without this permission the chat message is left untouched, including the link colouring
        // below.
        if(event.getPlayer().hasPermission("BBChatTags.chat")){
        	// Only the message the player typed is edited here, not the server's chat format.
        	String msgformat = event.getMessage();
    	
        	// Each tag is wrapped in square brackets and matched as plain text, so a tag value of "r"
        	// replaces every "[r]" in the message. A missing key is concatenated as the
        	// text "null", giving the pattern "[null]".
        	msgformat = msgformat.replace("[" + config.getString(p_black) + "]", ChatColor.BLACK + "");
    		msgformat = msgformat.replace("[" + config.getString(p_dblue) + "]", ChatColor.DARK_BLUE + "");
    		msgformat = msgformat.replace("[" + config.getString(p_dgreen) + "]", ChatColor.DARK_GREEN + "");
    		msgformat = msgformat.replace("[" + config.getString(p_daqua) + "]", ChatColor.DARK_AQUA + "");
    		msgformat = msgformat.replace("[" + config.getString(p_dred) + "]", ChatColor.DARK_RED + "");
    		msgformat = msgformat.replace("[" + config.getString(p_dpurple) + "]", ChatColor.DARK_PURPLE + "");
    		msgformat = msgformat.replace("[" + config.getString(p_gold) + "]", ChatColor.GOLD + "");
    		msgformat = msgformat.replace("[" + config.getString(p_gray) + "]", ChatColor.GRAY + "");
    		msgformat = msgformat.replace("[" + config.getString(p_dgray) + "]", ChatColor.DARK_GRAY + "");
    		msgformat = msgformat.replace("[" + config.getString(p_blue) + "]", ChatColor.BLUE + "");
    		msgformat = msgformat.replace("[" + config.getString(p_green) + "]", ChatColor.GREEN + "");
    		msgformat = msgformat.replace("[" + config.getString(p_aqua) + "]", ChatColor.AQUA + "");
    		msgformat = msgformat.replace("[" + config.getString(p_red) + "]", ChatColor.RED + "");
    		msgformat = msgformat.replace("[" + config.getString(p_lpurple) + "]", ChatColor.LIGHT_PURPLE + "");
    		msgformat = msgformat.replace("[" + config.getString(p_yellow) + "]", ChatColor.YELLOW + "");
    		msgformat = msgformat.replace("[" + config.getString(p_white) + "]", ChatColor.WHITE + "");
    		msgformat = msgformat.replace("[" + config.getString(p_magic) + "]", ChatColor.MAGIC + "");
    		// Formats are replaced after colours. Because each replace is literal, a tag text
    		// shared by two entries is only ever turned into the earlier entry's code: the first
    		// pass removes every "[x]" before the second pass looks for it.
    		msgformat = msgformat.replace("[" + config.getString(p_bold) + "]", ChatColor.BOLD + "");
    		msgformat = msgformat.replace("[" + config.getString(p_ital) + "]", ChatColor.ITALIC + "");
    		msgformat = msgformat.replace("[" + config.getString(p_strk) + "]", ChatColor.STRIKETHROUGH + "");
    		msgformat = msgformat.replace("[" + config.getString(p_underln) + "]", ChatColor.UNDERLINE + "");
    		// Example: with tag texts "r" for red and "x" for reset, "[r]hi[x] you" becomes the
    		// red code, "hi", the reset code, " you".
    		msgformat = msgformat.replace("[" + config.getString(p_reset) + "]", ChatColor.RESET + "");
    		
    		//TEST: Final replaceall statements
    		msgformat = msgformat.replaceAll("debug", "DEBUG SUCCESS");
    		
    		//HYPERLINK REPLACEMENT
    		if(config.getBoolean("Hyperlinks.Enabled")){
    			// Splitting is on single spaces only, so runs of spaces give empty words, which
    			// never match, and tabs stay inside a word.
    			String[] msgarr = msgformat.split(" ");
    			List<String> intext_links = new ArrayList<String>();
    			
    			//Finds out what positive matches are in the message and adds them to the list
    			for(String word : msgarr){
	    			if(word.matches(link_regex))
	    				intext_links.add(word);
    			}
    			
    			// Hyperlinks.Color must be set, because getLinkColorByName calls a method on its
    			// argument.
    			ChatColor link_color = getLinkColorByName(config.getString("Hyperlinks.Color"));
    			//Replaces link_regex positives with a colored, underlined and italic link
    			for(String link : intext_links){
    				// One pass colours every occurrence of this link in the message.
    				msgformat = msgformat.replace(link, link_color + "" + ChatColor.UNDERLINE
    							+ ChatColor.ITALIC + link);
    			    	if(regex_debug)
    			    		System.out.println("Replaced " + link + " with colorized version!");
    			}
    				
    		}
    			
        	// The edited message applies to this chat event only.
        	event.setMessage(msgformat);
        }   
        
    }
    
    /***************************************************************************
   	 * ON COMMAND
   	 * 
   	 * Handles the submitlink, tags, bbchattags and settag commands
   	 **************************************************************************/
   	public boolean onCommand(CommandSender sender, Command cmd,
   			String commandLabel, String[] args)
   	{
   		// Command names are compared case-insensitively, and each branch below tests one flag. A
   		// successful submitlink falls through the other tests to the final return true.
   		boolean settag = cmd.getName().equalsIgnoreCase("settag");
   		boolean tags = cmd.getName().equalsIgnoreCase("tags");
   		boolean chattags = cmd.getName().equalsIgnoreCase("bbchattags");
   		boolean link = cmd.getName().equalsIgnoreCase("submitlink");
   		// Every branch of the settag lookup either replaces this value or returns, so editConfig
   		// never receives this text as a path.
   		String color = "null";
   		
   		
   		//LINK COMMAND
   		if(link){
   			try{
   				// A missing first argument throws here, and returning false makes Bukkit show the
   				// command's usage text. Any extra arguments are ignored.
   				String arg1 = args[0];
   				
   				// Players are shown by their display name, and other senders such as the console
   				// by their plain name in light purple.
   				String display = "";
   				if(sender instanceof Player)
   					display = "[" + ((Player) sender).getDisplayName() + "] ";
   				else
   					display = ChatColor.LIGHT_PURPLE + "[" + sender.getName() + "] ";
   				
   				// The link colour comes from the same Hyperlinks.Color key that chat uses, so
   				// broadcast links and chat links look alike.
   				ChatColor link_color = getLinkColorByName(config.getString("Hyperlinks.Color"));
   				
   				// The link is broadcast to everyone as two lines: the sender's tag followed by a
   				// grey "...", then an arrow and the link, coloured and underlined.
   				Bukkit.broadcastMessage(display + ChatColor.RESET + ChatColor.GRAY + "...");
   				Bukkit.broadcastMessage(ChatColor.DARK_GRAY + "-> "  + link_color + 
   						ChatColor.UNDERLINE + arg1);
   			}
   			catch(IndexOutOfBoundsException ex1){
   				return false;
   			}
   		}
   		
   		//TAGS COMMAND
   		if(tags){
   			// No permission is checked here. The reset tag is shown in this header line, because
   			// getChatTagsString does not include it.
   			sender.sendMessage(ChatColor.GREEN + "Tags:       " + 
   					ChatColor.LIGHT_PURPLE + "ResetChar: " +
   					config.getString(p_reset));
   			sender.sendMessage(getChatTagsString());	
   			return true;
   		}

   		//CHATTAGS COMMAND
   		if(chattags){
   			if (sender.hasPermission("BBChatTags.reload")){
   				// reloadConfig replaces the plugin's configuration object, so the field is fetched
   				// again; otherwise chat would keep reading the old values.
   				reloadConfig();
   				config = getConfig();
   				
   				sendPluginInfo(sender.getName() + " has reloaded the config");
   				sender.sendMessage(ChatColor.GREEN + "Config reloaded");
   				return true;
   			}
   			else{
   				// Returning true after the denial keeps Bukkit from also printing the usage text.
   				sender.sendMessage(ChatColor.RED + "You do't have permission to do this!");
   				return true;
   			}
   		}
   		
   		//SETTAGS COMMAND
   		if(settag){
   			// This checks the node "BBChatTags.settags", which differs from the command name. Only
   			// the colour and format paths can be set, because the reset tag has no name in the
   			// list below.
   			if (sender.hasPermission("BBChatTags.settags")){
   				try{
   					// Long names and short aliases are both accepted case-insensitively, so "dred"
   					// and "DARK_RED" both select Tags.Colors.dark_red.
   					String arg1 = args[0];
   					
   					//Sets the path variable to the argument path
   					if(arg1.equalsIgnoreCase("black"))
   						color = p_black;
   					else if(arg1.equalsIgnoreCase("dark_blue") || arg1.equalsIgnoreCase("dblue"))
   						color = p_dblue;
   					else if(arg1.equalsIgnoreCase("dark_green") || arg1.equalsIgnoreCase("dgreen"))
   						color = p_dgreen;
   					else if(arg1.equalsIgnoreCase("dark_aqua") || arg1.equalsIgnoreCase("daqua"))
   						color = p_daqua;
   					else if(arg1.equalsIgnoreCase("dark_red") || arg1.equalsIgnoreCase("dred"))
   						color = p_dred;
   					else if(arg1.equalsIgnoreCase("dark_purple") || arg1.equalsIgnoreCase("dpurple"))
   						color = p_dpurple;
    				else if(arg1.equalsIgnoreCase("gold"))
    					color = p_gold;
    				else if(arg1.equalsIgnoreCase("gray"))
    					color = p_gray;
    				else if(arg1.equalsIgnoreCase("dark_gray") || arg1.equalsIgnoreCase("dgray"))
    					color = p_dgray;
    				else if(arg1.equalsIgnoreCase("blue"))
    					color = p_blue;
    				else if(arg1.equalsIgnoreCase("green"))
    					color = p_green;
    				else if(arg1.equalsIgnoreCase("aqua"))
    					color = p_aqua;
    				else if(arg1.equalsIgnoreCase("red"))
    					color = p_red;
    				else if(arg1.equalsIgnoreCase("light_purple") || arg1.equalsIgnoreCase("lpurple"))
    					color = p_lpurple;
    				else if(arg1.equalsIgnoreCase("yellow"))
    					color = p_yellow;
    				else if(arg1.equalsIgnoreCase("white"))
    					color = p_white;
    				else if(arg1.equalsIgnoreCase("magic"))
    					color = p_magic;
    				else if(arg1.equalsIgnoreCase("bold"))
    					color = p_bold;
    				else if(arg1.equalsIgnoreCase("italic"))
    					color = p_ital;
    				else if(arg1.equalsIgnoreCase("strikethrough") || arg1.equalsIgnoreCase("strk"))
    					color = p_strk;
    				else if(arg1.equalsIgnoreCase("underline") || arg1.equalsIgnoreCase("underln"))
    					color = p_underln;
    				else{
    					// An unknown name ends the command with an error message and true, so no
    					// usage text is added.
    					sender.sendMessage(ChatColor.RED + "Could not find the format/color \"" +
    							ChatColor.GRAY + arg1 + ChatColor.RED + "\"");
    					return true;
    				}   					
   					
   				}
   				catch(IndexOutOfBoundsException ex1){
   					return false;
   				}
   				
   				try{
   					// The new tag text is taken as given and stored as a string. Example: "/settag
   					// dred dr" sets Tags.Colors.dark_red to "dr", after which "[dr]" in chat turns
   					// dark red.
   					String arg2 = args[1];
   					try{
   						editConfig(color, arg2);
    					sender.sendMessage(ChatColor.GREEN + "Changed tag at \"" + ChatColor.GRAY
    							+ color + ChatColor.GREEN + "\" to \"" + ChatColor.GRAY +
    							arg2 + ChatColor.GREEN + "\"");
   					}
   					catch(NullPointerException ex2){
   						// If editConfig throws a NullPointerException, the sender gets an error
   						// and the command still returns true below.
   						sender.sendMessage(ChatColor.RED + "There was an error (NPE) executing this command");
   						sender.sendMessage(ChatColor.RED + "Could not set \"" + ChatColor.GRAY + 
   								color + ChatColor.RED + "\" to \"" + ChatColor.GRAY + arg2 + 
   								ChatColor.RED + "\"");
   					}
   					
   					return true;
   				}
   				catch(IndexOutOfBoundsException ex1){
   					// A missing second argument gives false, and therefore the usage text, after
   					// the name has already been resolved, so nothing is written.
   					return false;
   				} 
   			}
   			else{
   				// Without permission, control reaches the final return true, so only this message
   				// is shown.
   				sender.sendMessage(ChatColor.RED + "You don't have permissions to do this!");
   			}
   		}
   		
   		return true;
   	}

    /**
     * Sets a value in the held config, then saves it and holds the reloaded config.
     */
    public void editConfig(String path, Object edit){
    	// The value is written to the held config, saved to disk, and read back, so the file and
    	// the field agree and the next chat message uses the new tag.
    	config.set(path, edit);
    	saveConfig();
    	reloadConfig();	
    	// reloadConfig swaps in a new configuration object, so the field must be fetched again, as
    	// in the reload command.
    	config = getConfig();
    }
    
    /**
     * Builds one line listing every colour and format tag except reset, each with a grey label and
     * a green value, joined by grey commas with none after the last. A missing key appears as the
     * text "null".
     */
    public String getChatTagsString(){
    	String msg = "";
    	
    	msg = msg.concat(ChatColor.GRAY + "black: " + ChatColor.GREEN + config.getString(p_black) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "d_blue: " + ChatColor.GREEN + config.getString(p_dblue) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "d_green: " + ChatColor.GREEN + config.getString(p_dgreen) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "d_aqua: " + ChatColor.GREEN + config.getString(p_daqua) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "d_red: " + ChatColor.GREEN + config.getString(p_dred) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "d_purple: " + ChatColor.GREEN + config.getString(p_dpurple) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "gold: " + ChatColor.GREEN + config.getString(p_gold) + ChatColor.GRAY + ", "); 
    	msg = msg.concat(ChatColor.GRAY + "gray: " + ChatColor.GREEN + config.getString(p_gray) + ChatColor.GRAY + ", "); 
    	msg = msg.concat(ChatColor.GRAY + "d_gray: " + ChatColor.GREEN + config.getString(p_dgray) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "blue: " + ChatColor.GREEN + config.getString(p_blue) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "green: " + ChatColor.GREEN + config.getString(p_green) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "aqua: " + ChatColor.GREEN + config.getString(p_aqua) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "red: " + ChatColor.GREEN + config.getString(p_red) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "l_purple: " + ChatColor.GREEN + config.getString(p_lpurple) + ChatColor.GRAY + ", " );
    	msg = msg.concat(ChatColor.GRAY + "yellow: " + ChatColor.GREEN + config.getString(p_yellow) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "white: " + ChatColor.GREEN + config.getString(p_white) + ChatColor.GRAY + ", ");
    	msg = msg.concat(ChatColor.GRAY + "magic: " + ChatColor.GREEN + config.getString(p_magic) + ChatColor.GRAY + ", ");
    	// The format labels carry no colour of their own; they stay grey because the preceding
    	// grey comma code is still in effect.
    	msg = msg.concat("Bold: " + ChatColor.GREEN + config.getString(p_bold) + ChatColor.GRAY + ", ");
    	msg = msg.concat("Ital: " + ChatColor.GREEN+ config.getString(p_ital) + ChatColor.GRAY + ", ");
    	msg = msg.concat("Strkthr: " + ChatColor.GREEN+ config.getString(p_strk) + ChatColor.GRAY + ", ");
    	msg = msg.concat("Underln: " + ChatColor.GREEN+ config.getString(p_underln));

    	return msg;
    }

    
    /**
     * Maps a colour name from the config to a ChatColor, ignoring case and accepting both "gray"
     * and "grey" spellings. Blue is returned for the text "null" and for any name not listed, so a
     * typo in Hyperlinks.Color gives blue links rather than an error.
     */
    public ChatColor getLinkColorByName(String color){
    	
    	if(color.equalsIgnoreCase("aqua"))
    		return ChatColor.AQUA;
    	if(color.equalsIgnoreCase("black"))
    		return ChatColor.BLACK;
    	if(color.equalsIgnoreCase("blue"))
    		return ChatColor.BLUE;
    	if(color.equalsIgnoreCase("dark_aqua"))
    		return ChatColor.DARK_AQUA;
    	if(color.equalsIgnoreCase("dark_blue"))
    		return ChatColor.DARK_BLUE;
    	if(color.equalsIgnoreCase("dark_gray") || color.equalsIgnoreCase("dark_grey"))
    		return ChatColor.DARK_GRAY;
    	if(color.equalsIgnoreCase("dark_green"))
    		return ChatColor.DARK_GREEN;
    	if(color.equalsIgnoreCase("dark_purple"))
    		return ChatColor.DARK_PURPLE;
    	if(color.equalsIgnoreCase("dark_red"))
    		return ChatColor.DARK_RED;
    	if(color.equalsIgnoreCase("gold"))
    		return ChatColor.GOLD;
    	if(color.equalsIgnoreCase("gray") || color.equalsIgnoreCase("grey"))
    		return ChatColor.GRAY;
    	if(color.equalsIgnoreCase("green"))
    		return ChatColor.GREEN;
    	if(color.equalsIgnoreCase("light_purple"))
    		return ChatColor.LIGHT_PURPLE;
    	if(color.equalsIgnoreCase("magic"))
    		return ChatColor.MAGIC;
    	if(color.equalsIgnoreCase("red"))
    		return ChatColor.RED;
    	if(color.equalsIgnoreCase("white"))
    		return ChatColor.WHITE;
    	if(color.equalsIgnoreCase("yellow"))
    		return ChatColor.YELLOW;
    	// The literal text "null" maps to blue, the same result as the fallback below.
    	if(color.equalsIgnoreCase("null"))
    		return ChatColor.BLUE;
    	
    	// A name that is not listed here also yields the default, blue.
    	return ChatColor.BLUE;
    }
    
    
}
