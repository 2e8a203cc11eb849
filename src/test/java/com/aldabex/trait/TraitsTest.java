/*
 * Checks trait effects on summons on a server started without the spell library. The traits
 * covered are extra hit damage, damage cuts and refused fire and poison, thorns, flight,
 * scavenger, undying, guardian, stat changes, owner luck and periodic healing. summon() adds a new
 * roster record with the given traits and summons it in place of the current one, so the roster
 * grows through the class and the newest record is the last. hit() and ownerHit() return the
 * health lost to one blow. Many checks compare that loss with a base value times a rank factor:
 * 1.65 at rank 1 and 2.15 at rank 2.
 */
package com.aldabex.trait;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.summon.SummonService;
import io.redspace.ironsspellbooks.item.ScrollItem;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Trait jobs on summons (started without Iron's Spells). */
class TraitsTest {
    static Host host;
    /**
     * Cached at boot; the class never restarts the server, so it stays the live player.
     */
    static ServerPlayer player;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot(Files.createTempDirectory("traits"), false);
        player = host.player();
    }

    @AfterAll
    static void stop() { host.stop(); }

    static List<MonsterInstance> roster() { return MonsterStorage.get(host.server()).getAll(player.m_20148_()); }

    /** Clears wild mobs, adds a monster with the given traits ("name rank") and summons it in place of the current one. */
    static Mob summon(String species, String... traits) {
        host.command("/qm recall");
        // Removes every mob, including the summon just recalled, so hits and drops come only from
        // the mobs each test spawns.
        for (Entity e : player.m_284548_().allEntities()) if (e instanceof Mob) e.m_146870_();
        host.command("/qm add " + species);
        // The new record is last, so its 1-based index is the roster size.
        int n = roster().size();
        // Each trait is granted by name and rank, and the reply must start with "granted".
        for (String t : traits) assertTrue(host.command("/qm trait " + n + " " + t).get(0).startsWith("granted"));
        host.command("/qm summon " + n);
        Mob pet = SummonService.getActiveEntity(player);
        assertNotNull(pet);
        return pet;
    }

    static float hit(Mob pet, String victimId, float healthShare) {
        Mob victim = host.spawn(victimId);
        // Health is set to a share of max, e.g. 0.3 of a max of 100 gives 30.
        victim.m_21153_(victim.m_21233_() * healthShare);
        float before = victim.m_21223_();
        // The summon attacks directly, and the health difference is the damage dealt.
        pet.m_7327_(victim);
        return before - victim.m_21223_();
    }

    @Test
    void offensiveTraitsRaiseTheHit() {
        Mob pet = summon("minecraft:zombie", "sharp_claws 2", "executioner 0", "giant_slayer 1");
        float atk = (float) pet.m_21051_(Attributes.f_22281_).m_22135_();
        // Rank factor 2.15 at rank 2 and 1.65 at rank 1, so claws add 0.3225 and giant slayer
        // 0.4125; executioner at rank 0 adds a flat 0.5.
        float claws = 0.15F * 2.15F, giant = 0.25F * 1.65F, exec = 0.5F;
        // Against a cow only claws apply: with ATK 3 that is 3 × 1.3225 = 3.9675.
        assertEquals(atk * (1 + claws), hit(pet, "minecraft:cow", 1f), 1e-3);
        // An iron golem has more than twice the summon's max health.
        assertEquals(atk * (1 + claws + giant), hit(pet, "minecraft:iron_golem", 1f), 1e-3);
        // At 30 % health executioner joins in: with ATK 3, 3 × (1 + 0.3225 + 0.5 + 0.4125) =
        // 6.705.
        assertEquals(atk * (1 + claws + exec + giant), hit(pet, "minecraft:iron_golem", 0.3f), 1e-3);
    }

    @Test
    void defensiveTraitsCutDamageAndRefuseFireAndPoison() {
        Mob pet = summon("minecraft:pig", "thick_hide 2", "fire_immunity 0", "poison_immunity 1");
        float max = pet.m_21233_();
        // Fire damage is refused outright: the call returns false and health stays at max.
        assertFalse(pet.m_6469_(pet.m_269291_().inFire(), 5f));
        assertEquals(max, pet.m_21223_());
        pet.m_21153_(max - 5);
        assertFalse(pet.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0)));
        assertEquals(max - 4, pet.m_21223_(), 1e-4); // poison refused, rank 1 heals 1
        pet.m_21153_(max);
        pet.m_6469_(pet.m_269291_().magic(), 10f);
        // Magic damage is cut by 0.12 × 2.15 = 0.258, so 10 becomes 7.42.
        assertEquals(10f * (1 - 0.12F * 2.15F), max - pet.m_21223_(), 1e-3);
    }

    @Test
    void thornsUndyingFlightScavenger() {
        Mob pet = summon("minecraft:pig", "thorns 2", "flight 0", "scavenger 2");
        // Thorns: a wild wolf bites the summon and takes back a share of the damage.
        Mob wolf = host.spawn("minecraft:wolf");
        float before = pet.m_21223_();
        wolf.m_7327_(pet);
        float taken = before - pet.m_21223_();
        assertTrue(taken > 0);
        // Thorns returns 0.2 × 2.15 = 0.43 of the damage taken, e.g. 4 taken costs the wolf 1.72.
        assertEquals(taken * 0.2F * 2.15F, wolf.m_21233_() - wolf.m_21223_(), 1e-3);
        // Flight: the landing is cancelled, so no fall damage.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingFallEvent(pet, 10f, 1f)));
        // Scavenger: a kill sometimes drops the loot twice (10.75 % at rank 2; 200 tries).
        Item cod = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("cod"));
        int most = 0;
        // Stops at the first double drop.
        for (int i = 0; i < 200 && most < 2; i++) {
            Mob fish = host.spawn("minecraft:cod");
            // At 1 health, one blow kills the fish.
            fish.m_21153_(1f);
            long had = count(cod);
            pet.m_7327_(fish);
            assertFalse(fish.m_6084_());
            int dropped = (int) (count(cod) - had);
            // Each kill drops one or two cod, never none or three.
            assertTrue(dropped == 1 || dropped == 2, "dropped " + dropped);
            most = Math.max(most, dropped);
        }
        assertEquals(2, most);
        // Undying: a lethal blow leaves it at 30 % health once (43 % at rank 2; 40 tries).
        Mob survivor = null;
        for (int i = 0; i < 40 && survivor == null; i++) {
            // Each try is a fresh summon with undying 2; the lethal blow either leaves it at 30 %
            // or downs it, and 0.57^40 bounds the odds of no survivor.
            Mob p = summon("minecraft:pig", "undying 2");
            p.m_6469_(p.m_269291_().m_269264_(), 1000f);
            if (p.m_6084_()) survivor = p;
            else assertEquals(MonsterInstance.State.DOWNED, roster().get(roster().size() - 1).getState());
        }
        assertNotNull(survivor);
        // 30 % of max, e.g. 3 for a max of 10.
        assertEquals(survivor.m_21233_() * 0.3F, survivor.m_21223_(), 1e-3);
        // Without flight, the fall event is not cancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingFallEvent(survivor, 10f, 1f)));
        // Undying saves only once: a second lethal blow kills.
        survivor.m_6469_(survivor.m_269291_().m_269264_(), 5000f);
        assertFalse(survivor.m_6084_());
    }

    @Test
    void guardianTakesAShareOfTheOwnersDamageAndALethalShareKills() {
        Mob pet = summon("minecraft:wolf", "guardian 2");
        // The summon takes 0.15 × 2.15 = 0.3225 of the owner's damage, which is 3.225 of 10.
        assertEquals(10f * 0.15F * 2.15F, ownerHit(pet, 10f), 1e-3);
        // At 1 health, the 3.225 share is lethal.
        pet.m_21153_(1f);
        // Drains chat so the downed message is looked for only in what follows.
        host.chat();
        ownerHit(pet, 10f);
        assertFalse(pet.m_6084_());
        assertEquals(MonsterInstance.State.DOWNED, roster().get(roster().size() - 1).getState());
        assertTrue(host.chat().stream().anyMatch(l -> l.contains("was downed!")));
        // With undying, the lethal share can be survived (43 % at rank 2; 40 tries).
        Mob survivor = null;
        for (int i = 0; i < 40 && survivor == null; i++) {
            // A fresh wolf on each try, carrying both guardian and undying.
            Mob p = summon("minecraft:wolf", "guardian 2", "undying 2");
            p.m_21153_(1f);
            ownerHit(p, 10f);
            if (p.m_6084_()) survivor = p;
            else assertEquals(MonsterInstance.State.DOWNED, roster().get(roster().size() - 1).getState());
        }
        assertNotNull(survivor);
        assertEquals(survivor.m_21233_() * 0.3F, survivor.m_21223_(), 1e-3);
    }

    /** Hits the owner once its last hit's invulnerability is over; returns the health the summon lost. */
    static float ownerHit(Mob pet, float amount) {
        host.tick(11);
        // Heals the owner to full first, so the owner survives the blow and the share comes from a
        // full hit.
        player.m_21153_(player.m_21233_());
        float before = pet.m_21223_();
        player.m_6469_(player.m_269291_().m_269264_(), amount);
        return before - pet.m_21223_();
    }

    static long count(Item item) {
        // Counts dropped item entities of that item in the player's level.
        return player.m_284548_().allEntities().stream()
                .filter(e -> e instanceof ItemEntity ie && ie.m_32055_().m_41720_() == item).count();
    }

    @Test
    void statTraitsAndOwnerLuck() {
        Mob pet = summon("minecraft:pig", "steadfast 0", "flight 2", "aquatic 1", "lucky 2");
        // Steadfast at rank 0 sets that attribute to 1.0.
        assertEquals(1.0, pet.m_21051_(Attributes.f_22278_).m_22135_(), 1e-6);
        AttributeInstance speed = pet.m_21051_(Attributes.f_22279_);
        // Two multipliers, 1.2 and 1.15, stack on the base; a base of 0.25 gives 0.345.
        assertEquals(speed.getBaseValue() * 1.2 * 1.15, speed.m_22135_(), 1e-6);
        assertEquals(1.5f, pet.m_274421_());
        AttributeInstance luck = player.m_21051_(Attributes.f_22286_);
        // Owner luck is applied on ticks; 20 are enough for it to reach 4.0.
        host.tick(20);
        assertEquals(4.0, luck.m_22135_(), 1e-6);
        host.command("/qm recall");
        // After recall, 20 more ticks bring it back to 0.
        host.tick(20);
        assertEquals(0.0, luck.m_22135_(), 1e-6);
    }

    @Test
    void periodicTraitsHealSummonAndOwner() {
        Mob pet = summon("minecraft:pig", "regeneration 2", "healer 2");
        pet.m_21153_(5f);
        player.m_21153_(10f);
        int k = 0;
        while (pet.m_21223_() == 5f && k++ < 20) host.tick(1);
        // One pulse heals max × 0.01 × 2.15 / 3, e.g. about 0.0717 for a max of 10.
        assertEquals(5f + pet.m_21233_() * 0.01F * 2.15F / 3f, pet.m_21223_(), 1e-4);
        // Rank 2 heals the owner every fifth pulse: once in the first five.
        host.tick(80);
        // The owner goes from 10 to 11, one 1-point heal within the 80 ticks.
        assertEquals(11f, player.m_21223_(), 1e-4);
    }

    @Test
    void withoutIronsSpellsNoSpellSupport() {
        // The spells listing reports the library as absent.
        assertTrue(host.command("/qm spells").contains("  Iron's Spells: not installed"));
        Mob pet = summon("minecraft:pig");
        host.hold(ScrollItem.of("irons_spellbooks:magic_missile", 1));
        // Using the scroll on the summon teaches nothing and leaves the single scroll in hand.
        host.useOn(pet);
        assertTrue(roster().get(roster().size() - 1).getSpells().isEmpty());
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).getCount());
    }
}
