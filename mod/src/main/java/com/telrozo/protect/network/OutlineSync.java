package com.telrozo.protect.network;

import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.item.ZoneViewerItem;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Drives the {@link ZoneOutlinesS2C} side channel.
 *
 * <ul>
 *   <li>Every {@link #SCAN_INTERVAL} ticks, each op player who holds a zone tool
 *       gets the nearby zones and selection corners, sent only when the
 *       fingerprint changed.</li>
 *   <li>Every {@link #SELECTION_INTERVAL} ticks in between, tracked players'
 *       corners are re-read and the last zone list is resent if they moved.</li>
 *   <li>Putting the tool away clears the client with one empty packet; logout
 *       and server stop forget what was sent.</li>
 * </ul>
 *
 * Only zones within {@link #RANGE} blocks of the player enter the packet, and at
 * most {@link ZoneOutlinesS2C#MAX_ZONES} of them, nearest first.
 */
public final class OutlineSync {

    /** Full zone scan cadence, in ticks. */
    private static final int SCAN_INTERVAL = 10;

    /** Selection-corner check cadence, in ticks. */
    private static final int SELECTION_INTERVAL = 2;

    /** Horizontal distance (blocks) within which a zone is worth outlining. */
    private static final int RANGE = 160;

    /** Per-player last-sent packet and the positions folded into it at send time. */
    private static final Map<UUID, Sent> SENT = new ConcurrentHashMap<>();

    private record Sent(long fingerprint, String dimension, List<ZoneOutlinesS2C.Entry> zones,
                        @Nullable BlockPos pos1, @Nullable BlockPos pos2) {}

    private OutlineSync() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            // Only the END phase runs, so the work happens once per server tick.
            if (event.phase == TickEvent.Phase.END) {
                tick(event.getServer());
            }
        });

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Forget what was sent to a player who left.
            SENT.remove(event.getEntity().m_20148_());
        });

        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent ignored) -> SENT.clear());
    }

    private static void tick(MinecraftServer server) {
        int tick = server.m_129921_();

        if (tick % SCAN_INTERVAL == 0) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                scan(server, player);
            }
            // Return here because every multiple of SCAN_INTERVAL is also a multiple of
            // SELECTION_INTERVAL, so without it a scan tick would also run the selection refresh.
            return;
        }

        // Between full scans, only re-check the selection corners of tracked players.
        if (tick % SELECTION_INTERVAL == 0 && !SENT.isEmpty()) {
            // ConcurrentHashMap iteration tolerates refreshSelection putting into SENT during this
            // loop.
            for (Map.Entry<UUID, Sent> e : SENT.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
                // An entry whose player is not on the player list is skipped and stays until
                // logout or server stop.
                if (player != null) {
                    refreshSelection(player, e.getValue());
                }
            }
        }
    }

    private static void scan(MinecraftServer server, ServerPlayer player) {
        UUID id = player.m_20148_();
        boolean receiving = canReceive(player);

        if (!receiving
                || !player.m_20310_(2)
                || !holdsTool(player)) {
            // Tool put away, permission lost, or mod absent: clear the client's
            // outlines if any were sent and the client can still receive.
            if (SENT.remove(id) != null && receiving) {
                send(player, ZoneOutlinesS2C.EMPTY);
            }
            return;
        }

        String dimension = player.m_9236_().m_46472_().m_135782_().toString();

        List<ZoneOutlinesS2C.Entry> zones = nearbyZones(ZoneManager.get(server), dimension, player);

        ZoneOutlinesS2C packet = new ZoneOutlinesS2C(
                dimension,
                zones,
                PlayerSelection.getPos1(id),
                PlayerSelection.getPos2(id));

        long fingerprint = packet.fingerprint();
        Sent last = SENT.get(id);
        // The first scan after tracking starts always sends, even with no zones and no corners.
        if (last == null || last.fingerprint() != fingerprint) {
            send(player, packet);
            // The sent zones and corners are kept so refreshSelection can rebuild the packet
            // without rescanning.
            SENT.put(id, new Sent(fingerprint, dimension, packet.zones(), packet.pos1(), packet.pos2()));
        }
    }

    /**
     * Between-scan check on the selection corners: resends the last zone list
     * with the current corners when they moved.
     */
    private static void refreshSelection(ServerPlayer player, Sent last) {
        UUID id = player.m_20148_();
        BlockPos pos1 = PlayerSelection.getPos1(id);
        BlockPos pos2 = PlayerSelection.getPos2(id);
        // Unset corners are null, and Objects.equals treats two nulls as equal.
        if (Objects.equals(pos1, last.pos1()) && Objects.equals(pos2, last.pos2())) {
            return;
        }

        // SENT stays unchanged here, so the moved corners are tried again on the next check.
        if (!canReceive(player)) {
            return;
        }

        // Fresh record so the fingerprint folds in the new corners and the next
        // full scan won't resend the same selection a second time.
        ZoneOutlinesS2C packet = new ZoneOutlinesS2C(last.dimension(), last.zones(), pos1, pos2);
        send(player, packet);
        // The dimension and zone list stay as of the last full scan until the next scan replaces
        // them.
        SENT.put(id, new Sent(packet.fingerprint(), last.dimension(), last.zones(), pos1, pos2));
    }

    private static List<ZoneOutlinesS2C.Entry> nearbyZones(ZoneManager manager, String dimension,
                                                            ServerPlayer player) {
        double px = player.m_20185_();
        double pz = player.m_20189_();
        double rangeSq = (double) RANGE * RANGE;

        List<Candidate> candidates = new ArrayList<>();
        for (Zone zone : manager.allZones()) {
            if (!zone.dimension().equals(dimension)) {
                continue;
            }

            // Horizontal distance from the player to the zone's box.
            double dx = Math.max(0, Math.max(zone.minX() - px, px - (zone.maxX() + 1)));
            double dz = Math.max(0, Math.max(zone.minZ() - pz, pz - (zone.maxZ() + 1)));
            // For example, minX 10 and maxX 19 with px 25 gives dx = max(0, max(-15, 25 - 20)) =
            // 5; a player inside the box gets 0 on both axes.
            double distSq = dx * dx + dz * dz;
            // Squared distances are compared to skip the square root; RANGE 160 gives rangeSq
            // 25600.
            if (distSq <= rangeSq) {
                candidates.add(new Candidate(zone, distSq));
            }
        }

        // Too many zones in range: keep the nearest ones up to the wire cap.
        if (candidates.size() > ZoneOutlinesS2C.MAX_ZONES) {
            // Sorting by distance only picks which zones survive the cap; the list is re-sorted by
            // name before it is returned.
            candidates.sort(Comparator.comparingDouble(Candidate::distSq));
            // subList is a view of the sorted list, so it is read here and never changed
            // afterwards.
            candidates = candidates.subList(0, ZoneOutlinesS2C.MAX_ZONES);
        }

        List<ZoneOutlinesS2C.Entry> out = new ArrayList<>(candidates.size());
        for (Candidate c : candidates) {
            Zone z = c.zone();
            out.add(new ZoneOutlinesS2C.Entry(z.name(), z.minX(), z.minY(), z.minZ(),
                    z.maxX(), z.maxY(), z.maxZ(), z.isEnabled(), z.priority()));
        }

        // Stable order so an unchanged zone set sorts the same way tick to tick
        // and its fingerprint holds.
        out.sort(Comparator.comparing(ZoneOutlinesS2C.Entry::name));
        return out;
    }

    private record Candidate(Zone zone, double distSq) {}

    private static boolean holdsTool(ServerPlayer player) {
        return isTool(player.m_21205_().m_41720_())
                || isTool(player.m_21206_().m_41720_());
    }

    private static boolean isTool(Item item) {
        return item instanceof ZoneViewerItem || item instanceof ZoneEditorItem;
    }

    private static boolean canReceive(ServerPlayer player) {
        return Network.isPresent(player);
    }

    private static void send(ServerPlayer player, ZoneOutlinesS2C packet) {
        Network.sendTo(player, packet);
    }
}
