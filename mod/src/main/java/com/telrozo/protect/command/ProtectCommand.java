/*
 * Builds the Brigadier command tree rooted at the literal "tmpprotect", registers a "tmpp" alias
 * that redirects to it, and implements every leaf as a static handler. Each handler reads its
 * arguments from the CommandContext, fetches the shared state through ZoneManager.get, checks its
 * inputs, changes zones, dimension flags or the blocked-item set, and reports back through ok or
 * fail. Handlers that change an existing Zone in place call markDirty on the manager afterwards,
 * while creating and removing zones goes through addZone and removeZone. ok returns 1 and fail
 * returns 0, so the command's integer result signals success, except that the listing handlers
 * return the number of lines they print. The suggestion-provider fields feed tab completion for
 * zone names, flag ids and item ids.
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
import com.telrozo.protect.Constants;
import com.telrozo.protect.Msg;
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

/**
 * Full {@code /tmpprotect} command tree (permission level 2 / OP).
 *
 * <pre>
 * /tmpprotect wand                       - zone editor item
 * /tmpprotect gui                        - open the GUI client-side
 * /tmpprotect zone create <name>
 * /tmpprotect zone define <name> <dim> <x1> <y1> <z1> <x2> <y2> <z2>
 * /tmpprotect zone remove <name>
 * /tmpprotect zone list
 * /tmpprotect zone info   <name>
 * /tmpprotect zone tp     <name>
 * /tmpprotect zone redefine <name>
 * /tmpprotect zone bounds   <name> <x1> <y1> <z1> <x2> <y2> <z2>
 * /tmpprotect zone enable   <name> <true|false>
 * /tmpprotect zone priority <name> <int>
 * /tmpprotect zone copy     <name> <newname>
 * /tmpprotect zone parent set   <name> <parent>
 * /tmpprotect zone parent clear <name>
 * /tmpprotect flag  set    <zone> <flag> <value>
 * /tmpprotect flag  reset  <zone> <flag>
 * /tmpprotect flag  add    <zone> <flag> <entry>     (STRING_LIST)
 * /tmpprotect flag  remove <zone> <flag> <entry>
 * /tmpprotect member add    <zone> <player>           (player name)
 * /tmpprotect member role   <zone> <player> <role>
 * /tmpprotect member remove <zone> <player>
 * /tmpprotect member list   <zone>
 * /tmpprotect item block    <item-id>
 * /tmpprotect item unblock  <item-id>
 * /tmpprotect item list
 * /tmpprotect dimflag set    <dim> <flag> <value>
 * /tmpprotect dimflag reset  <dim> <flag>
 * /tmpprotect dimflag clear  <dim>
 * /tmpprotect dimflag clearall
 * /tmpprotect dimflag list   <dim>
 * /tmpprotect log <zone> [player]
 * /tmpprotect debug <true|false>
 * /tmpprotect reload
 * /tmpprotect help
 * </pre>
 */
public final class ProtectCommand {

    /**
     * Only static members are used, so the constructor is private and no instance is ever created.
     */
    private ProtectCommand() {}

    // ── suggestion providers ────────────────────────────────────────────────

    private static final SuggestionProvider<CommandSourceStack> ZONE_NAMES = (ctx, builder) -> {
        // The suggestions are rebuilt from the manager's current zones on each completion request,
        // so newly created or removed zones show up at once. This is only a hint to the client;
        // handlers still look the typed name up and fail when it is missing.
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(
                mgr.allZones().stream().map(Zone::name).toList(), builder);
    };

    /**
     * Suggests every id from Flags.ids(). flagSet, flagAdd, flagRemove and dimFlagSet reject
     * unknown ids through Flags.get, but flagReset and dimFlagReset accept any word.
     */
    private static final SuggestionProvider<CommandSourceStack> FLAG_IDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(Flags.ids(), builder);

    /**
     * Suggests ids from the registry's key set. itemBlock does not check the registry, so any
     * well-formed resource location the argument parser accepts can still be blocked.
     */
    private static final SuggestionProvider<CommandSourceStack> ITEM_IDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82926_(
                    BuiltInRegistries.f_257033_.m_6566_(), builder);

    /**
     * Unblock only offers ids that are currently blocked, reading the manager's list at the moment
     * completion is asked for.
     */
    private static final SuggestionProvider<CommandSourceStack> BLOCKED_ITEM_IDS = (ctx, builder) -> {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        return SharedSuggestionProvider.m_82970_(mgr.blockedItems(), builder);
    };

    // ── registration ────────────────────────────────────────────────────────

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root, so every child under it is hidden from sources
        // that fail it. The final executes makes a bare "/tmpprotect" print the same help text as
        // "/tmpprotect help".
        var root = Commands.m_82127_("tmpprotect")
                .requires(src -> src.m_6761_(2))

                .then(buildZone())
                .then(buildFlag())
                .then(buildMember())
                .then(buildItem())
                .then(buildDimFlag())
                .then(buildLog())

                .then(Commands.m_82127_("wand")
                        .executes(ProtectCommand::giveWand))

                .then(Commands.m_82127_("gui")
                        .executes(ProtectCommand::openGui))

                .then(Commands.m_82127_("debug")
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(ProtectCommand::setDebug)))

                .then(Commands.m_82127_("reload")
                        .executes(ProtectCommand::reload))

                .then(Commands.m_82127_("help")
                        .executes(ProtectCommand::help))

                .executes(ProtectCommand::help);

        // dispatcher.register returns the built root node, which the alias needs as its redirect
        // target. The alias repeats the requires predicate because a redirect jumps to the
        // target's children and does not run the target node's own requirement.
        var node = dispatcher.register(root);
        // shorter alias
        dispatcher.register(Commands.m_82127_("tmpp")
                .requires(src -> src.m_6761_(2))
                .redirect(node));
    }

    // ── /zone ───────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildZone() {
        // All zone-name arguments are single words. create and define carry no suggestions because
        // they introduce a new name. Only create, define and copy pass names through
        // ZoneManager.normalizeName; the other handlers look zones up with the name exactly as
        // typed.
        return Commands.m_82127_("zone")
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ProtectCommand::zoneCreate)))

                .then(Commands.m_82127_("define")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                                        .then(Commands.m_82129_("x1", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("y1", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("z1", IntegerArgumentType.integer())
                                                                .then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                                                                        .then(Commands.m_82129_("y2", IntegerArgumentType.integer())
                                                                                .then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                                                                                        .executes(ProtectCommand::zoneDefine))))))))))

                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneRemove)))

                .then(Commands.m_82127_("list")
                        .executes(ProtectCommand::zoneList))

                .then(Commands.m_82127_("info")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneInfo)))

                .then(Commands.m_82127_("tp")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                .suggests(ZONE_NAMES).executes(ProtectCommand::zoneTp)))

                .then(Commands.m_82127_("redefine")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::zoneRedefine)))

                .then(Commands.m_82127_("bounds")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("x1", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("y1", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z1", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                                                                .then(Commands.m_82129_("y2", IntegerArgumentType.integer())
                                                                        .then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                                                                                .executes(ProtectCommand::zoneBounds)))))))))

                .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ProtectCommand::zoneEnable))))

                .then(Commands.m_82127_("priority")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                        .executes(ProtectCommand::zonePriority))))

                .then(Commands.m_82127_("copy")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("newname", StringArgumentType.word())
                                        .executes(ProtectCommand::zoneCopy))))

                .then(Commands.m_82127_("parent")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(ZONE_NAMES)
                                        .then(Commands.m_82129_("parent", StringArgumentType.word())
                                                .suggests(ZONE_NAMES)
                                                .executes(ProtectCommand::zoneParentSet))))
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(ZONE_NAMES)
                                        .executes(ProtectCommand::zoneParentClear))));
    }

    /**
     * Validates in a fixed order (name, uniqueness, selection, coordinate limit, size) and returns
     * before touching the manager, so a failed create leaves no partial zone behind. The first
     * call can throw CommandSyntaxException, which Brigadier reports as a command error.
     */
    private static int zoneCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String raw = StringArgumentType.getString(ctx, "name");
        // The normalized form is what gets stored and echoed on success. The invalid-name error
        // shows the raw input so the user sees exactly what they typed.
        String name = ZoneManager.normalizeName(raw);
        if (!ZoneManager.isValidName(name))
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.invalid_name", raw));

        ZoneManager mgr = ZoneManager.get(player.f_8924_);
        if (mgr.getZone(name) != null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.already_exists", name));

        // Both corners come from PlayerSelection keyed by this player's id. They are set outside
        // this class, and either one may still be null.
        var id = player.m_20148_();
        var p1 = PlayerSelection.getPos1(id);
        var p2 = PlayerSelection.getPos2(id);
        if (p1 == null || p2 == null)
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.selection_incomplete"));
        // Only x and z are checked against WORLD_COORD_LIMIT, using absolute values, so a corner
        // at x = -(limit + 1) fails just like one at +(limit + 1).
        if (outOfBounds(p1) || outOfBounds(p2))
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.coords_out_of_bounds"));

        // The dimension string is taken from the level the player is in when running the command,
        // so the selected corners are treated as belonging to that level.
        Zone zone = new Zone(name, player.m_9236_().m_46472_().m_135782_().toString(),
                p1.m_123341_(), p1.m_123342_(), p1.m_123343_(), p2.m_123341_(), p2.m_123342_(), p2.m_123343_());
        // The size is computed by Zone.surface(), so a Zone object is built first but only
        // registered if it passes. The comparison is strict, so a surface exactly equal to
        // MAX_ZONE_SURFACE is allowed.
        if (zone.surface() > Constants.MAX_ZONE_SURFACE)
            return fail(ctx, Component.m_237115_("tmpprotect.gui.action.zone_too_large"));

        // The creator becomes OWNER before addZone, so the zone is stored with its owner already
        // in place.
        zone.addMember(id, player.m_36316_().getName(), Role.OWNER);
        mgr.addZone(zone);
        return ok(ctx, Component.m_237110_("tmpprotect.command.zone.created", name));
    }

    /**
     * Same checks as zoneCreate, but the dimension and both corners come from arguments. That
     * means no selection is needed and the command also works without a player source.
     */
    private static int zoneDefine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String raw = StringArgumentType.getString(ctx, "name");
        String name = ZoneManager.normalizeName(raw);
        if (!ZoneManager.isValidName(name))
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.invalid_name", raw));

        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        if (mgr.getZone(name) != null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.already_exists", name));

        // The dimension argument lookup can throw CommandSyntaxException for an unknown dimension;
        // this method declares it and Brigadier reports it as an error.
        ServerLevel level = DimensionArgument.m_88808_(ctx, "dimension");
        BlockPos p1 = new BlockPos(IntegerArgumentType.getInteger(ctx, "x1"),
                IntegerArgumentType.getInteger(ctx, "y1"), IntegerArgumentType.getInteger(ctx, "z1"));
        BlockPos p2 = new BlockPos(IntegerArgumentType.getInteger(ctx, "x2"),
                IntegerArgumentType.getInteger(ctx, "y2"), IntegerArgumentType.getInteger(ctx, "z2"));
        if (outOfBounds(p1) || outOfBounds(p2))
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.coords_out_of_bounds"));

        Zone zone = new Zone(name, level.m_46472_().m_135782_().toString(),
                p1.m_123341_(), p1.m_123342_(), p1.m_123343_(), p2.m_123341_(), p2.m_123342_(), p2.m_123343_());
        if (zone.surface() > Constants.MAX_ZONE_SURFACE)
            return fail(ctx, Component.m_237115_("tmpprotect.gui.action.zone_too_large"));

        // This lookup yields null when no player is behind the source; in that case the zone is
        // created with no members at all.
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player != null) zone.addMember(player.m_20148_(), player.m_36316_().getName(), Role.OWNER);
        mgr.addZone(zone);
        return ok(ctx, Component.m_237110_("tmpprotect.command.zone.created", name));
    }

    /**
     * Only clears the zone's audit log after removeZone reports that a zone was actually removed,
     * so a mistyped name leaves every log untouched.
     */
    private static int zoneRemove(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String name = StringArgumentType.getString(ctx, "name");
        if (!mgr.removeZone(name))
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found", name));
        AuditLog.clear(name);
        return ok(ctx, Component.m_237110_("tmpprotect.command.zone.removed", name));
    }

    /**
     * A player sees only zones in the dimension they are standing in; a source with no player sees
     * every zone. The return value is the number of zones listed.
     */
    private static int zoneList(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        // allZones() is copied into a new ArrayList so that both branches produce a List<Zone>
        // that is read afterwards.
        List<Zone> zones = player != null
                ? mgr.zonesInDimension(player.m_9236_().m_46472_().m_135782_().toString())
                : new ArrayList<>(mgr.allZones());
        // An empty result returns 1 through ok, not 0, so "no zones" counts as a successful
        // command.
        if (zones.isEmpty())
            return ok(ctx, Component.m_237115_("tmpprotect.command.zone.none_in_dim"));

        ctx.getSource().m_288197_(() -> Msg.info(
                Component.m_237110_("tmpprotect.gui.zonelist.zone_count.other", zones.size())), false);
        // Each message is built lazily by its supplier. The loop variable z is a fresh variable
        // per iteration, so each lambda captures its own zone. Disabled zones get " (off)"
        // appended to their bounds.
        for (Zone z : zones) {
            ctx.getSource().m_288197_(() -> Msg.bullet(z.name(),
                    "[" + z.minX() + "," + z.minY() + "," + z.minZ() + " → "
                            + z.maxX() + "," + z.maxY() + "," + z.maxZ() + "]"
                            + (z.isEnabled() ? "" : " (off)")), false);
        }
        return zones.size();
    }

    /**
     * Prints a header with the zone name, two summary lines (dimension, enabled, parent, priority;
     * then surface, volume, members, flag count), and then one "id = value" bullet per raw flag. A
     * null parent is shown as "-".
     */
    private static int zoneInfo(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        var src = ctx.getSource();
        src.m_288197_(() -> Msg.info(Component.m_237113_(zone.name()).m_6270_(Msg.KEY_STYLE)), false);
        src.m_288197_(() -> Msg.body(Component.m_237113_("dim: " + zone.dimension()
                + " | enabled: " + zone.isEnabled()
                + " | parent: " + (zone.parent() == null ? "-" : zone.parent())
                + " | priority: " + zone.priority())), false);
        src.m_288197_(() -> Msg.body(Component.m_237113_("surface: " + zone.surface()
                + " | volume: " + zone.volume()
                + " | members: " + zone.memberCount()
                + " | flags: " + zone.flagCount())), false);
        // The guard skips iterating rawFlags when flagCount is zero; each stored value is rendered
        // through string concatenation.
        if (zone.flagCount() > 0) {
            zone.rawFlags().forEach((id, val) ->
                    src.m_288197_(() -> Msg.bullet(id, "= " + val), false));
        }
        return 1;
    }

    /**
     * Moves the calling player to a spot above the zone's centre in the zone's own dimension,
     * which may differ from the player's current one.
     */
    private static int zoneTp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        ZoneManager mgr = ZoneManager.get(player.f_8924_);
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        // levelFor returns null when no loaded level has the zone's dimension key; that case
        // reuses the not_found message with the dimension string.
        ServerLevel target = levelFor(player.f_8924_, zone.dimension());
        if (target == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found", zone.dimension()));
        // The centre is the integer sum halved as a double plus 0.5. For minX 10 and maxX 20 that
        // is 30 / 2.0 + 0.5 = 15.5; for minX 10 and maxX 11 it is 21 / 2.0 + 0.5 = 11.0.
        double cx = (zone.minX() + zone.maxX()) / 2.0 + 0.5;
        double cz = (zone.minZ() + zone.maxZ()) / 2.0 + 0.5;
        // The target is one block above the zone's top face (maxY + 1), not a searched safe spot.
        double cy = zone.maxY() + 1.0;
        // MovementProtectionHandler is told that this player's move is an admin teleport only for
        // the duration of the call. The finally block ends that state even if the call throws, so
        // it cannot linger for the player.
        MovementProtectionHandler.beginAdminTeleport(player.m_20148_());
        try {
            player.m_8999_(target, cx, cy, cz, player.m_146908_(), player.m_146909_());
        } finally {
            MovementProtectionHandler.endAdminTeleport(player.m_20148_());
        }
        // If the player is not in the target level after the call, the move did not complete, and
        // the command reports failure instead of success.
        if (player.m_9236_() != target) {
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found", zone.dimension()));
        }
        return ok(ctx, Component.m_237110_("tmpprotect.gui.action.teleported", zone.name()));
    }

    /**
     * Replaces only the bounds of an existing zone from the caller's current selection. Name,
     * members, flags, parent and priority stay as they are.
     */
    private static int zoneRedefine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        ZoneManager mgr = ZoneManager.get(player.f_8924_);
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        var p1 = PlayerSelection.getPos1(player.m_20148_());
        var p2 = PlayerSelection.getPos2(player.m_20148_());
        if (p1 == null || p2 == null)
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.selection_incomplete"));
        // The selection is taken in the player's dimension, as at creation.
        if (!zone.dimension().equals(player.m_9236_().m_46472_().m_135782_().toString()))
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.wrong_dimension",
                    zone.name(), zone.dimension()));
        if (outOfBounds(p1) || outOfBounds(p2))
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.coords_out_of_bounds"));
        // A throwaway Zone with the new corners is built only to reuse surface() for the size
        // limit; the real zone is changed only after this check passes.
        if (new Zone(zone.name(), zone.dimension(), p1.m_123341_(), p1.m_123342_(), p1.m_123343_(),
                p2.m_123341_(), p2.m_123342_(), p2.m_123343_()).surface() > Constants.MAX_ZONE_SURFACE)
            return fail(ctx, Component.m_237115_("tmpprotect.gui.action.zone_too_large"));
        // setBounds mutates the stored zone directly, so markDirty is needed for the change to be
        // picked up as modified state.
        zone.setBounds(p1.m_123341_(), p1.m_123342_(), p1.m_123343_(), p2.m_123341_(), p2.m_123342_(), p2.m_123343_());
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.gui.action.bounds_updated", zone.name()));
    }

    /**
     * Sets the bounds from six integer arguments in the zone's own dimension. It needs no player
     * or selection, so it works from any source.
     */
    private static int zoneBounds(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        int x1 = IntegerArgumentType.getInteger(ctx, "x1"), y1 = IntegerArgumentType.getInteger(ctx, "y1"),
                z1 = IntegerArgumentType.getInteger(ctx, "z1"), x2 = IntegerArgumentType.getInteger(ctx, "x2"),
                y2 = IntegerArgumentType.getInteger(ctx, "y2"), z2 = IntegerArgumentType.getInteger(ctx, "z2");
        if (outOfBounds(new BlockPos(x1, y1, z1)) || outOfBounds(new BlockPos(x2, y2, z2)))
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.coords_out_of_bounds"));
        // As in zoneRedefine, a temporary Zone measures the new surface before the real one is
        // touched.
        if (new Zone(zone.name(), zone.dimension(), x1, y1, z1, x2, y2, z2).surface() > Constants.MAX_ZONE_SURFACE)
            return fail(ctx, Component.m_237115_("tmpprotect.gui.action.zone_too_large"));
        zone.setBounds(x1, y1, z1, x2, y2, z2);
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.gui.action.bounds_updated", zone.name()));
    }

    /**
     * The reply reads isEnabled() back after the set, showing a check mark for enabled and a cross
     * for disabled, followed by the zone name.
     */
    private static int zoneEnable(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        zone.setEnabled(BoolArgumentType.getBool(ctx, "on"));
        mgr.markDirty();
        return ok(ctx, Component.m_237113_((zone.isEnabled() ? "✔ " : "✖ ") + zone.name()));
    }

    /**
     * Any int is accepted. The reply reads priority() back from the zone instead of echoing the
     * argument.
     */
    private static int zonePriority(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        zone.setPriority(IntegerArgumentType.getInteger(ctx, "value"));
        mgr.markDirty();
        return ok(ctx, Component.m_237113_("priority " + zone.name() + " = " + zone.priority()));
    }

    /**
     * Round-trips the source zone through toNbt and fromNbt to get a separate Zone carrying the
     * same stored data (bounds, members, flags and so on), then renames it. An invalid new name
     * and a name already in use are both reported with the already_exists message.
     */
    private static int zoneCopy(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone src = mgr.getZone(StringArgumentType.getString(ctx, "name"));
        if (src == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "name")));
        String newName = ZoneManager.normalizeName(StringArgumentType.getString(ctx, "newname"));
        if (!ZoneManager.isValidName(newName) || mgr.getZone(newName) != null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.already_exists", newName));
        Zone copy = Zone.fromNbt(src.toNbt());
        copy.setName(newName);
        mgr.addZone(copy);
        return ok(ctx, Component.m_237110_("tmpprotect.command.zone.copied", src.name(), newName));
    }

    /**
     * Checks run in order: the zone exists, it is not its own parent, the parent exists, and
     * wouldCreateCycle does not object. The cheap string and lookup checks come before the cycle
     * check. The self check compares the raw typed strings.
     */
    private static int zoneParentSet(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String name = StringArgumentType.getString(ctx, "name");
        String parent = StringArgumentType.getString(ctx, "parent");
        Zone zone = mgr.getZone(name);
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found", name));
        if (name.equals(parent))
            return fail(ctx, Component.m_237115_("tmpprotect.command.zone.parent_self"));
        if (mgr.getZone(parent) == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.parent_not_found", parent));
        if (mgr.wouldCreateCycle(name, parent))
            return fail(ctx, Component.m_237110_("tmpprotect.gui.action.parent_cycle", parent));
        zone.setParent(parent);
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.zone.parent_set", name, parent));
    }

    /**
     * Setting the parent to null detaches the zone; zoneInfo then shows "-" as its parent.
     */
    private static int zoneParentClear(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String name = StringArgumentType.getString(ctx, "name");
        Zone zone = mgr.getZone(name);
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found", name));
        zone.setParent(null);
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.zone.parent_cleared", name));
    }

    // ── /flag ───────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildFlag() {
        // value and entry use greedyString, so they take the rest of the input, spaces included,
        // and must stay the last argument of their branch. Zone and flag are single words.
        return Commands.m_82127_("flag")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::flagSet)))))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .executes(ProtectCommand::flagReset))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.m_82129_("entry", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::flagAdd)))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.m_82129_("entry", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::flagRemove)))));
    }

    /**
     * Only BOOL and INT flags can be set here; STRING_LIST flags are refused and must be changed
     * with flag add and flag remove. Every failure returns before markDirty, so the zone is marked
     * dirty only when a value was stored.
     */
    private static int flagSet(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.flag.unknown",
                    StringArgumentType.getString(ctx, "flag")));

        // The value is trimmed first. A BOOL value must match parseBool or isFalse: "yes" stores
        // true, "deny" stores false, and "maybe" matches neither and is rejected.
        String value = StringArgumentType.getString(ctx, "value").trim();
        if (flag.type() == FlagType.BOOL && !parseBool(value) && !isFalse(value))
            return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_boolean", flag.id()));
        switch (flag.type()) {
            case BOOL -> zone.setBool(flag, parseBool(value));
            case INT -> {
                // INT values go through Integer.parseInt, so "12" works and "12.5", "abc" or
                // out-of-int-range text fail with not_integer. Unlike dimFlagSet, no clamp is
                // applied at this point.
                try { zone.setInt(flag, Integer.parseInt(value)); }
                catch (NumberFormatException e) {
                    return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_integer", flag.id()));
                }
            }
            case STRING_LIST -> {
                return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_boolean", flag.id()));
            }
        }
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.flag.set", flag.id(), value, zone.name()));
    }

    /**
     * The flag word is passed straight to clearFlag without going through Flags.get, so any word
     * is accepted and reported as reset, whether or not it names a flag.
     */
    private static int flagReset(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        String flag = StringArgumentType.getString(ctx, "flag");
        zone.clearFlag(flag);
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.flag.reset", flag, zone.name()));
    }

    /**
     * Accepts only STRING_LIST flags; an unknown id and a non-list flag both give not_list.
     * getOrCreateList supplies the list when the zone has none yet.
     */
    private static int flagAdd(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null || flag.type() != FlagType.STRING_LIST)
            return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_list",
                    StringArgumentType.getString(ctx, "flag")));
        String entry = StringArgumentType.getString(ctx, "entry").trim();
        List<String> list = zone.getOrCreateList(flag);
        // The duplicate check uses contains, which is case-sensitive: with "stone" present, adding
        // "Stone" keeps both. flagRemove matches ignoring case, so removing "STONE" would then
        // drop both.
        if (!list.contains(entry)) list.add(entry);
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.flag.list_add", entry, flag.id(), zone.name()));
    }

    /**
     * Same flag checks as flagAdd. Removal compares entries with equalsIgnoreCase against the
     * trimmed input.
     */
    private static int flagRemove(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null || flag.type() != FlagType.STRING_LIST)
            return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_list",
                    StringArgumentType.getString(ctx, "flag")));
        String entry = StringArgumentType.getString(ctx, "entry").trim();
        // getList may return null when the zone never had this list. Nothing is removed then, but
        // the command still marks the zone dirty and reports success, as it also does when no
        // entry matched.
        List<String> list = zone.getList(flag.id());
        if (list != null) list.removeIf(s -> s.equalsIgnoreCase(entry));
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.flag.list_remove", entry, flag.id(), zone.name()));
    }

    // ── /member ─────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildMember() {
        // Player names are single words with no suggestions; handlers resolve them to a
        // GameProfile by name. add always uses Role.MEMBER, while role takes the role as a third
        // word.
        return Commands.m_82127_("member")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(ctx -> memberAdd(ctx, Role.MEMBER)))))
                .then(Commands.m_82127_("role")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                        .executes(ProtectCommand::memberRole)))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(ProtectCommand::memberRemove))))
                .then(Commands.m_82127_("list")
                        .then(Commands.m_82129_("zone", StringArgumentType.word())
                                .suggests(ZONE_NAMES)
                                .executes(ProtectCommand::memberList)));
    }

    /**
     * Shared by "member add" with MEMBER and by memberRole with a parsed role, so what happens to
     * an existing member's role is whatever addMember does for an id it already holds. The stored
     * id and name come from the resolved profile, not from the typed text, so the stored name has
     * the profile's spelling.
     */
    private static int memberAdd(CommandContext<CommandSourceStack> ctx, Role role) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        String playerName = StringArgumentType.getString(ctx, "player");
        Optional<GameProfile> profile = ctx.getSource().m_81377_().m_129927_().m_10996_(playerName);
        if (profile.isEmpty())
            return fail(ctx, Component.m_237110_("tmpprotect.gui.action.player_not_found", playerName));
        zone.addMember(profile.get().getId(), profile.get().getName(), role);
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.whitelist.added",
                profile.get().getName(), zone.name()));
    }

    /**
     * Role.byName returning null means the word matched no role; the error echoes the raw word.
     * Zone and player checks happen afterwards inside memberAdd.
     */
    private static int memberRole(CommandContext<CommandSourceStack> ctx) {
        Role role = Role.byName(StringArgumentType.getString(ctx, "role"));
        if (role == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.whitelist.invalid_role",
                    StringArgumentType.getString(ctx, "role")));
        return memberAdd(ctx, role);
    }

    /**
     * The name must still resolve to a profile before anything is removed. The result of
     * removeMember is not checked, so removing a player who was never a member also reports
     * success.
     */
    private static int memberRemove(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        String playerName = StringArgumentType.getString(ctx, "player");
        Optional<GameProfile> profile = ctx.getSource().m_81377_().m_129927_().m_10996_(playerName);
        if (profile.isEmpty())
            return fail(ctx, Component.m_237110_("tmpprotect.gui.action.player_not_found", playerName));
        zone.removeMember(profile.get().getId());
        mgr.markDirty();
        return ok(ctx, Component.m_237110_("tmpprotect.command.whitelist.removed",
                profile.get().getName(), zone.name()));
    }

    /**
     * Prints one bullet per member with its role name. When memberNames has no entry for an id,
     * the id's string form is shown instead. A zone with no members prints nothing and returns 0.
     */
    private static int memberList(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        Zone zone = mgr.getZone(StringArgumentType.getString(ctx, "zone"));
        if (zone == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.zone.not_found",
                    StringArgumentType.getString(ctx, "zone")));
        var src = ctx.getSource();
        zone.members().forEach((id, role) -> {
            String n = zone.memberNames().getOrDefault(id, id.toString());
            src.m_288197_(() -> Msg.bullet(n, "(" + role.name() + ")"), false);
        });
        return zone.memberCount();
    }

    // ── /item ───────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildItem() {
        // Item ids are parsed as resource locations. block suggests every registry id, and unblock
        // suggests only ids that are currently blocked.
        return Commands.m_82127_("item")
                .then(Commands.m_82127_("block")
                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                .suggests(ITEM_IDS)
                                .executes(ProtectCommand::itemBlock)))
                .then(Commands.m_82127_("unblock")
                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                .suggests(BLOCKED_ITEM_IDS)
                                .executes(ProtectCommand::itemUnblock)))
                .then(Commands.m_82127_("list")
                        .executes(ProtectCommand::itemList));
    }

    /**
     * The id is stored in its "namespace:path" string form. addBlockedItem returning false is
     * reported as already blocked, so blocking the same id twice fails the second time.
     */
    private static int itemBlock(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String id = ResourceLocationArgument.m_107011_(ctx, "item").toString();
        if (!mgr.addBlockedItem(id))
            return fail(ctx, Component.m_237110_("tmpprotect.command.item.already_blocked", id));
        return ok(ctx, Component.m_237110_("tmpprotect.command.item.blocked", id));
    }

    /**
     * removeBlockedItem returning false means the id was not in the set, and that is reported with
     * not_found.
     */
    private static int itemUnblock(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String id = ResourceLocationArgument.m_107011_(ctx, "item").toString();
        if (!mgr.removeBlockedItem(id))
            return fail(ctx, Component.m_237110_("tmpprotect.command.item.not_found", id));
        return ok(ctx, Component.m_237110_("tmpprotect.command.item.unblocked", id));
    }

    /**
     * An empty set returns 1 through ok. Otherwise the method prints a header with the count, then
     * one bullet per id with no detail text, and returns that count.
     */
    private static int itemList(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        if (mgr.blockedItems().isEmpty())
            return ok(ctx, Component.m_237115_("tmpprotect.command.item.none_blocked"));
        ctx.getSource().m_288197_(() -> Msg.info(
                Component.m_237110_("tmpprotect.command.item.list_header", mgr.blockedItems().size())), false);
        mgr.blockedItems().forEach(id ->
                ctx.getSource().m_288197_(() -> Msg.bullet(id, null), false));
        return mgr.blockedItems().size();
    }

    // ── /dimflag ────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildDimFlag() {
        // Dimension flags are stored in ZoneManager under the dimension's key string, apart from
        // any zone's flags. clearall takes no argument and acts on every dimension.
        return Commands.m_82127_("dimflag")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("dim", DimensionArgument.m_88805_())
                                .then(Commands.m_82129_("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                .executes(ProtectCommand::dimFlagSet)))))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("dim", DimensionArgument.m_88805_())
                                .then(Commands.m_82129_("flag", StringArgumentType.word())
                                        .suggests(FLAG_IDS)
                                        .executes(ProtectCommand::dimFlagReset))))
                .then(Commands.m_82127_("clear")
                        .then(Commands.m_82129_("dim", DimensionArgument.m_88805_())
                                .executes(ProtectCommand::dimFlagClear)))
                .then(Commands.m_82127_("clearall").executes(ProtectCommand::dimFlagClearAll))
                .then(Commands.m_82127_("list")
                        .then(Commands.m_82129_("dim", DimensionArgument.m_88805_())
                                .executes(ProtectCommand::dimFlagList)));
    }

    /**
     * Mirrors flagSet with two differences: INT values go through flag.clamp before storing, and
     * STRING_LIST values are accepted as a comma-separated list. The value is written through
     * setDimensionFlag; this method makes no markDirty call of its own.
     */
    private static int dimFlagSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String dim = DimensionArgument.m_88808_(ctx, "dim").m_46472_().m_135782_().toString();
        Flag flag = Flags.get(StringArgumentType.getString(ctx, "flag"));
        if (flag == null)
            return fail(ctx, Component.m_237110_("tmpprotect.command.flag.unknown",
                    StringArgumentType.getString(ctx, "flag")));
        String value = StringArgumentType.getString(ctx, "value").trim();
        if (flag.type() == FlagType.BOOL && !parseBool(value) && !isFalse(value))
            return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_boolean", flag.id()));
        switch (flag.type()) {
            case BOOL -> mgr.setDimensionFlag(dim, flag.id(), parseBool(value));
            case INT -> {
                try { mgr.setDimensionFlag(dim, flag.id(), flag.clamp(Integer.parseInt(value))); }
                catch (NumberFormatException e) {
                    return fail(ctx, Component.m_237110_("tmpprotect.command.flag.not_integer", flag.id()));
                }
            }
            case STRING_LIST -> {
                // The regex splits on commas and swallows the whitespace around them. "stone ,
                // dirt,sand" becomes [stone, dirt, sand]. String.split drops trailing empty
                // strings, so "a,b," gives [a, b], but a leading comma in ",a" leaves an empty
                // first entry. List.of is immutable, so the result is copied into an ArrayList.
                List<String> entries = new ArrayList<>(
                        List.of(value.split("\\s*,\\s*")));
                mgr.setDimensionFlag(dim, flag.id(), entries);
            }
        }
        return ok(ctx, Component.m_237110_("tmpprotect.command.flag.set", flag.id(), value, dim));
    }

    /**
     * Like flagReset, the flag word is not checked against Flags before clearDimensionFlag is
     * called.
     */
    private static int dimFlagReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String dim = DimensionArgument.m_88808_(ctx, "dim").m_46472_().m_135782_().toString();
        String flag = StringArgumentType.getString(ctx, "flag");
        mgr.clearDimensionFlag(dim, flag);
        return ok(ctx, Component.m_237110_("tmpprotect.command.flag.reset", flag, dim));
    }

    /**
     * Removes every flag stored for one dimension; zone flags are left alone.
     */
    private static int dimFlagClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String dim = DimensionArgument.m_88808_(ctx, "dim").m_46472_().m_135782_().toString();
        mgr.clearDimensionFlags(dim);
        return ok(ctx, Component.m_237110_("tmpprotect.dimflag.cleared", dim));
    }

    /**
     * Clears the flags of all dimensions in one step, with no confirmation.
     */
    private static int dimFlagClearAll(CommandContext<CommandSourceStack> ctx) {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        mgr.clearAllDimensionFlags();
        return ok(ctx, Component.m_237115_("tmpprotect.dimflag.cleared_all"));
    }

    /**
     * Prints a header and one "id = value" bullet per stored flag for the dimension, values
     * rendered with toString, and returns the number of flags. An empty map returns 1 through ok.
     */
    private static int dimFlagList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        String dim = DimensionArgument.m_88808_(ctx, "dim").m_46472_().m_135782_().toString();
        Map<String, Object> flags = mgr.dimensionFlags(dim);
        if (flags.isEmpty())
            return ok(ctx, Component.m_237110_("tmpprotect.dimflag.none_for_dim", dim));
        ctx.getSource().m_288197_(() -> Msg.info(
                Component.m_237110_("tmpprotect.dimflag.flags_for_dim", dim)), false);
        flags.forEach((id, val) -> ctx.getSource().m_288197_(() -> Msg.bullet(id, "= " + val), false));
        return flags.size();
    }

    // ── /log ────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> buildLog() {
        // The zone word is always required. Without a player word, logShow gets a null filter and
        // shows all players; with one, it filters by that name.
        return Commands.m_82127_("log")
                .then(Commands.m_82129_("zone", StringArgumentType.word())
                        .suggests(ZONE_NAMES)
                        .executes(ctx -> logShow(ctx, null))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(ctx -> logShow(ctx,
                                        StringArgumentType.getString(ctx, "player")))));
    }

    /**
     * The zone name is not checked against the manager, so an unknown zone simply yields the empty
     * message.
     */
    private static int logShow(CommandContext<CommandSourceStack> ctx, String playerFilter) {
        String zone = StringArgumentType.getString(ctx, "zone");
        // The 50-entry limit is applied before the player filter, so a player's entries that fall
        // outside those 50 are not shown even when filtering by that player.
        List<AuditLog.Entry> entries = AuditLog.recent(zone, 50);
        if (playerFilter != null)
            entries = entries.stream().filter(e -> playerFilter.equalsIgnoreCase(e.playerName())).toList();
        if (entries.isEmpty())
            return ok(ctx, Component.m_237115_("tmpprotect.command.log.empty"));
        var src = ctx.getSource();
        for (AuditLog.Entry e : entries) {
            src.m_288197_(() -> Msg.bullet(e.playerName(),
                    e.action() + " @ " + e.describePos()), false);
        }
        // Returns the number of entries printed; the empty case returns 1 through ok.
        return entries.size();
    }

    // ── misc ────────────────────────────────────────────────────────────────

    private static int giveWand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Puts one new zone-editor stack into the player's inventory; the result of that call is
        // not checked.
        ServerPlayer player = ctx.getSource().m_81375_();
        player.m_150109_().m_36054_(new ItemStack(ModItems.ZONE_EDITOR.get()));
        return ok(ctx, Component.m_237115_("tmpprotect.command.wand_given"));
    }

    private static int openGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Sends the current zone snapshot to this player through ZoneSync. No chat feedback is
        // produced here, and the command always returns 1.
        ServerPlayer player = ctx.getSource().m_81375_();
        ZoneSync.sendSnapshot(player);
        return 1;
    }

    private static int setDebug(CommandContext<CommandSourceStack> ctx) {
        // The debug setting is held by ZoneManager; the reply picks the enabled or disabled
        // message from the argument.
        ZoneManager mgr = ZoneManager.get(ctx.getSource().m_81377_());
        boolean on = BoolArgumentType.getBool(ctx, "on");
        mgr.setDebugMode(on);
        return ok(ctx, Component.m_237115_(
                on ? "tmpprotect.gui.debug_mode.enabled" : "tmpprotect.gui.debug_mode.disabled"));
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // nothing is reloaded here; the command only confirms
        return ok(ctx, Component.m_237115_("tmpprotect.command.reloaded"));
    }

    /**
     * Prints a header with Constants.MOD_NAME, then one line per listed subcommand. reload and
     * help are not in the array.
     */
    private static int help(CommandContext<CommandSourceStack> ctx) {
        var src = ctx.getSource();
        src.m_288197_(() -> Msg.info(
                Component.m_237110_("tmpprotect.help.header", Constants.MOD_NAME)), false);
        for (String sub : new String[]{
                "wand", "gui", "zone", "flag", "member", "item", "dimflag", "log", "debug"}) {
            // wand and gui take no further arguments, so only they get command text without a
            // trailing space; every other entry ends with a space before further arguments.
            String cmd = "/tmpprotect " + sub
                    + (sub.equals("wand") || sub.equals("gui") ? "" : " ");
            src.m_288197_(() -> Component.m_237113_(" • ")
                    .m_6270_(Msg.BODY_STYLE).m_7220_(Msg.command(cmd)), false);
        }
        return 1;
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private static boolean parseBool(String value) {
        // Words accepted as true: "true", "on", "yes", "allow" (any case) and exactly "1".
        // Everything else returns false, including "maybe", which is why callers also test isFalse
        // to tell a real false from bad input.
        return value.equalsIgnoreCase("true") || value.equals("1")
                || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("allow");
    }

    /**
     * Words accepted as false: "false", "off", "no", "deny" (any case) and exactly "0". Used only
     * to reject BOOL values that neither helper recognises.
     */
    private static boolean isFalse(String value) {
        return value.equalsIgnoreCase("false") || value.equals("0")
                || value.equalsIgnoreCase("off") || value.equalsIgnoreCase("no")
                || value.equalsIgnoreCase("deny");
    }

    /**
     * Uses Math.abs on x and z against WORLD_COORD_LIMIT; y is never checked.
     */
    private static boolean outOfBounds(BlockPos pos) {
        return Math.abs(pos.m_123341_()) > Constants.WORLD_COORD_LIMIT || Math.abs(pos.m_123343_()) > Constants.WORLD_COORD_LIMIT;
    }

    private static ServerLevel levelFor(
            MinecraftServer server, String dimension) {
        // A linear scan that compares each level's key string with the stored dimension string and
        // returns null when none matches.
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().toString().equals(dimension)) return level;
        }
        return null;
    }

    /**
     * The feedback message is built lazily by a supplier and wrapped with Msg.info. Returning 1
     * marks the command as successful.
     */
    private static int ok(CommandContext<CommandSourceStack> ctx, Component msg) {
        ctx.getSource().m_288197_(() -> Msg.info(msg), false);
        return 1;
    }

    /**
     * The message is sent as an error and 0 is returned, so a failed check gives the command a
     * result of zero.
     */
    private static int fail(CommandContext<CommandSourceStack> ctx, Component msg) {
        ctx.getSource().m_81352_(Msg.info(msg));
        return 0;
    }
}
