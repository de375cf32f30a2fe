/*
 * Registers an operator-only /tmpprotect command tree, with /tmpp redirected onto the same node,
 * and turns each subcommand into reads and writes on the per-server ZoneManager, the static
 * PlayerSelection and AuditLog stores, and Zone objects fetched from the manager. Each build
 * method assembles one branch of the Brigadier tree and points its leaves at a handler.
 * Zone-editing handlers look the zone up by name, validate arguments in a fixed order, change the
 * Zone object in place and then call markDirty on the manager. Most handlers end through ok, which
 * sends a green message and returns 1, or fail, which sends a red one and returns 0; listing
 * commands return how many lines they printed. Tab completion reads the live registries on every
 * request.
 */
package com.telrozo.protect.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.telrozo.protect.Constants;
import com.telrozo.protect.event.MovementProtectionHandler;
import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.FlagType;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.logging.AuditLog;
import com.telrozo.protect.network.ZoneSync;
import com.telrozo.protect.registry.ModItems;
import com.telrozo.protect.zone.Role;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /tmpprotect (alias {@code /tmpp}) command tree, registered on
 * {@link RegisterCommandsEvent}.
 *
 * <p>Subcommands use contextual tab completion: zone names
 * are suggested from the live {@link ZoneManager} registry, flag ids from the
 * {@link Flags} registry, item ids from the Minecraft item registry, and
 * dimensions from a {@code DimensionArgument}.
 */
@EventBusSubscriber(modid = Constants.MOD_ID)
public final class ProtectCommand {

    /**
     * Static-only holder: the private constructor means no instance is made, and the event bus
     * reaches the class through the static onRegisterCommands.
     */
    private ProtectCommand() {
    }

    // ---- suggestion providers ---------------------------------------
    private static final SuggestionProvider<CommandSourceStack> ZONE_NAMES = (ctx, b) -> {
        // Runs on every tab-completion request, so the names reflect the zones registered at that
        // moment, including one created a second earlier. SharedSuggestionProvider.suggest filters
        // the names against the text already typed.
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        return SharedSuggestionProvider.suggest(
                mgr.allZones().stream().map(Zone::name).toList(), b);
    };

    /**
     * Offers every registered flag id. Handlers still look the typed id up with Flags.get, because
     * a suggestion does not stop the user from typing any other word.
     */
    private static final SuggestionProvider<CommandSourceStack> FLAG_IDS =
            (ctx, b) -> SharedSuggestionProvider.suggest(Flags.ids(), b);

    /**
     * Suggests from the whole item registry as namespaced ids; used only for blocking, where any
     * item may be chosen.
     */
    private static final SuggestionProvider<CommandSourceStack> ITEM_IDS =
            (ctx, b) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), b);

    /**
     * For unblocking, only ids already on the manager's blocked list are offered, read fresh from
     * the manager each time.
     */
    private static final SuggestionProvider<CommandSourceStack> BLOCKED_ITEM_IDS =
            (ctx, b) -> SharedSuggestionProvider.suggest(
                    ZoneManager.get(ctx.getSource().getServer()).blockedItems(), b);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // NeoForge fires this whenever the server builds its command dispatcher; the event only
        // supplies the dispatcher, and all tree building happens in register.
        register(event.getDispatcher());
    }

    /**
     * Builds the full tree on one root literal, registers it, then adds the short alias. The order
     * matters: the alias needs the node that dispatcher.register returns.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is the vanilla operator level. A failing requires on the root hides
        // and blocks every subcommand under it, so none of the children repeat the check.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("tmpprotect")
                .requires(src -> src.hasPermission(2));
        root.then(buildZone());
        root.then(buildFlag());
        root.then(buildMember());
        root.then(buildItem());
        root.then(buildDimFlag());
        root.then(buildLog());
        // Argument-free leaves map straight to their handler.
        root.then(Commands.literal("wand").executes(ProtectCommand::giveWand));
        root.then(Commands.literal("gui").executes(ProtectCommand::openGui));
        // debug requires an explicit true or false; BoolArgumentType rejects any other word while
        // parsing, before setDebug is ever called.
        root.then(Commands.literal("debug")
                .then(Commands.argument("on", BoolArgumentType.bool())
                        .executes(ProtectCommand::setDebug)));
        root.then(Commands.literal("reload").executes(ProtectCommand::reload));
        root.then(Commands.literal("help").executes(ProtectCommand::help));
        // A bare /tmpprotect with no subcommand prints the same help text as /tmpprotect help.
        root.executes(ProtectCommand::help);
        // dispatcher.register returns the built node, which is kept so the alias can redirect to
        // it instead of building a second copy of the tree.
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(root);
        // Brigadier checks requires on the alias node itself and then continues into the target's
        // children, which carry no check of their own, so this requirement is what keeps /tmpp
        // operator-only.
        dispatcher.register(Commands.literal("tmpp")
                .requires(src -> src.hasPermission(2))
                .redirect(node));
    }

    // ---- zone tree ---------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buildZone() {
        // Every zone subcommand takes its zone name as a single word, so names cannot contain
        // spaces. create takes a new name and so gets no suggestions; the other subcommands
        // suggest existing zones. bounds nests six integer arguments, so its handler only runs
        // once all six are given.
        return Commands.literal("zone")
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ProtectCommand::zoneCreate)))
                .then(Commands.literal("remove")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneRemove)))
                .then(Commands.literal("list")
                        .executes(ProtectCommand::zoneList))
                .then(Commands.literal("info")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneInfo)))
                .then(Commands.literal("tp")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneTp)))
                .then(Commands.literal("redefine")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneRedefine)))
                .then(Commands.literal("bounds")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("x1", IntegerArgumentType.integer())
                                        .then(Commands.argument("y1", IntegerArgumentType.integer())
                                                .then(Commands.argument("z1", IntegerArgumentType.integer())
                                                        .then(Commands.argument("x2", IntegerArgumentType.integer())
                                                                .then(Commands.argument("y2", IntegerArgumentType.integer())
                                                                        .then(Commands.argument("z2", IntegerArgumentType.integer())
                                                                                .executes(ProtectCommand::zoneBounds)))))))))
                .then(Commands.literal("enable")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(ProtectCommand::zoneEnable))))
                .then(Commands.literal("priority")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("value", IntegerArgumentType.integer())
                                        .executes(ProtectCommand::zonePriority))))
                .then(Commands.literal("copy")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("newname", StringArgumentType.word())
                                        .executes(ProtectCommand::zoneCopy))))
                .then(Commands.literal("parent")
                        .then(Commands.literal("set")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(ZONE_NAMES)
                                        .then(Commands.argument("parent", StringArgumentType.word())
                                                .suggests(ZONE_NAMES)
                                                .executes(ProtectCommand::zoneParentSet))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(ZONE_NAMES)
                                        .executes(ProtectCommand::zoneParentClear))));
    }

    /**
     * Needs a player source because the zone is built from that player's corner selection and
     * current dimension; from the console getPlayerOrException throws, and Brigadier reports that
     * error instead of running the rest.
     */
    private static int zoneCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String raw = StringArgumentType.getString(ctx, "name");
        // Normalization happens before the validity and duplicate checks, so both checks see the
        // form that will be stored. The invalid-name message shows the raw text so the user sees
        // what they actually typed.
        String name = ZoneManager.normalizeName(raw);
        if (!ZoneManager.isValidName(name)) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.invalid_name", raw));
        }
        ZoneManager mgr = ZoneManager.get(player.server);
        // The duplicate check uses the normalized name, so two inputs that normalize to the same
        // string collide here.
        if (mgr.getZone(name) != null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.already_exists", name));
        }
        UUID id = player.getUUID();
        // The two corners come from the per-player selection keyed by UUID; either may still be
        // null if the player has set only one or none.
        BlockPos p1 = PlayerSelection.getPos1(id);
        BlockPos p2 = PlayerSelection.getPos2(id);
        if (p1 == null || p2 == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.selection_incomplete"));
        }
        // outOfBounds checks X and Z only, so any Y value passes this step.
        if (outOfBounds(p1) || outOfBounds(p2)) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.coords_out_of_bounds"));
        }

        // The Zone is built before it is registered so that surface() can be measured on it. The
        // dimension key is the player's current level, e.g. minecraft:overworld, and the corners
        // are passed in selection order.
        Zone zone = new Zone(name,
                player.level().dimension().location().toString(),
                p1.getX(), p1.getY(), p1.getZ(),
                p2.getX(), p2.getY(), p2.getZ());
        // A zone over MAX_ZONE_SURFACE is dropped here, before any member is added or the zone is
        // registered, so a rejected create leaves the manager unchanged.
        if (zone.surface() > Constants.MAX_ZONE_SURFACE) {
            return fail(ctx, Component.translatable("tmpprotect.gui.action.zone_too_large"));
        }
        // The creating player becomes OWNER, stored with both UUID and current profile name so
        // member listings can show a name.
        zone.addMember(id, player.getGameProfile().getName(), Role.OWNER);
        // Registration is the final step, reached only after every check has passed.
        mgr.addZone(zone);
        return ok(ctx, Component.translatable("tmpprotect.command.zone.created", name));
    }

    private static int zoneRemove(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        String name = StringArgumentType.getString(ctx, "name");
        // removeZone reports whether a zone with that name existed. The audit history is cleared
        // only after a successful removal, so a mistyped name leaves existing logs alone.
        if (!mgr.removeZone(name)) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found", name));
        }
        AuditLog.clear(name);
        return ok(ctx, Component.translatable("tmpprotect.command.zone.removed", name));
    }

    /**
     * Lists only zones in the player's current dimension, which is why a player source is
     * required.
     */
    private static int zoneList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ZoneManager mgr = ZoneManager.get(player.server);
        String dim = player.level().dimension().location().toString();
        List<Zone> zones = mgr.zonesInDimension(dim);
        if (zones.isEmpty()) {
            return ok(ctx, Component.translatable("tmpprotect.command.zone.none_in_dim"));
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "tmpprotect.gui.zonelist.zone_count.other", zones.size())
                .withStyle(ChatFormatting.GOLD), false);
        for (Zone z : zones) {
            // Enabled zones print in green and disabled ones in dark gray, each followed by its
            // min and max corners, e.g. " • spawn  [-10,60,-10 → 10,80,10]".
            ctx.getSource().sendSuccess(() -> Component.literal(" • " + z.name())
                    .withStyle(z.isEnabled() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(Component.literal("  [" + z.minX() + "," + z.minY() + "," + z.minZ()
                            + " → " + z.maxX() + "," + z.maxY() + "," + z.maxZ() + "]")
                            .withStyle(ChatFormatting.GRAY)), false);
        }
        // The zone count becomes the command result, which command blocks and execute store can
        // read; an empty dimension returns 1 through ok instead.
        return zones.size();
    }

    /**
     * Needs no player, so it also works from the console; the typed name goes to getZone
     * unchanged.
     */
    private static int zoneInfo(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        CommandSourceStack src = ctx.getSource();
        src.sendSuccess(() -> Component.literal("=== " + zone.name() + " ===").withStyle(ChatFormatting.GOLD), false);
        // A zone with no parent shows "-" in the parent slot.
        src.sendSuccess(() -> Component.literal(
                "dim: " + zone.dimension() + " | enabled: " + zone.isEnabled()
                        + " | parent: " + (zone.parent() == null ? "-" : zone.parent())
                        + " | priority: " + zone.priority()).withStyle(ChatFormatting.GRAY), false);
        src.sendSuccess(() -> Component.literal(
                "surface: " + zone.surface() + " | volume: " + zone.volume()
                        + " | members: " + zone.memberCount() + " | flags: " + zone.flagCount())
                .withStyle(ChatFormatting.GRAY), false);
        // Each stored flag prints as "id = value" in rawFlags iteration order; a zone without
        // flags prints only the three summary lines.
        if (zone.flagCount() > 0) {
            zone.rawFlags().forEach((id, val) ->
                    src.sendSuccess(() -> Component.literal("  - " + id + " = " + val)
                            .withStyle(ChatFormatting.AQUA), false));
        }
        return 1;
    }

    /**
     * Teleports the caller above the middle of the zone, switching dimension if needed.
     */
    private static int zoneTp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ZoneManager mgr = ZoneManager.get(player.server);
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        // The zone stores its dimension as a string key such as minecraft:the_nether, so it is
        // matched against the loaded levels by name; null means no loaded level has that key.
        ServerLevel target = levelFor(player.server, zone.dimension());
        if (target == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found", zone.dimension()));
        }
        // Targets the horizontal middle of the box, one block above its top. Example: minX 10 and
        // maxX 19 give (10 + 19) / 2.0 + 0.5 = 15.0; minZ -4 and maxZ 5 give 1.0; maxY 70 gives y
        // 71.0. When min + max is even, e.g. 10 and 20, the result is 15.5, the centre of that
        // block.
        double cx = (zone.minX() + zone.maxX()) / 2.0 + 0.5;
        double cz = (zone.minZ() + zone.maxZ()) / 2.0 + 0.5;
        double cy = zone.maxY() + 1.0;
        // Mark the teleport as admin-initiated so the movement-protection
        // handlers admit the move.
        MovementProtectionHandler.beginAdminTeleport(player.getUUID());
        // endAdminTeleport sits in finally so that every begin is paired with an end, even when
        // teleportTo throws. The player's current yaw and pitch are kept.
        try {
            player.teleportTo(target, cx, cy, cz, player.getYRot(), player.getXRot());
        } finally {
            MovementProtectionHandler.endAdminTeleport(player.getUUID());
        }
        // Compares level identity after the move. A teleport that ran without throwing but left
        // the player elsewhere is still reported as a failure.
        if (player.level() != target) {
            // The player did not end up in the target level.
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found", zone.dimension()));
        }
        return ok(ctx, Component.translatable("tmpprotect.gui.action.teleported", zone.name()));
    }

    /**
     * Replaces a zone's box with the caller's current two-corner selection while keeping
     * everything else about the zone.
     */
    private static int zoneRedefine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ZoneManager mgr = ZoneManager.get(player.server);
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        // The corners are read from the caller's selection, exactly as in zoneCreate.
        BlockPos p1 = PlayerSelection.getPos1(player.getUUID());
        BlockPos p2 = PlayerSelection.getPos2(player.getUUID());
        if (p1 == null || p2 == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.selection_incomplete"));
        }
        // The selection is taken in the player's dimension, as at creation.
        if (!zone.dimension().equals(player.level().dimension().location().toString())) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.wrong_dimension",
                    zone.name(), zone.dimension()));
        }
        // The same X/Z range check as creation, applied before any change.
        if (outOfBounds(p1) || outOfBounds(p2)) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.coords_out_of_bounds"));
        }
        // A throwaway Zone with the new corners measures the surface before the real zone is
        // touched, so a selection that is too large leaves the existing bounds as they were.
        if (new Zone(zone.name(), zone.dimension(), p1.getX(), p1.getY(), p1.getZ(),
                p2.getX(), p2.getY(), p2.getZ()).surface() > Constants.MAX_ZONE_SURFACE) {
            return fail(ctx, Component.translatable("tmpprotect.gui.action.zone_too_large"));
        }
        // setBounds changes only the box on the same object, so name, members, flags, parent and
        // priority stay. markDirty then tells the manager its data changed.
        zone.setBounds(p1.getX(), p1.getY(), p1.getZ(), p2.getX(), p2.getY(), p2.getZ());
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.gui.action.bounds_updated", zone.name()));
    }

    /**
     * Same flow as zoneRedefine but with typed coordinates, so it needs no player, no selection
     * and no dimension match; the zone keeps its stored dimension.
     */
    private static int zoneBounds(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        int x1 = IntegerArgumentType.getInteger(ctx, "x1");
        int y1 = IntegerArgumentType.getInteger(ctx, "y1");
        int z1 = IntegerArgumentType.getInteger(ctx, "z1");
        int x2 = IntegerArgumentType.getInteger(ctx, "x2");
        int y2 = IntegerArgumentType.getInteger(ctx, "y2");
        int z2 = IntegerArgumentType.getInteger(ctx, "z2");
        // BlockPos objects are built here only so the shared outOfBounds helper can check them.
        if (outOfBounds(new BlockPos(x1, y1, z1)) || outOfBounds(new BlockPos(x2, y2, z2))) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.coords_out_of_bounds"));
        }
        // As in redefine, the size limit is checked on a temporary Zone so a rejected box never
        // reaches the real one.
        if (new Zone(zone.name(), zone.dimension(), x1, y1, z1, x2, y2, z2).surface() > Constants.MAX_ZONE_SURFACE) {
            return fail(ctx, Component.translatable("tmpprotect.gui.action.zone_too_large"));
        }
        // Reached only after both checks pass; the zone is then flagged dirty on the manager.
        zone.setBounds(x1, y1, z1, x2, y2, z2);
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.gui.action.bounds_updated", zone.name()));
    }

    /**
     * Switches a zone on or off without removing it.
     */
    private static int zoneEnable(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        zone.setEnabled(BoolArgumentType.getBool(ctx, "on"));
        mgr.markDirty();
        // The confirmation reads the state back from the zone after setting it: "✔ name" when
        // enabled, "✖ name" when disabled.
        return ok(ctx, Component.literal((zone.isEnabled() ? "✔ " : "✖ ") + zone.name()));
    }

    /**
     * Any int is accepted, negatives included; the message shows the value as read back from the
     * zone.
     */
    private static int zonePriority(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        zone.setPriority(IntegerArgumentType.getInteger(ctx, "value"));
        mgr.markDirty();
        return ok(ctx, Component.literal("priority " + zone.name() + " = " + zone.priority()));
    }

    /**
     * Duplicates an existing zone under a new name.
     */
    private static int zoneCopy(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone src = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (src == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        }
        // The new name goes through the same normalization as zoneCreate before the validity and
        // duplicate checks.
        String newName = ZoneManager.normalizeName(StringArgumentType.getString(ctx, "newname"));
        if (!ZoneManager.isValidName(newName) || mgr.getZone(newName) != null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.already_exists", newName));
        }
        // A round trip through NBT builds a new Zone object from the source's serialized state
        // instead of sharing the source object.
        Zone copy = Zone.fromNbt(src.toNbt());
        // Renamed before addZone so the copy is registered under the new name and not under the
        // source's.
        copy.setName(newName);
        mgr.addZone(copy);
        return ok(ctx, Component.translatable("tmpprotect.command.zone.copied", src.name(), newName));
    }

    /**
     * Links a zone to a parent zone after three checks in order: not itself, parent exists, no
     * cycle.
     */
    private static int zoneParentSet(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        String name = StringArgumentType.getString(ctx, "name");
        String parent = StringArgumentType.getString(ctx, "parent");
        Zone zone = mgr.getZone(name);
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found", name));
        }
        // The comparison uses the two strings as typed and runs before any parent lookup.
        if (name.equals(parent)) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.parent_self"));
        }
        if (mgr.getZone(parent) == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.parent_not_found", parent));
        }
        // Runs only after both zones are known to exist; setParent is called only when the manager
        // reports that no cycle would form.
        if (mgr.wouldCreateCycle(name, parent)) {
            return fail(ctx, Component.translatable("tmpprotect.gui.action.parent_cycle", parent));
        }
        // Only the parent's name is stored on the child.
        zone.setParent(parent);
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.zone.parent_set", name, parent));
    }

    /**
     * Removes the parent link from a zone.
     */
    private static int zoneParentClear(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        String name = StringArgumentType.getString(ctx, "name");
        Zone zone = mgr.getZone(name);
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found", name));
        }
        // A zone that already has no parent still succeeds here and is marked dirty.
        zone.setParent(null);
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.zone.parent_cleared", name));
    }

    // ---- flag tree ---------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buildFlag() {
        // value and entry are greedy strings, so they must come last in their branch and may
        // contain spaces; zone and flag are single words.
        return Commands.literal("flag")
                .then(Commands.literal("set")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::flagSet)))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .executes(ProtectCommand::flagReset))))
                .then(Commands.literal("add")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.argument("entry", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::flagAdd)))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.argument("entry", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::flagRemove)))));
    }

    /**
     * Sets a BOOL or INT flag on one zone from the text the user typed.
     */
    private static int flagSet(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.flag.unknown",
                    StringArgumentType.getString(ctx, "flag")));
        }
        // The greedy value is trimmed, so trailing spaces do not break the word checks or
        // Integer.parseInt.
        String value = StringArgumentType.getString(ctx, "value").trim();
        // A BOOL value must be one of the words that parseBool or isFalse recognise: e.g. "Yes"
        // passes as true, "deny" as false, and "2" is rejected. Checking both lists first is what
        // lets the switch below treat anything that is not true as false.
        if (flag.type() == FlagType.BOOL && !parseBool(value) && !isFalse(value)) {
            return fail(ctx, Component.translatable("tmpprotect.command.flag.not_boolean", flag.id()));
        }
        switch (flag.type()) {
            case BOOL -> zone.setBool(flag, parseBool(value));
            case INT -> {
                try {
                    // Integer.parseInt accepts an optional sign, so "-5" works, while "5.0", "5k"
                    // or a number past the int range throws and is reported as not an integer.
                    zone.setInt(flag, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    return fail(ctx, Component.translatable("tmpprotect.command.flag.not_integer", flag.id()));
                }
            }
            case STRING_LIST -> {
                return fail(ctx, Component.translatable("tmpprotect.command.flag.not_boolean", flag.id()));
            }
        }
        // Reached only when the switch stored a value, since each failing branch returns early.
        mgr.markDirty();
        // The confirmation echoes the trimmed value text, not the parsed value.
        return ok(ctx, Component.translatable("tmpprotect.command.flag.set", flag.id(), value, zone.name()));
    }

    /**
     * Removes one flag from a zone.
     */
    private static int flagReset(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        String flag = StringArgumentType.getString(ctx, "flag");
        // The typed id goes to clearFlag as it is, with no Flags lookup.
        zone.clearFlag(flag);
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.flag.reset", flag, zone.name()));
    }

    /**
     * Appends one entry to a list-type flag on a zone.
     */
    private static int flagAdd(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        // Only STRING_LIST flags take entries; an unknown id and a flag of another type get the
        // same not_list message.
        if (flag == null || flag.type() != FlagType.STRING_LIST) {
            return fail(ctx, Component.translatable("tmpprotect.command.flag.not_list",
                    StringArgumentType.getString(ctx, "flag")));
        }
        String entry = StringArgumentType.getString(ctx, "entry").trim();
        // getOrCreateList returns the list for that flag, and the entry is added to it directly,
        // so no separate setter call is made.
        List<String> list = zone.getOrCreateList(flag);
        // Duplicates are skipped with contains, which compares case-sensitively; success is
        // reported even when the entry was already present.
        if (!list.contains(entry)) {
            list.add(entry);
        }
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.flag.list_add", entry, flag.id(), zone.name()));
    }

    /**
     * Removes one entry from a list-type flag on a zone.
     */
    private static int flagRemove(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null || flag.type() != FlagType.STRING_LIST) {
            return fail(ctx, Component.translatable("tmpprotect.command.flag.not_list",
                    StringArgumentType.getString(ctx, "flag")));
        }
        String entry = StringArgumentType.getString(ctx, "entry").trim();
        // getList can return null when the flag was never set on this zone; then nothing is
        // removed, but success is still reported.
        List<String> list = zone.getList(flag.id());
        if (list != null) {
            // Matching ignores case, so "Stone" removes "stone".
            list.removeIf(s -> s.equalsIgnoreCase(entry));
        }
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.flag.list_remove", entry, flag.id(), zone.name()));
    }

    // ---- member tree -------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buildMember() {
        // member add always grants MEMBER, while member role takes a role name and reuses the same
        // add path with that role.
        return Commands.literal("member")
                .then(Commands.literal("add")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> memberAdd(ctx, Role.MEMBER)))))
                .then(Commands.literal("role")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.argument("role", StringArgumentType.word())
                                                .executes(ProtectCommand::memberRole)))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(ProtectCommand::memberRemove))))
                .then(Commands.literal("list")
                        .then(Commands.argument("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::memberList)));
    }

    /**
     * Shared by member add and member role; the caller supplies the role to grant.
     */
    private static int memberAdd(CommandContext<CommandSourceStack> ctx, Role role) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        String playerName = StringArgumentType.getString(ctx, "player");
        // Player names are resolved through the server's profile cache, so the player must be
        // known to that cache. The stored name and the message use the profile's name rather than
        // the typed text.
        Optional<GameProfile> profile = ctx.getSource().getServer().getProfileCache().get(playerName);
        if (profile.isEmpty()) {
            return fail(ctx, Component.translatable("tmpprotect.gui.action.player_not_found", playerName));
        }
        // Keyed by the profile UUID, so the membership does not depend on the name.
        zone.addMember(profile.get().getId(), profile.get().getName(), role);
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.whitelist.added",
                profile.get().getName(), zone.name()));
    }

    private static int memberRole(CommandContext<CommandSourceStack> ctx) {
        // An unknown role name gives null and is reported before any zone or player lookup.
        Role role = Role.byName(StringArgumentType.getString(ctx, "role"));
        if (role == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.whitelist.invalid_role",
                    StringArgumentType.getString(ctx, "role")));
        }
        // Delegates to memberAdd, which then reads the zone and player arguments from the same
        // context.
        return memberAdd(ctx, role);
    }

    /**
     * Takes a player off a zone's member list.
     */
    private static int memberRemove(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        String playerName = StringArgumentType.getString(ctx, "player");
        Optional<GameProfile> profile = ctx.getSource().getServer().getProfileCache().get(playerName);
        if (profile.isEmpty()) {
            return fail(ctx, Component.translatable("tmpprotect.gui.action.player_not_found", playerName));
        }
        // Removal is by UUID. Its result is not checked, so success is reported whether or not the
        // player was a member.
        zone.removeMember(profile.get().getId());
        mgr.markDirty();
        return ok(ctx, Component.translatable("tmpprotect.command.whitelist.removed",
                profile.get().getName(), zone.name()));
    }

    /**
     * Prints one line per member and returns the member count.
     */
    private static int memberList(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        }
        CommandSourceStack src = ctx.getSource();
        zone.members().forEach((id, role) -> {
            // Falls back to the UUID string when no display name is stored for that member.
            String n = zone.memberNames().getOrDefault(id, id.toString());
            src.sendSuccess(() -> Component.literal(" • " + n + " — " + role.name())
                    .withStyle(ChatFormatting.GRAY), false);
        });
        return zone.memberCount();
    }

    // ---- blocked item tree -------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buildItem() {
        // Blocked items live in one list on the manager, with no zone argument, so each entry
        // applies server-wide.
        return Commands.literal("item")
                .then(Commands.literal("block")
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .suggests(ITEM_IDS)
                                .executes(ProtectCommand::itemBlock)))
                .then(Commands.literal("unblock")
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .suggests(BLOCKED_ITEM_IDS)
                                .executes(ProtectCommand::itemUnblock)))
                .then(Commands.literal("list")
                        .executes(ProtectCommand::itemList));
    }

    private static int itemBlock(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        // ResourceLocationArgument adds the default namespace, so typing "stone" stores
        // "minecraft:stone"; the id is not checked against the item registry.
        String id = ResourceLocationArgument.getId(ctx, "item").toString();
        // addBlockedItem returns false when the id is already listed, which becomes the
        // already_blocked failure.
        if (!mgr.addBlockedItem(id)) {
            return fail(ctx, Component.translatable("tmpprotect.command.item.already_blocked", id));
        }
        return ok(ctx, Component.translatable("tmpprotect.command.item.blocked", id));
    }

    private static int itemUnblock(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        // Normalized the same way as block, so "stone" here matches a stored "minecraft:stone".
        String id = ResourceLocationArgument.getId(ctx, "item").toString();
        // A false result means the id was not on the list.
        if (!mgr.removeBlockedItem(id)) {
            return fail(ctx, Component.translatable("tmpprotect.command.item.not_found", id));
        }
        return ok(ctx, Component.translatable("tmpprotect.command.item.unblocked", id));
    }

    private static int itemList(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        // An empty list reports through ok and so returns 1, while a non-empty list returns its
        // size.
        if (mgr.blockedItems().isEmpty()) {
            return ok(ctx, Component.translatable("tmpprotect.command.item.none_blocked"));
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "tmpprotect.command.item.list_header", mgr.blockedItems().size())
                .withStyle(ChatFormatting.GOLD), false);
        mgr.blockedItems().forEach(id -> ctx.getSource().sendSuccess(
                () -> Component.literal(" • " + id).withStyle(ChatFormatting.GRAY), false));
        return mgr.blockedItems().size();
    }

    // ---- dimension flag tree ------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buildDimFlag() {
        // DimensionArgument resolves the dim argument when a handler calls getDimension and throws
        // a CommandSyntaxException for an unknown dimension, which is why those handlers declare
        // the exception.
        return Commands.literal("dimflag")
                .then(Commands.literal("set")
                        .then(Commands.argument("dim", DimensionArgument.dimension())
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::dimFlagSet)))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("dim", DimensionArgument.dimension())
                                .then(Commands.argument("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .executes(ProtectCommand::dimFlagReset))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("dim", DimensionArgument.dimension())
                                .executes(ProtectCommand::dimFlagClear)))
                .then(Commands.literal("clearall")
                        .executes(ProtectCommand::dimFlagClearAll))
                .then(Commands.literal("list")
                        .then(Commands.argument("dim", DimensionArgument.dimension())
                                .executes(ProtectCommand::dimFlagList)));
    }

    /**
     * Stores a flag value for a whole dimension in the manager, keyed by the dimension string.
     */
    private static int dimFlagSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        // The key has the same form the zones store, e.g. minecraft:overworld.
        String dim = DimensionArgument.getDimension(ctx, "dim").dimension().location().toString();
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null) {
            return fail(ctx, Component.translatable("tmpprotect.command.flag.unknown",
                    StringArgumentType.getString(ctx, "flag")));
        }
        String value = StringArgumentType.getString(ctx, "value").trim();
        // The same true/false word check as flagSet, so the BOOL branch below only sees recognised
        // words.
        if (flag.type() == FlagType.BOOL && !parseBool(value) && !isFalse(value)) {
            return fail(ctx, Component.translatable("tmpprotect.command.flag.not_boolean", flag.id()));
        }
        switch (flag.type()) {
            case BOOL -> mgr.setDimensionFlag(dim, flag.id(), parseBool(value));
            case INT -> {
                try {
                    // The parsed number passes through flag.clamp before it is stored.
                    mgr.setDimensionFlag(dim, flag.id(), flag.clamp(Integer.parseInt(value)));
                } catch (NumberFormatException e) {
                    return fail(ctx, Component.translatable("tmpprotect.command.flag.not_integer", flag.id()));
                }
            }
            case STRING_LIST -> {
                // Splits on commas with any spaces around them, e.g. "stone , dirt,sand" gives
                // [stone, dirt, sand]. The ArrayList wrapper is needed because List.of returns a
                // list that cannot be changed.
                List<String> entries = new ArrayList<>(List.of(value.split("\\s*,\\s*")));
                mgr.setDimensionFlag(dim, flag.id(), entries);
            }
        }
        // Uses the same confirmation key as a zone flag, with the dimension key in the zone name's
        // place.
        return ok(ctx, Component.translatable("tmpprotect.command.flag.set", flag.id(), value, dim));
    }

    private static int dimFlagReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        String dim = DimensionArgument.getDimension(ctx, "dim").dimension().location().toString();
        String flag = StringArgumentType.getString(ctx, "flag");
        // Removes one flag id from the dimension's stored flags; the id is passed as typed.
        mgr.clearDimensionFlag(dim, flag);
        return ok(ctx, Component.translatable("tmpprotect.command.flag.reset", flag, dim));
    }

    private static int dimFlagClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        String dim = DimensionArgument.getDimension(ctx, "dim").dimension().location().toString();
        // Drops every flag stored for this one dimension.
        mgr.clearDimensionFlags(dim);
        return ok(ctx, Component.translatable("tmpprotect.dimflag.cleared", dim));
    }

    private static int dimFlagClearAll(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        // Takes no dimension and clears the stored flags of all of them.
        mgr.clearAllDimensionFlags();
        return ok(ctx, Component.translatable("tmpprotect.dimflag.cleared_all"));
    }

    private static int dimFlagList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        String dim = DimensionArgument.getDimension(ctx, "dim").dimension().location().toString();
        // An empty map gets a single message and result 1; otherwise one line per flag and the
        // flag count as the result.
        Map<String, Object> flags = mgr.dimensionFlags(dim);
        if (flags.isEmpty()) {
            return ok(ctx, Component.translatable("tmpprotect.dimflag.none_for_dim", dim));
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("tmpprotect.dimflag.flags_for_dim", dim)
                .withStyle(ChatFormatting.GOLD), false);
        flags.forEach((id, val) -> ctx.getSource().sendSuccess(
                () -> Component.literal("  - " + id + " = " + val)
                        .withStyle(ChatFormatting.AQUA), false));
        return flags.size();
    }

    // ---- audit log ---------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buildLog() {
        // The player filter is optional: without it logShow receives null and shows every fetched
        // entry.
        return Commands.literal("log")
                .then(Commands.argument("zone", StringArgumentType.word())
                        .suggests(ZONE_NAMES)
                        .executes(ctx -> logShow(ctx, null))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> logShow(ctx, StringArgumentType.getString(ctx, "player")))));
    }

    private static int logShow(CommandContext<CommandSourceStack> ctx, String playerFilter) {
        String zone = StringArgumentType.getString(ctx, "zone");
        // The zone name is used as typed and not looked up in the manager; AuditLog is asked for
        // 50 recent entries for that name.
        List<AuditLog.Entry> entries = AuditLog.recent(zone, 50);
        if (playerFilter != null) {
            // The filter runs after the 50 entries are fetched, so a filtered view only covers
            // those 50 entries. Name matching ignores case.
            entries = entries.stream().filter(e -> playerFilter.equalsIgnoreCase(e.playerName())).toList();
        }
        if (entries.isEmpty()) {
            return ok(ctx, Component.translatable("tmpprotect.command.log.empty"));
        }
        CommandSourceStack src = ctx.getSource();
        for (AuditLog.Entry e : entries) {
            src.sendSuccess(() -> Component.literal(" • " + e.playerName() + " · " + e.action() + " @ " + e.describePos())
                    .withStyle(ChatFormatting.GRAY), false);
        }
        // Returns the number of lines shown after filtering.
        return entries.size();
    }

    // ---- misc --------------------------------------------------------

    private static int giveWand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Adds one ZONE_EDITOR item stack to the caller's inventory, so a player source is
        // required.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        player.getInventory().add(new ItemStack(ModItems.ZONE_EDITOR.get()));
        return ok(ctx, Component.translatable("tmpprotect.command.wand_given"));
    }

    private static int openGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Sends the zone snapshot to this player only, with no chat message, and returns 1.
        ZoneSync.sendSnapshot(player);
        return 1;
    }

    private static int setDebug(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().getServer());
        boolean on = BoolArgumentType.getBool(ctx, "on");
        // Stores the mode on the manager; the confirmation key is chosen from the same boolean.
        mgr.setDebugMode(on);
        return ok(ctx, Component.translatable(on ? "tmpprotect.gui.debug_mode.enabled"
                : "tmpprotect.gui.debug_mode.disabled"));
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // Only acknowledges the command; nothing is reloaded here.
        return ok(ctx, Component.translatable("tmpprotect.command.reloaded"));
    }

    private static int help(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // The header takes the mod name; the second line lists the top-level subcommands as a
        // fixed string.
        src.sendSuccess(() -> Component.translatable("tmpprotect.help.header", Constants.MOD_NAME)
                .withStyle(ChatFormatting.GOLD), false);
        src.sendSuccess(() -> Component.literal(
                "/tmpprotect wand | gui | zone | flag | member | item | dimflag | log | debug")
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    // ---- helpers -----------------------------------------------------

    private static boolean parseBool(String value) {
        // Words match ignoring case, while "1" must match exactly; anything else, including "2",
        // counts as not true.
        return value.equalsIgnoreCase("true") || value.equals("1")
                || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("allow");
    }

    /**
     * The false counterpart of parseBool. A value in neither list is rejected for BOOL flags
     * before the switch.
     */
    private static boolean isFalse(String value) {
        return value.equalsIgnoreCase("false") || value.equals("0")
                || value.equalsIgnoreCase("off") || value.equalsIgnoreCase("no")
                || value.equalsIgnoreCase("deny");
    }

    /**
     * Compares the absolute X and Z against WORLD_COORD_LIMIT, so a coordinate equal to the limit
     * passes and one block beyond it fails, on either side.
     */
    private static boolean outOfBounds(BlockPos pos) {
        return Math.abs(pos.getX()) > Constants.WORLD_COORD_LIMIT || Math.abs(pos.getZ()) > Constants.WORLD_COORD_LIMIT;
    }

    /**
     * Scans the loaded levels for one whose dimension key string equals the stored name; returns
     * null when none matches.
     */
    private static ServerLevel levelFor(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    private static int ok(CommandContext<CommandSourceStack> ctx, Component msg) {
        // copy() restyles a new component, leaving the caller's one unchanged. false keeps the
        // message from being broadcast to other operators.
        ctx.getSource().sendSuccess(() -> msg.copy().withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> ctx, Component msg) {
        // Failures go to the sender alone in red; returning 0 marks the command as unsuccessful
        // for command blocks and execute store.
        ctx.getSource().sendFailure(msg.copy().withStyle(ChatFormatting.RED));
        return 0;
    }
}
