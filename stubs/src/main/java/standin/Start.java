// Stand-in host (not the game): runs the mod single-player; each input line is a chat command of the player.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Runs each non-blank stdin line as a player command, printing its chat, then the chat after 20
 * more ticks.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        boolean irons = false;
        String dir = "run";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--irons")) irons = true;
            else if (args[i].equals("--dir") && i + 1 < args.length) dir = args[++i];
            else throw new IllegalArgumentException("usage: Start [--irons] [--dir <path>]");
        }
        Host host = Host.boot(Path.of(dir), irons);
        host.chat().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.command(line.strip()).forEach(System.out::println);
            host.tick(20);
            host.chat().forEach(System.out::println);
        }
        host.stop();
    }
}
