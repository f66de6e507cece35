// The stand-in host's console (stubs/): starts the stand-in Bukkit server in ./server, loads the plugin
// and reads lines from standard input. Not the real Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * join NAME [op | perm,perm,...] / as NAME COMMAND... / move NAME X Y Z / sign NAME X Y Z L1|L2|L3|L4 /
 * click NAME X Y Z / tick N / any other line is a console command.
 */
public final class Console {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("server"));
		server.loadPlugin();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split(" +", 6);
			if (w[0].isEmpty()) continue;
			try {
				Player p = w.length > 1 ? server.getPlayer(w[1]) : null;
				switch (w[0]) {
					case "join" -> {
						Player joined = server.join(w[1]);
						if (w.length > 2 && w[2].equals("op")) joined.setOp(true);
						else if (w.length > 2) joined.grant(w[2].split(","));
					}
					case "as" -> p.performCommand(line.trim().split(" +", 3)[2]);
					case "move" -> p.move(at(p, w));
					case "sign" -> p.placeSign(at(p, w).getBlock(), w[5].split("\\|", -1));
					case "click" -> p.rightClick(at(p, w).getBlock());
					case "tick" -> server.tick(Integer.parseInt(w[1]));
					default -> server.dispatchCommand(server.getConsoleSender(), line);
				}
			} catch (RuntimeException e) {
				System.out.println("Cannot run '" + line + "': " + e);
			}
		}
	}

	private static Location at(Player p, String[] w) {
		return new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
	}
}
