// Stand-in for Minecraft 1.20.1 (not the game): the integrated server: one overworld, its players, commands, data packs and saved data.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Runs one overworld with its players, commands and data-pack listeners on the caller's thread.
 * start must come before tick, runCommand or stop, because start creates the level and the command
 * dispatcher. Minecraft's server also has the nether and the end and drives its own tick loop, so
 * here game time advances only when tick is called; m_129880_ gives null for every dimension other
 * than the overworld.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private ServerLevel overworld;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private boolean running;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    public Path getWorldDir() { return worldDir; }

    public boolean isRunning() { return running; }

    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        overworld = new ServerLevel(this);
        loadLevelData();
        running = true;
        dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        reloadListeners.clear();
        reloadListeners.addAll(reload.getListeners());
        reloadData();
    }

    /**
     * Calls each listener's reload synchronously on the calling thread. Minecraft runs reload
     * listeners as asynchronous prepare-then-apply stages.
     */
    public void reloadData() {
        ResourceManager manager = ResourceManager.forWorld(worldDir);
        for (PreparableReloadListener listener : reloadListeners) listener.reload(manager);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerPlayer p : playerList.getPlayers()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        for (ServerLevel level : m_129785_()) level.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        for (ServerLevel level : m_129785_()) level.advanceTime();
    }

    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : playerList.getPlayers()) playerList.leave(p);
        saveAll();
        running = false;
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    public void saveAll() {
        for (ServerLevel level : m_129785_()) level.m_8895_().save();
        saveLevelData();
    }

    private Path levelDataFile() { return worldDir.resolve("level.dat"); }

    private void loadLevelData() {
        if (!Files.isRegularFile(levelDataFile())) return;
        try {
            CompoundTag tag = NbtIo.read(levelDataFile());
            overworld.setGameTime(tag.m_128454_("GameTime"));
            overworld.setDayTime(tag.m_128454_("DayTime"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void saveLevelData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("GameTime", overworld.m_46467_());
        tag.m_128356_("DayTime", overworld.getDayTime());
        try {
            Files.createDirectories(worldDir);
            NbtIo.write(tag, levelDataFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int runCommand(ServerPlayer player, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            player.chatLog.add(Component.m_237113_(e.getMessage()).m_130940_(ChatFormatting.RED));
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            player.chatLog.add(Component.m_237113_("An unexpected error occurred trying to execute that command").m_130940_(ChatFormatting.RED));
            return 0;
        }
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public ServerLevel m_129783_() { return overworld; }

    public Iterable<ServerLevel> m_129785_() { return overworld == null ? List.of() : List.of(overworld); }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return Level.f_46428_.equals(dimension) ? overworld : null;
    }

    public PlayerList m_6846_() { return playerList; }
}
