/*
 * Lets players teleport to a random spot inside a rectangle stored per world in the config under
 * Worlds.<world>.xMin, xMax, zMin and zMax. onCommand checks permissions and the cooldown, then
 * calls genCoord, which writes its pick into the shared field TP and counts its tries in the
 * shared field attempts. tpPlayer then records the cooldown and teleports at once, or schedules a
 * delayed teleport that onPlayerMove cancels if the player leaves their block. Signs whose first
 * line is [rtp] are restyled on placement and, when right-clicked, run the command as the clicking
 * player. Admin subcommands write the region, cooldown, delay and protection settings to the
 * config and save it.
 */
package fr.dramelia.rtp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class RTP extends JavaPlugin implements Listener {
	
	public void onEnable() {
		// plugin startup
		this.saveDefaultConfig();
		// Reads the config back from disk so getConfig reflects the file that saveDefaultConfig
		// may have just written.
		reloadConfig();
		// Without this registration the sign handlers and the movement check that cancels delayed
		// teleports would never receive events.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		System.out.println("[RandomTeleport] Plugin Enabled !");
	}
	
	public void onDisable() {
		//nothing
	}
	
	/**
	 * Maps a player name to the time in milliseconds of their last teleport. tpPlayer writes it
	 * for non-op players and checkCD reads it.
	 */
	public HashMap <String, Long> cooldowns = new HashMap <>();
	/**
	 * Maps a player name to the time a delayed teleport was scheduled. An entry means a teleport
	 * is pending, and it is removed when the task fires or the move handler cancels it.
	 */
	public HashMap <String, Long> delays = new HashMap <>();
	/**
	 * The scheduled task teleports only if the name is in both this list and delays.
	 */
	List <String> waiting = new ArrayList<>();
	Random r = new Random();
	/**
	 * Output of genCoord. Callers read it right after calling genCoord, so its value belongs to
	 * the latest search.
	 */
	Location TP;
	/**
	 * delay is counted in ticks (seconds times 20). attempts counts genCoord tries in the current
	 * search and is reset to 0 on success.
	 */
	int delay = getConfig().getInt("delay"), attempts=0;
	/**
	 * Shared scratch values. The set subcommand and genCoord both overwrite x and z, and a nested
	 * genCoord call replaces the values of the call that made it.
	 */
	float x, z, y ,zMax, zMin, xMax, xMin;
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Any of the three labels leads to the same handling.
		if (label.equalsIgnoreCase("rtp") || label.equalsIgnoreCase("wild") || label.equalsIgnoreCase("wilderness")) 
		{
			// Console path: player, world and an optional biome. No permission or cooldown check
			// is made, and a failure returns false without a message.
			if (args.length>=2 && !(sender instanceof Player))
			{
				Player tped = Bukkit.getPlayer(args[0]);
				if (tped == null)
				{
					return false;
				}
				else 
				{
					if (!tped.isOnline())
					{
						return false;
					}
				}
				World world = getServer().getWorld(args[1]);
				if (world == null)
				{
					return false;
				}
	        	genCoord(world, tped);
	        	
	        	// Biome names are compared case-insensitively with the enum name, so "desert"
	        	// matches DESERT. The loop runs at most 101 extra searches. If none of them
	        	// matches, the last location found is used anyway.
	        	if (args.length==3)
	        	{
	        		int biomeAttempts = 0;
	        		do {
	        			if (attempts>300 || TP.getBlock().getBiome().toString().equalsIgnoreCase(args[2]))
	        			{
	        				break;
	        			}
	        			biomeAttempts++;
	        			genCoord(world, tped);
	        		} while (biomeAttempts<=100);
	        	}
	            // genCoord leaves attempts above 300 only when it gave up, and it never resets it
	            // in that case. Resetting it here lets the next command start from zero.
	            if (attempts>300)
	            {
	            	attempts = 0;
	            	return false;
	            }
	            tpPlayer(tped, TP);
	            return true;
			}
			if (sender instanceof Player) {
		        Player p = (Player) sender;
		        
		        // A plain /rtp searches the sender's current world.
		        if (args.length==0)
		        {
		        	
		        	if (!p.hasPermission("rtp.tp")) {
		        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
		        		return false;
		        	}
		        	
		        	if (!p.hasPermission("rtp.bypass"))
		        	{
		        		if (checkCD(p))
		        		{
		        			return false;
		        			
		        		}	
		        	}
		        	if (p.hasPermission("rtp.bypass") || !checkCD(p))
		        	{
		        		genCoord(p.getWorld(), p);
			            if (attempts>300)
			            {
			            	attempts = 0;
			            	return false;
			            }
			            tpPlayer(p, TP);
		        	}
		        }
		        
		        if (args.length>0)
		        {
			        if (args[0].equalsIgnoreCase("N2mbrax")) {
			        	p.sendMessage(ChatColor.GREEN+"Salut Alex !");
			        	return false;
			        }
			        
			        // Builds a square of half-width value around the player. For example, at
			        // x=100.7, z=-50.2 with value 500, the x range is -399.3 to 600.7 and the z
			        // range is -550.2 to 449.8. A negative value makes max smaller than min, so
			        // genCoord then fails at once.
			        if (args[0].equalsIgnoreCase("set"))
			        {
			        	if (!p.hasPermission("rtp.set")) {
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
			        		return false;
			        	}
			        	
			        	if (args.length == 2)
			        	{	
			        		if (!isInteger(args[1]))
			        		{
			        			p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("mustintegermessage")));
				        		return false;
			        		}
			        		
			        		World world = p.getWorld();
			        		Location loc = p.getLocation();
			        		int value = Integer.parseInt(args[1]);
			        		x = (float) loc.getX();
			        		z = (float) loc.getZ();
			        		zMax = z+value;
			        		zMin = z-value;
			        		xMax = x+value;
			        		xMin = x-value;
			        		getConfig().set("Worlds."+world.getName()+".zMax", zMax);
			        		getConfig().set("Worlds."+world.getName()+".zMin", zMin);
			        		getConfig().set("Worlds."+world.getName()+".xMax", xMax);
			        		getConfig().set("Worlds."+world.getName()+".xMin", xMin);
			        		saveConfig();
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("setmessage").replace("$value$", Integer.toString(value))));
			        	} else {
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("usagesetmessage")));
			        	}
			        	return true;
			        }
			        
			        // No permission check here, because help checks rtp.help itself.
			        if (args[0].equals("help")) 
			        {
			        	help(p);
			        	return true;
			        }
			        
			        // Without rtp.reload this branch is skipped, and with a single argument the
			        // command falls through to help.
			        if (args[0].equals("reload") && p.hasPermission("rtp.reload"))
			        {
			        	reloadConfig();
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("reloadmessage")));
						return true;
			        }
			        
			        // Toggles the check in genCoord that fires a test block-break event.
			        // Boolean.parseBoolean ignores case, matching the equalsIgnoreCase test.
			        if (args[0].equals("tpprotection") && p.hasPermission("rtp.tpprotection"))
			        {
			        	if (args.length>1)
			        	{
			        		if (args[1].equalsIgnoreCase("True") || args[1].equalsIgnoreCase("False")) {
			        			getConfig().set("tpprotection", Boolean.parseBoolean(args[1]));
			        			saveConfig();
			        			p.sendMessage(ChatColor.GREEN+"Settings changed !");
			        			return true;
			        		}
			        		else 
			        		{
			        			p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("usagetpprotectionmessage")));
			        			return false;
			        		}
			        	} else {
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("usagetpprotectionmessage")));
		        			return false;
			        	}
			        }
			        
			        if (args[0].equalsIgnoreCase("cooldown"))
			        {	
			        	// The usage check runs before the permission check, so a player without
			        	// rtp.cooldown who gives no number still sees the usage message.
			        	if (args.length<2)
			        	{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("usagecooldownmessage")));
			        		return false;
			        	}
			        	if (!p.hasPermission("rtp.cooldown")) {
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
			        		return false;
			        	}
			        	if (!isInteger(args[1]))
		        		{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("usagecooldownmessage")));
		        			return false;
		        		}
			        	// Stored in seconds and read by checkCD on each call.
			        	getConfig().set("cooldown", Integer.parseInt(args[1]));
			        	saveConfig();
			        	p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldownsetmessage")));
			        	return true;
			        }
			        
			        if (args[0].equalsIgnoreCase("delay"))
			        {
			        	if (args.length<2)
			        	{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("usagedelaymessage")));
			        		return false;
			        	}
			        	if (!p.hasPermission("rtp.delay")) {
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
			        		return false;
			        	}
			        	if (!isInteger(args[1]))
		        		{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("usagedelaymessage")));
		        			return false;
		        		}
			        	delay = Integer.parseInt(args[1]);
			        	// Input is in seconds but stored in ticks. For example, 5 becomes 100, and
			        	// tpPlayer shows 100/20 = 5 in its message.
			        	delay = delay * 20;
			        	getConfig().set("delay", delay);
			        	saveConfig();
			        	reloadConfig();
			        	p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("delaysetmessage")));
			        	return true;
			        }
			        
			        // Form: /rtp <player|me> <world|this> [biome].
			        if (args.length>=2)
			        {
			        	Player tped;            
			            if (args[0].equalsIgnoreCase("me"))
			            {
			            	tped = p;
			            } else {
			            	tped = Bukkit.getPlayer(args[0]);
			            }
			        	if (tped == null)
						{
							// Not online
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("notonlinemessage")));
							return false;
						}
			        	// && binds tighter than ||, so the sender is refused when they lack
			        	// rtp.tp, or when they target someone else without rtp.tp.others.
			        	if (!tped.equals(p) && !p.hasPermission("rtp.tp.others") || !p.hasPermission("rtp.tp")) 
			        	{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
			        		return false;
			        	}

			        	// The sender's cooldown is checked here, while tpPlayer records the
			        	// cooldown under the teleported player's name.
			        	if (p.hasPermission("rtp.bypass")) {
			        		
			        	} else {
			        	if (checkCD(p))
			        	{
			        		return false;
			        		
			        	}
			        	}
			        	
			        	if (!tped.isOnline())
			        	{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("notonlinemessage")));
			        		return false;
						}
		        		
			        	World world = getServer().getWorld(args[1]);
			        	// "this" always means the sender's world, even if a world with that
			        	// literal name exists.
			        	if (args[1].equalsIgnoreCase("this"))
				        {
				        	world = p.getWorld();
				        }
			        	if (world == null)
			        	{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("doesntexistsmessage")));
			        		return false;
			        	}
			        	
			        	// The permission node uses the raw argument, so "this" checks
			        	// rtp.world.this. rtp.tp.others allows any world.
			        	if (!p.hasPermission("rtp.world."+args[1]) && !p.hasPermission("rtp.worlds") && !p.hasPermission("rtp.tp.others"))
			        	{
			        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
			        		return false;
			        	}
			            
			        	genCoord(world, tped);
			        	
			        	if (args.length==3)
			        	{
			        		// Allowed by rtp.biome.<name>, rtp.biomes, or rtp.tp.others.
			        		if (!p.hasPermission("rtp.biome."+args[2]) && !p.hasPermission("rtp.biomes")) {
			        			if (!p.hasPermission("rtp.tp.others")) {
					        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
					        		return false;
					        	}
			        		}
			        		int biomeAttempts = 0;
			        		do {
			        			if (attempts>300 || TP.getBlock().getBiome().toString().equalsIgnoreCase(args[2]))
			        			{
			        				break;
			        			}
			        			biomeAttempts++;
			        			genCoord(world, tped);
			        			
			        		} while (biomeAttempts<=100);
			        				
			        	}
			        	
			            
			            if (attempts>300)
			            {
			            	attempts = 0;
			            	return false;
			            }
			            // The cooldown is checked again after the search, before the teleport.
			            if (p.hasPermission("rtp.bypass")) {
			        		
			        	} else {
			            if (checkCD(p))
			        	{
			        		return false;
			        		
			        	}
			        	}
			            if (p.hasPermission("rtp.bypass") || !checkCD(p)) {
			            	tpPlayer(tped, TP);
			            }
			            
			            return true;
			        } else {
			        	// An unrecognised subcommand with fewer than two arguments shows help.
			        	help(p);		        	
			        }
		        } 
	        }
		}
		// Returning true stops Bukkit from printing the command's usage text, which it prints
		// whenever onCommand returns false.
		return true;
	}
	
	@EventHandler
    public void signPlace(final SignChangeEvent e) {
		// Only placements by players with rtp.placesign are restyled, so an unrestyled sign does
		// nothing when clicked.
		if (e.getLine(0).equalsIgnoreCase("[rtp]") && e.getPlayer().hasPermission("rtp.placesign")) {
			// signInteract looks for this blue header.
			e.setLine(0, ChatColor.BLUE + "[RandomTeleport]");
	        if (!(e.getLine(2).isEmpty())) {
	        	e.setLine(2, ChatColor.GREEN + e.getLine(2));
	        }
		}
	}
	
	/**
	 * Each call counts one attempt in the shared field attempts, including the recursive retries
	 * below. Once attempts passes 300, or at once for a region of no width, the failure message is
	 * sent and TP is left at its last value; callers detect this by checking attempts>300 and must
	 * reset it to 0 themselves.
	 */
	public void genCoord(World w, Player p) 
	{
		attempts++;
		// A missing world section reads as 0 for every bound, so 0 <= 0 fails the search at once.
		// This also keeps nextInt from getting a bound of zero or less, which would throw.
		if (getConfig().getInt("Worlds."+w.getName()+".xMax")<=getConfig().getInt("Worlds."+w.getName()+".xMin") || getConfig().getInt("Worlds."+w.getName()+".zMax")<=getConfig().getInt("Worlds."+w.getName()+".zMin")) attempts=301;
		if (attempts>300) {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("notfoundmessage")));
			return;
		}
		
		// On génère les coordonnées aléatoires
		x = r.nextInt((getConfig().getInt("Worlds."+w.getName()+".xMax")-getConfig().getInt("Worlds."+w.getName()+".xMin")))+getConfig().getInt("Worlds."+w.getName()+".xMin");
		z = r.nextInt((getConfig().getInt("Worlds."+w.getName()+".zMax")-getConfig().getInt("Worlds."+w.getName()+".zMin")))+getConfig().getInt("Worlds."+w.getName()+".zMin");
		// One block above the highest block, so the player stands on top of it.
		y = w.getHighestBlockYAt(Math.round(x), Math.round(z))+1;
		// The +0.5 puts the player in the centre of the block.
		TP = new Location(w, x+0.5, y, z+0.5);

		//Si le monde est le nether, on réalise les condition spéciales ci dessous
		if (w.getName().equalsIgnoreCase("world_nether")) {
        	 // In the world named world_nether the search starts at y=10 and climbs until a
        	 // block's type name is AIR. Past y=90 it starts a new search at fresh coordinates.
        	 y=10;
        	TP = new Location(w, x+0.5, y, z+0.5);
        	String type = TP.getBlock().getType().toString(); //Type du bloc sur lequel le joueur sera téléporté
        	if (type != "AIR") {
        		do {
        			y++;
        			if (y>90) {
        				genCoord(w, p); //On relance la fonction afin de réessayer d'autres coordonnées
        				break;
        			}
        			type = new Location(TP.getWorld(), x, y, z).getBlock().getType().toString();
        		} while (type != "AIR");
        	}
		}
		
		//On définit la location
		TP = new Location(w, x+0.5, y, z+0.5);
		// The block under the player's feet.
		Location TPy = new Location(TP.getWorld(), TP.getX(), TP.getY()-1, TP.getZ());
		
		//on vérifie que le bloc sur lequel le joueur sera téléporté n'est pas de l'eau ou autre
		if (TP.getWorld().getBlockAt(TP).getType().equals(Material.LAVA) 
		|| TPy.getWorld().getBlockAt(TPy).getType().equals(Material.LAVA) 
		|| TPy.getWorld().getBlockAt(TPy).getType().equals(Material.WATER)
		|| TPy.getWorld().getBlockAt(TPy).getType().equals(Material.AIR)) {
        	// Retries when the feet block is lava, or when the block below is lava, water or air.
        	genCoord(w, p);
		} 
		else if (isOutsideOfBorder(TP)) {
			// Retries when the spot lies beyond the world border.
			genCoord(w, p);
		}
		else if (getConfig().getBoolean("tpprotection") && !playerHasPermission(TP, p)) {
			// When protection is on, a cancelled test block-break event, for example from a claim
			// plugin, causes a retry.
			genCoord(w, p);
		} 
		else {
			// Only a successful search resets attempts, so callers that read attempts > 300 see
			// failures alone.
			attempts=0;
		}
		
	}
	
	@EventHandler
	public void signInteract(final PlayerInteractEvent e) {
		// Only right-clicks on a block are handled.
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			// Matches any material whose name contains SIGN, such as standing or wall signs, so
			// the block state can be cast to Sign.
			if (e.getClickedBlock().getType().name().contains("SIGN")) {
				Sign sign = (Sign) e.getClickedBlock().getState();
				// The header is ChatColor.BLUE followed by [RandomTeleport], as written by
				// signPlace.
				if (sign.getLine(0).contains("§9[RandomTeleport]")) {
					if (sign.getLine(2).isEmpty())
					{
						e.getPlayer().getServer().dispatchCommand(e.getPlayer(), "rtp");
					} else {
						String signworld = sign.getLine(2);
						// Together with the next line, this removes the two-character colour code
						// that signPlace put in front. For example, §aworld_nether becomes
						// world_nether.
						signworld = signworld.substring(1);
						signworld = signworld.substring(1);
						// Runs the targeted form with the clicker's own name, so rtp.tp and a
						// world permission are still needed.
						e.getPlayer().getServer().dispatchCommand(e.getPlayer(), "rtp "+e.getPlayer().getName()+" "+signworld);
					}
				}
			} 
		}
	}
	
	public void help(Player p) 
	{
		// Each help line appears only to players who hold that subcommand's permission.
		if (p.hasPermission("rtp.help")) {
        	p.sendMessage(ChatColor.GOLD+"~~"+ChatColor.AQUA+" RandomTeleport "+ChatColor.GOLD+"~~");
        	p.sendMessage(ChatColor.GRAY+"By : Nimbrax");
        	if (p.hasPermission("rtp.tp")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("rtphelpmessage")));
        	}
        	if (p.hasPermission("rtp.tp.others") || p.hasPermission("rtp.worlds") || p.hasPermission("rtp.biomes")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("rtpothershelpmessage")));
        	}
        	if (p.hasPermission("rtp.set")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("sethelpmessage")));
        	}
        	if (p.hasPermission("rtp.cooldown")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cooldownhelpmessage")));
        	}
        	if (p.hasPermission("rtp.delay")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("delayhelpmessage")));
        	}
        	if (p.hasPermission("rtp.reload")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("reloadhelpmessage")));
        	}
        	if (p.hasPermission("rtp.tpprotection")) {
        		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("tpprotectionhelpmessage")));
        	}        	
        } else {
        	p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("permissionmessage")));
        }
	}
	
	public boolean checkCD(Player p)
	{
		int cooldownTime = getConfig().getInt("cooldown");
		if (cooldowns.containsKey(p.getName()))
		{
			// Works in whole seconds. For example, a last use at 1000500 ms with a cooldown of 60
			// checked at 1030900 ms gives (1000 + 60) - 1030 = 30 seconds left.
			long secondsLeft = ((cooldowns.get(p.getName())/1000)+cooldownTime) - (System.currentTimeMillis()/1000);
			if(secondsLeft>0)
			{
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cantusemessage").replace("$secondsLeft$", Long.toString(secondsLeft))));
				return true;
			}			
		}
		// Also returns false when the player has no entry yet.
		return false;
	}
	
	@EventHandler
	public void onPlayerMove(final PlayerMoveEvent e) {
		Location from = e.getFrom();
		Location to = e.getTo();
		// Compares block coordinates, so turning the head or moving within the same block does not
		// cancel a pending teleport.
		if (from.getBlock().getX() != to.getBlock().getX() || from.getBlock().getY() != to.getBlock().getY() || from.getBlock().getZ() != to.getBlock().getZ()) {
			Player p = e.getPlayer();
			// A pending teleport is cancelled only if the name is in both delays and waiting.
			if (delays.containsKey(p.getName())) {
				if (waiting.contains(p.getName())) {
					waiting.remove(p.getName());
					delays.remove(p.getName());
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("cancelmessage")));
				}
				return;
			}
		}
	}
	
	public void tpPlayer(final Player p, final Location loc)
	{
		// Ops get no cooldown entry. The entry uses the teleported player's name, not the
		// sender's.
		if (!p.isOp()) cooldowns.put(p.getName(), System.currentTimeMillis());
		// The field is read from the config first, so a reload takes effect at once.
		delay = getConfig().getInt("delay");
        // A value of 0 or less teleports at once.
        if (delay>0)
        {
    		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("delaystartmessage").replace("$delay$", Integer.toString(delay/20))));
        	waiting.add(p.getName());
            delays.put(p.getName(), System.currentTimeMillis());
            // The task runs on the main server thread after delay ticks. It does nothing if
            // onPlayerMove removed the player's entries in the meantime.
            getServer().getScheduler().scheduleSyncDelayedTask(RTP.this, new Runnable() {
                public void run() {
                    if (waiting.contains(p.getName()) && delays.containsKey(p.getName())) {
                    	delays.remove(p.getName());
                    	// Copies the player's facing at the moment of the teleport onto loc, so
                    	// the teleport does not change where they look.
                    	loc.setPitch(p.getEyeLocation().getPitch());
                    	loc.setYaw(p.getEyeLocation().getYaw());
                        p.teleport(loc);
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("tpmessage")));
                        return;
                    }
                }
            }, delay);
        }
        else
        {
        	// Same facing copy as in the delayed task.
        	loc.setPitch(p.getEyeLocation().getPitch());
        	loc.setYaw(p.getEyeLocation().getYaw());
         	p.teleport(loc);
        	p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("tpmessage")));
        }
	}

    /**
     * Returns true only when parseInt succeeds. Null, non-numeric text and numbers outside the int
     * range all give false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) { 
            return false; 
        } catch(NullPointerException e) {
            return false;
        }
        return true;
    }
    
    /**
     * The coordinates are compared against half the border size offset by the border centre on each
     * axis. Returns true when either x or z falls beyond those limits.
     */
    public boolean isOutsideOfBorder(Location loc) {
    	WorldBorder border = loc.getWorld().getWorldBorder();
    	
        double x = loc.getX();
        double z = loc.getZ();

        double size = border.getSize() / 2;
        double xcenter = border.getCenter().getX();
        double zcenter = border.getCenter().getZ();

        // (-x) > size - xcenter is the same as x < xcenter - size. For example, a border of size
        // 1000 centred at x=200 allows x from -300 to 700, so x=750 is outside.
        if (x > size + xcenter || (-x) > size - xcenter) {
            return true;
        }

        if (z > size + zcenter || (-z) > size - zcenter) {
            return true;
        }

        return false;
    }
    
    public boolean playerHasPermission(Location location, Player player) {
    	// callEvent only notifies listeners and does not break the block. The location counts as
    	// permitted unless some plugin cancels the event.
    	BlockBreakEvent testEvent = new BlockBreakEvent(location.getBlock(), player);
    	Bukkit.getPluginManager().callEvent(testEvent);
    	return !testEvent.isCancelled();
   }
}
