// Stand-in host (stubs/): does Forge's and the game's part for the mod. It loads the mod once, runs a
// server (overworld, nether, end) and the client in one process, and fires what the game fires for a
// few player and world actions, calling the mod's mixin targets in the game's order.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.SculkSpreader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.level.SaplingGrowTreeEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

public final class Host {
    private static final long FRAMES_MILLIS = 300;
    private static boolean modLoaded;

    private final Path worldDir;
    public MinecraftServer server;
    public ServerPlayer player;
    private final Minecraft client = Minecraft.m_91087_();

    /** Loads the mod (once per process, as Forge does) and starts a server on a world directory. */
    public static Host boot(String modId, Supplier<?> modConstructor, Path worldDir) {
        synchronized (Host.class) {
            if (!modLoaded) {
                ModList.get().setLoaded(List.of("minecraft", "forge", modId));
                EventBus modBus = new EventBus();
                FMLJavaModLoadingContext.load(modBus, modConstructor);
                modBus.post(new RegisterEvent());
                modLoaded = true;
            }
        }
        Host host = new Host(worldDir);
        host.startServer();
        return host;
    }

    private Host(Path worldDir) { this.worldDir = worldDir; }

    private void startServer() {
        server = new MinecraftServer(worldDir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    /** Saves the world's data, stops the server and starts it again from that data; players rejoin. */
    public void restart() {
        // Rejoined players keep only name, id, permission, dimension and position, facing 0,0. The
        // game would also restore their rotation, inventory and other saved data.
        record Seat(String name, UUID id, int permission, ResourceKey<Level> dim, Vec3 pos) {}
        List<Seat> seats = new ArrayList<>();
        String current = player == null ? null : name(player);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            seats.add(new Seat(name(p), p.m_20148_(), p.getPermissionLevel(), p.m_9236_().m_46472_(), p.m_20182_()));
        }
        stop();
        startServer();
        for (Seat s : seats) {
            ServerPlayer p = join(s.name, s.id, s.permission);
            p.m_8999_(server.getLevel(s.dim), s.pos.f_82479_, s.pos.f_82480_, s.pos.f_82481_, 0, 0);
        }
        if (current != null) switchTo(current);
    }

    /** Stops the server as a game does: the players leave, each level's data is saved, ServerStoppedEvent is posted. */
    public void stop() {
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) leave(p);
        server.stop();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    // ---------- players ----------

    private static String name(ServerPlayer p) { return p.m_36316_().getName(); }

    /** A player joins the overworld at 0 64 0; the first one is the client's player. */
    public ServerPlayer join(String name, boolean op) {
        return join(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), op ? 4 : 0);
    }

    private ServerPlayer join(String name, UUID id, int permission) {
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile);
        p.setPermissionLevel(permission);
        p.setPos(0.5, 64, 0.5);
        server.m_129783_().entities().add(p);
        server.m_6846_().m_11314_().add(p);
        server.m_129927_().add(profile);
        if (player == null) connectClient(p);
        else syncClient();
        return p;
    }

    /** The named player (who joins as a non-OP if new) becomes the one the client plays. */
    public ServerPlayer switchTo(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) p = join(name, false);
        if (p != player) connectClient(p);
        return p;
    }

    public void leave(ServerPlayer p) {
        if (p == player) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            client.m_91152_(null);
            client.setConnection(null);
            player = null;
        }
        p.disconnect();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().m_11314_().remove(p);
        p.m_9236_().entities().remove(p);
    }

    private void connectClient(ServerPlayer p) {
        if (player != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        client.m_91152_(null);
        player = p;
        client.setConnection(new ClientPacketListener(p.f_8906_.f_9742_));
        syncClient();
    }

    /** The client's copy of the world: its player's level, place and held items, and the tab list. */
    public void syncClient() {
        if (player == null) return;
        if (client.f_91073_ == null || client.f_91073_.m_46472_() != player.m_9236_().m_46472_()) {
            client.f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
        }
        if (client.f_91074_ == null || !client.f_91074_.m_20148_().equals(player.m_20148_())
                || client.f_91074_.m_9236_() != client.f_91073_) {
            client.f_91074_ = new LocalPlayer(client.f_91073_, player.m_36316_());
        }
        LocalPlayer local = client.f_91074_;
        local.setPos(player.m_20185_(), player.m_20186_(), player.m_20189_());
        local.setRot(player.m_146908_(), player.m_146909_());
        local.setShiftKeyDown(player.m_6144_());
        local.m_150109_().selected = player.m_150109_().selected;
        for (int i = 0; i < 36; i++) local.m_150109_().setItem(i, player.m_150109_().m_8020_(i).copy());
        local.setItemInHand(InteractionHand.OFF_HAND, player.m_21206_().copy());
        List<PlayerInfo> infos = client.m_91403_().players();
        infos.clear();
        for (ServerPlayer p : server.m_6846_().m_11314_()) infos.add(new PlayerInfo(p.m_36316_()));
    }

    /** What the current player was sent since the last call (chat, and action bar lines marked [bar]). */
    public List<String> drainMessages() {
        if (player == null) return List.of();
        List<String> out = new ArrayList<>(player.received);
        player.received.clear();
        return out;
    }

    // ---------- actions of the current player ----------

    public ServerLevel level() { return (ServerLevel) player.m_9236_(); }

    public void command(String line) {
        server.m_129892_().m_230957_(player.m_20203_(), line);
        syncClient();
    }

    /** Chat: a message nobody refused goes to every player. */
    public boolean chat(String message) {
        Component line = Component.m_237113_("<" + name(player) + "> " + message);
        if (post(new ServerChatEvent(player, message, line))) return false;
        for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(line);
        return true;
    }

    /** Walks to a position, then a tick passes. */
    public void move(double x, double y, double z) {
        player.m_6021_(x, y, z);
        tick(1);
    }

    public void look(float yRot, float xRot) {
        player.setRot(yRot, xRot);
        syncClient();
    }

    public void hold(Item item, int count) {
        player.m_150109_().setItem(player.m_150109_().selected, count <= 0 ? ItemStack.EMPTY : new ItemStack(item, count));
        syncClient();
    }

    public void sneak(boolean down) {
        player.setShiftKeyDown(down);
        syncClient();
    }

    public void fly(boolean flying) {
        player.m_150110_().f_35936_ = flying;
        player.m_150110_().f_35935_ = flying;
    }

    public void glide(boolean gliding) { player.setFallFlying(gliding); }

    /** The game mode: survival, creative or spectator, with the abilities the game gives each. */
    public void gameMode(String mode) {
        Abilities abilities = player.m_150110_();
        player.setCreative(mode.equals("creative"));
        player.setSpectator(mode.equals("spectator"));
        abilities.f_35936_ = player.m_7500_() || player.m_5833_();
        abilities.f_35935_ = player.m_5833_() || player.m_7500_() && abilities.f_35935_;
    }

    /** Left click on a block: the start of breaking it. False when refused (a spectator's click starts nothing). */
    public boolean leftClick(BlockPos pos) {
        if (player.m_5833_()) return false;
        boolean refused = post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START));
        syncClient();
        return !refused;
    }

    /**
     * Right click on a block's top face: the block's use (doors, chests, ...), else the held item on it. A sneaking
     * player holding an item skips the block's use unless the items let it through; a spectator only opens menus.
     */
    public String rightClick(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5),
                Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event =
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        boolean canceled = post(event);
        syncClient();
        if (canceled) return "cancelled (" + event.getCancellationResult() + ")";
        BlockState state = level().m_8055_(pos);
        if (player.m_5833_()) return opensMenu(state.m_60734_()) ? "used " + state : "nothing happened";
        ItemStack main = player.m_21205_(), off = player.m_21206_();
        boolean skipsBlock = player.m_36341_() && (!main.m_41619_() || !off.m_41619_())
                && !(main.doesSneakBypassUse(level(), pos, player) && off.doesSneakBypassUse(level(), pos, player));
        if ((event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !skipsBlock)
                && usable(state)) return "used " + state;
        if (event.getUseBlock() == Event.Result.DENY && usable(state)) return "refused (block use denied)";
        if (event.getUseItem() == Event.Result.DENY) return "refused (item use denied)";
        return player.m_21205_().m_41619_() ? "nothing happened" : use();
    }

    private static boolean opensMenu(Block b) {
        return b.getMenuProvider() != null || b.newBlockEntity(BlockPos.m_274561_(0, 0, 0)) != null;
    }

    private static boolean usable(BlockState state) {
        Block b = state.m_60734_();
        return opensMenu(b) || b instanceof DoorBlock || b instanceof TrapDoorBlock || b instanceof ButtonBlock
                || b instanceof LeverBlock || b instanceof FenceGateBlock;
    }

    /**
     * Use of the held item in the air; ender pearls and chorus fruit then teleport, and go on cooldown. As in the game,
     * a spectator uses nothing, and an item on cooldown does nothing (no event).
     */
    public String use() {
        if (player.m_5833_() || player.m_36335_().m_41519_(player.m_21205_().m_41720_())) return "nothing happened";
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        boolean canceled = post(event);
        syncClient();
        if (canceled) return "cancelled (" + event.getCancellationResult() + ")";
        Item item = player.m_21205_().m_41720_();
        Vec3 look = player.getLookAngle();
        if (item == Items.f_42584_ || item == Items.f_42730_) player.m_36335_().addCooldown(item, 20);
        if (item == Items.f_42584_) {
            BlockPos at = player.m_20183_();
            return pearl(at.getX() + look.f_82479_ * 8, at.getY(), at.getZ() + look.f_82481_ * 8);
        }
        // This always goes 4 blocks east, where the game tries random spots up to 8 blocks away on
        // each axis.
        if (item == Items.f_42730_) return chorus(player.m_20185_() + 4, player.m_20186_(), player.m_20189_());
        return "used " + item;
    }

    /** An ender pearl lands at a point: the player is teleported there unless refused. */
    public String pearl(double x, double y, double z) {
        ThrownEnderpearl pearl = new ThrownEnderpearl(level());
        pearl.setPos(x, y, z);
        if (post(new EntityTeleportEvent.EnderPearl(player, x, y, z, pearl))) return "teleport refused";
        // No fall damage is dealt here; in the game a pearl's landing also deals 5 damage to the
        // player.
        player.m_6021_(x, y, z);
        syncClient();
        return "teleported to " + player.m_20183_();
    }

    public String chorus(double x, double y, double z) {
        if (post(new EntityTeleportEvent.ChorusFruit(player, x, y, z))) return "teleport refused";
        player.m_6021_(x, y, z);
        syncClient();
        return "teleported to " + player.m_20183_();
    }

    /** Places a block (a door as its two halves) as the game does: placed, then the event; a cancel undoes it. */
    public boolean place(BlockPos pos, Block block) {
        boolean door = block instanceof DoorBlock;
        List<BlockPos> parts = door ? List.of(pos, pos.m_121945_(Direction.UP)) : List.of(pos);
        List<BlockState> before = parts.stream().map(level()::m_8055_).toList();
        parts.forEach(p -> level().setBlock(p, block.defaultBlockState()));
        BlockState against = level().m_8055_(pos.m_121945_(Direction.DOWN));
        BlockEvent.EntityPlaceEvent event = door
                ? new BlockEvent.EntityMultiPlaceEvent(parts.stream().map(p -> new BlockSnapshot(level(), p)).toList(), against, player)
                : new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level(), pos), against, player);
        if (!post(event)) return true;
        for (int i = 0; i < parts.size(); i++) level().setBlock(parts.get(i), before.get(i));
        return false;
    }

    public boolean breakBlock(BlockPos pos) {
        BlockState state = level().m_8055_(pos);
        if (post(new BlockEvent.BreakEvent(level(), pos, state, player))) return false;
        level().setBlock(pos, Blocks.AIR.defaultBlockState());
        return true;
    }

    /** Attacks an entity: damage from the player; a living target that dies drops its experience. */
    public String attack(Entity target) {
        if (post(new AttackEntityEvent(player, target))) return "attack refused";
        // This always deals 20 damage, where the game uses the attacker's attack damage.
        if (!target.hurt(new DamageSource(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK, player, player), 20)) {
            return "no damage";
        }
        if (target instanceof LivingEntity living && !living.m_6084_()) {
            // This always drops 5 xp, where the game uses the mob's own reward.
            boolean dropped = !post(new LivingExperienceDropEvent(living, player, 5));
            target.m_9236_().entities().remove(target);
            return "killed " + target.m_6095_() + (dropped ? ", dropped 5 xp" : ", no xp");
        }
        return target.m_6084_() ? "hit " + target.m_6095_() : "destroyed " + target.m_6095_();
    }

    /** Damage of a kind to an entity, caused by an optional attacker. True when it took damage. */
    public boolean hurt(Entity victim, ResourceKey<DamageType> type, Entity attacker, float amount) {
        return victim.hurt(new DamageSource(type, attacker, attacker), amount);
    }

    /** Right click on an entity: the positional event first, then the plain one. */
    public String interact(Entity target) {
        PlayerInteractEvent.EntityInteractSpecific specific =
                new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target, Vec3.f_82478_);
        if (post(specific)) return "cancelled (" + specific.getCancellationResult() + ")";
        PlayerInteractEvent.EntityInteract plain = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        if (post(plain)) return "cancelled (" + plain.getCancellationResult() + ")";
        return "interacted with " + target.m_6095_();
    }

    // ---------- the world ----------

    /** An entity of a kind appears at a position; a mob is finalized first. Null when it did not join. */
    public Entity spawn(EntityType<?> type, double x, double y, double z) {
        Entity e = type.create(level());
        e.setPos(x, y, z);
        if (e instanceof Mob mob) mob.m_6518_(level(), new DifficultyInstance(), MobSpawnType.NATURAL, null, null);
        return level().m_7967_(e) ? e : null;
    }

    /**
     * An explosion caused by an entity (creeper, tnt) or by nothing (a bed): blocks and entities around. Answers how
     * many blocks broke, then what each entity in the blast took.
     */
    public String explode(BlockPos center, Entity source, int radius) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
            BlockPos at = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
            if (!level().m_8055_(at).isAir()) blocks.add(at);
        }
        List<Entity> hit = new ArrayList<>();
        for (Entity e : level().entities()) {
            // Only entities within the radius are hit; the game reaches twice the radius.
            if (e != source && e.m_20183_().distSqr(center) <= radius * radius) hit.add(e);
        }
        Explosion explosion = new Explosion(source, blocks);
        // Only Detonate is posted here. The game first posts ExplosionEvent.Start, which can
        // cancel the whole blast.
        post(new ExplosionEvent.Detonate(level(), explosion, hit));
        for (BlockPos at : explosion.m_46081_()) level().setBlock(at, Blocks.AIR.defaultBlockState());
        DamageSource damage = new DamageSource(net.minecraft.world.damagesource.DamageTypes.EXPLOSION, source, source);
        StringBuilder out = new StringBuilder(explosion.m_46081_().size() + " blocks destroyed");
        for (Entity e : hit) {
            // Every entity takes 4 damage, while the game scales damage by distance and exposure.
            out.append("\n").append(!e.hurt(damage, 4) ? "no damage to " : e.m_6084_() ? "hit "
                    : e instanceof LivingEntity ? "killed " : "destroyed ").append(e.m_6095_());
            if (!e.m_6084_() && !(e instanceof Player)) level().entities().remove(e);
        }
        return out.toString();
    }

    /** A growth tick on a crop or sapling; true when it grew. */
    public boolean grow(BlockPos pos) {
        BlockState state = level().m_8055_(pos);
        if (state.m_60734_() == Blocks.OAK_SAPLING) {
            SaplingGrowTreeEvent event = new SaplingGrowTreeEvent(level(), RandomSource.create(), pos);
            post(event);
            if (event.getResult() == Event.Result.DENY) return false;
            level().setBlock(pos, Blocks.OAK_LOG.defaultBlockState());
            return true;
        }
        BlockEvent.CropGrowEvent.Pre event = new BlockEvent.CropGrowEvent.Pre(level(), pos, state);
        post(event);
        // Nothing changes the crop: any result but DENY counts as grown. The game also rolls a
        // growth chance and posts CropGrowEvent.Post after growing.
        return event.getResult() != Event.Result.DENY;
    }

    /** An entity (the player when null) lands on farmland; true when it turned to dirt. */
    public boolean trample(BlockPos pos, Entity by) {
        Entity entity = by == null ? player : by;
        BlockState state = level().m_8055_(pos);
        // Any entity tramples here unless refused. The game tramples only for living entities, and
        // for mobs only with mobGriefing; its chance roll, below 1.5 - 0.5 = 1, always passes at
        // this fall.
        if (post(new BlockEvent.FarmlandTrampleEvent(level(), pos, state, 1.5f, entity))) return false;
        level().setBlock(pos, Blocks.DIRT.defaultBlockState());
        return true;
    }

    /** The drop key (with control: the whole stack). */
    public boolean dropKey(boolean all) {
        boolean dropped = player.m_182294_(all);
        syncClient();
        return dropped;
    }

    /** Throws the selected stack out of the inventory screen. */
    public boolean toss() {
        ItemStack stack = player.m_150109_().removeFromSelected(true);
        boolean tossed = !stack.m_41619_() && player.drop(stack) != null;
        syncClient();
        return tossed;
    }

    /** Walks over the nearest dropped item: picked up unless refused. */
    public String pickup() {
        ItemEntity nearest = null;
        for (Entity e : level().entities()) {
            if (e instanceof ItemEntity item && (nearest == null
                    || item.m_20183_().distSqr(player.m_20183_()) < nearest.m_20183_().distSqr(player.m_20183_()))) {
                nearest = item;
            }
        }
        if (nearest == null) return "no item around";
        if (post(new EntityItemPickupEvent(player, nearest))) return "pickup refused";
        String picked = nearest.getItem().toString();
        player.m_150109_().m_36054_(nearest.getItem());
        level().entities().remove(nearest);
        syncClient();
        return "picked up " + picked;
    }

    /** A nether portal: the player travels to another dimension unless refused. */
    public boolean portal(ResourceKey<Level> to) {
        if (post(new EntityTravelToDimensionEvent(player, to))) return false;
        // The coordinates carry over unchanged; the game scales them by 8 between nether and
        // overworld and seeks or builds a portal.
        player.m_8999_(server.getLevel(to), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0, 0);
        syncClient();
        return true;
    }

    /** A sculk catalyst's spreader updates at a position. */
    public void sculk(BlockPos pos) { new SculkSpreader().m_222255_(level(), pos, RandomSource.create(), false); }

    /** Server ticks (the client's screen ticks along). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.tickTasks();
            // The levels tick their entities: each one's tickCount goes up, and a player's item cooldowns count down.
            for (ServerLevel level : server.m_129785_()) for (Entity e : level.entities()) {
                e.f_19797_++;
                if (e instanceof Player p) p.m_36335_().tick();
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            if (client.f_91080_ != null) client.f_91080_.m_86600_();
        }
        syncClient();
    }

    // ---------- the client ----------

    public Minecraft client() { return client; }

    /** The stages of drawing the level, in the game's order. */
    private static final List<RenderLevelStageEvent.Stage> LEVEL_STAGES = List.of(
            RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
            RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL);

    /**
     * The client's frames for a moment (animations settle as in the running game); answers the last one:
     * the open screen, or else the HUD over the world's zone outlines, at the given mouse position.
     */
    public GuiGraphics render(int mouseX, int mouseY) {
        syncClient();
        GuiGraphics graphics;
        long until = System.currentTimeMillis() + FRAMES_MILLIS;
        do {
            graphics = new GuiGraphics(client);
            MultiBufferSource.BufferSource.all().forEach(MultiBufferSource.BufferSource::clear);
            if (client.f_91080_ != null) {
                client.f_91080_.m_88315_(graphics, mouseX, mouseY, 0);
            } else {
                Camera camera = new Camera();
                camera.setup(client.f_91074_.m_146892_(), client.f_91074_.m_146908_(), client.f_91074_.m_146909_());
                for (RenderLevelStageEvent.Stage stage : LEVEL_STAGES) {
                    MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, new Frustum()));
                }
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 0));
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < until);
        return graphics;
    }

    /** What the last frame drew in the world: each label, and the vertices of each render type. */
    public String drawn() {
        List<String> out = new ArrayList<>();
        for (MultiBufferSource.BufferSource source : MultiBufferSource.BufferSource.all()) {
            source.texts().forEach(t -> out.add("label " + t.text()));
            for (RenderType type : List.of(RenderType.m_110504_(), RenderType.m_269166_())) {
                if (!source.vertices(type).isEmpty()) out.add(type + ": " + source.vertices(type).size() + " vertices");
            }
        }
        return out.isEmpty() ? "nothing drawn" : String.join("\n", out);
    }

    /** The held item's tooltip, as shown on hover (its name, then the item's lines), and whether it glints. */
    public String tooltip() {
        ItemStack stack = client.f_91074_.m_21205_();
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        stack.m_41720_().appendHoverText(stack, client.f_91073_, lines, TooltipFlag.NORMAL);
        lines.add(Component.m_237113_("glint: " + stack.hasFoil()));
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    /** A left click, with modifier keys held (GLFW codes, e.g. 340 left shift, 341 left control). */
    public void click(double x, double y, int... held) {
        if (client.f_91080_ == null) return;
        input(() -> {
            client.f_91080_.m_6375_(x, y, 0);
            if (client.f_91080_ != null) client.f_91080_.m_6348_(x, y, 0);
        }, held);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) input(() -> {
            if (client.f_91080_ != null) client.f_91080_.m_5534_(c, 0);
        });
    }

    public void key(int keyCode, int... held) {
        input(() -> {
            if (client.f_91080_ != null) client.f_91080_.m_7933_(keyCode, 0, 0);
        }, held);
    }

    /**
     * One client input, with modifier keys held down meanwhile; what the client sends meanwhile reaches the server
     * once the input is handled.
     */
    private void input(Runnable handler, int... held) {
        for (int key : held) client.f_91068_.setKeyDown(key, true);
        SimpleChannel.holdClientSends();
        try {
            handler.run();
        } finally {
            SimpleChannel.releaseClientSends();
            for (int key : held) client.f_91068_.setKeyDown(key, false);
        }
    }

    // ---------- lookups for typed input ----------

    public static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
    }

    public static EntityType<?> entityType(String id) {
        return BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown entity " + id));
    }

    public static Block block(String name) {
        Block b = Blocks.BY_NAME.get(name.replace("minecraft:", ""));
        if (b == null) throw new IllegalArgumentException("Unknown block " + name);
        return b;
    }

    /** The entity of a kind nearest to the player. */
    public Entity nearest(EntityType<?> type) {
        Entity best = null;
        for (Entity e : level().entities()) {
            if (e.m_6095_() == type && e != player && (best == null
                    || e.m_20183_().distSqr(player.m_20183_()) < best.m_20183_().distSqr(player.m_20183_()))) {
                best = e;
            }
        }
        if (best == null) throw new IllegalArgumentException("No " + type + " around");
        return best;
    }

    private static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }
}
