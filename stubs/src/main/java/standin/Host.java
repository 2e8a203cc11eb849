// Stand-in host (not the game): Forge + a single-player game + the player, for runs and tests of the mod.
package standin;

import io.redspace.ironsspellbooks.item.ScrollItem;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Boots the mod as a client and posts its mod-bus setup events in order, then starts a server with
 * one player, a client view and three mobs. It offers direct calls for commands, combat, item use,
 * inventory, keys and ticks. chat() returns only the lines added since its previous call.
 */
public class Host {
    private final Path runDir;
    private final IEventBus modBus;
    private final List<KeyMapping> keys;
    private MinecraftServer server;
    private ServerPlayer player;
    private Minecraft client;
    private int chatSeen, actionBarSeen, spawned;

    private Host(Path runDir, IEventBus modBus, List<KeyMapping> keys) {
        this.runDir = runDir;
        this.modBus = modBus;
        this.keys = keys;
    }

    public static Host boot(Path runDir, boolean irons) {
        FMLEnvironment.dist = Dist.CLIENT;
        if (irons) {
            ModList.get().addLoaded("irons_spellbooks");
            ScrollItem.register();
        }
        IEventBus modBus = new EventBus();
        ModLoader.loadMods(modBus);
        for (ModConfig config : ModLoadingContext.get().getConfigs()) config.loadFrom(runDir.resolve("config"));
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new FMLCommonSetupEvent());
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        modBus.post(keyEvent);
        Host host = new Host(runDir, modBus, new ArrayList<>(keyEvent.getRegistered()));
        host.startServer();
        return host;
    }

    private void startServer() {
        server = new MinecraftServer(runDir.resolve("world"));
        server.start();
        player = server.m_6846_().join("Dev", 4);
        player.m_7678_(0, 64, 0, 0f, 0f);
        chatSeen = 0;
        actionBarSeen = 0;
        ClientLevel level = new ClientLevel(server.m_129783_());
        LocalPlayer local = new LocalPlayer(level, player.m_36316_());
        local.m_7678_(0, 64, 0, 0f, 0f);
        client = Minecraft.start(level, local);
        client.setKeyMappings(keys);
        spawn("minecraft:zombie");
        spawn("minecraft:cow");
        spawn("minecraft:skeleton");
    }

    public List<String> command(String line) {
        server.runCommand(player, line);
        return chat();
    }

    public List<String> chat() {
        List<String> out = new ArrayList<>();
        List<Component> log = player.chatLog;
        while (chatSeen < log.size()) out.add(log.get(chatSeen++).getString());
        List<Component> bar = player.actionBarLog;
        while (actionBarSeen < bar.size()) out.add("[action bar] " + bar.get(actionBarSeen++).getString());
        return out;
    }

    public Mob spawn(String entityId) {
        ResourceLocation id = ResourceLocation.m_135820_(entityId);
        EntityType<?> type = id == null ? null : BuiltInRegistries.f_256780_.m_7745_(id);
        if (type == null) throw new IllegalArgumentException("unknown entity type: " + entityId);
        ServerLevel level = player.m_284548_();
        Entity e = type.m_20615_(level);
        if (!(e instanceof Mob mob)) throw new IllegalArgumentException("not a mob: " + entityId);
        double angle = spawned++ * 1.3;
        mob.m_7678_(player.m_20185_() + 3 * Math.cos(angle), player.m_20186_(), player.m_20189_() + 3 * Math.sin(angle), 0f, 0f);
        level.m_7967_(mob);
        return mob;
    }

    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return false;
        AttributeInstance dmg = player.m_21051_(Attributes.f_22281_);
        float amount = dmg == null ? 1f : (float) dmg.m_22135_();
        // Damage here is only the attack damage attribute, or 1 if the player has none; the game's
        // player attack also scales it by attack cooldown and adds enchantment, critical and sweep
        // effects.
        return target.m_6469_(player.m_269291_().m_269075_(player), amount);
    }

    public InteractionResultHolder<ItemStack> use() {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        // This calls the item's use directly, unlike the game: no right-click event is posted, no
        // cooldown is checked and the returned stack is not put back in the hand.
        return held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
    }

    public InteractionResult useOn(Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (!(target instanceof LivingEntity living)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        // Unlike the game, the target's own interaction is never tried before the held item's.
        return held.m_41720_().m_6880_(held, player, living, InteractionHand.MAIN_HAND);
    }

    public void give(ItemStack stack) {
        Inventory inv = player.m_150109_();
        int slot = inv.selected;
        if (!inv.m_8020_(slot).m_41619_()) {
            slot = -1;
            for (int i = 0; i < inv.m_6643_() && slot < 0; i++) if (inv.m_8020_(i).m_41619_()) slot = i;
            if (slot < 0) throw new IllegalStateException("inventory full");
        }
        inv.setItem(slot, stack);
    }

    public void hold(ItemStack stack) {
        Inventory inv = player.m_150109_();
        inv.setItem(inv.selected, stack);
    }

    public void press(int glfwKey) { client.pressKey(glfwKey); }

    public List<String> frame() { return client.drawFrame(); }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.clientTick();
        }
    }

    public void restart() {
        server.stop();
        startServer();
    }

    public void stop() { server.stop(); }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public Minecraft client() { return client; }
    public IEventBus modBus() { return modBus; }
}
