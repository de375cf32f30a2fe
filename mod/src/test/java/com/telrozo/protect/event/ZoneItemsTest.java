/*
 * Boots the mod and checks that the zone_editor and zone_viewer ids in the item registry resolve
 * to the same objects ModItems holds. It also checks that the mod's main creative tab lists
 * exactly these two items, editor first.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.registry.ModItems;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor and viewer items: registered, and in the mod's tab. */
class ZoneItemsTest {

    @Test
    void editorAndViewerAreRegisteredAndInTheTab(@TempDir Path world) {
        Host.boot("tmpprotect", TmpProtect::new, world);
        // orElseThrow fails the test if either id is missing from the registry.
        Item editor = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation("tmpprotect:zone_editor")).orElseThrow();
        Item viewer = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation("tmpprotect:zone_viewer")).orElseThrow();
        assertSame(ModItems.ZONE_EDITOR.get(), editor);
        assertSame(ModItems.ZONE_VIEWER.get(), viewer);
        // The tab is found among the DeferredRegister entries under tmpprotect:main.
        CreativeModeTab tab = DeferredRegister.getEntries(Registries.f_279569_)
                .get(new ResourceLocation("tmpprotect", "main"));
        // The list comparison requires editor before viewer and nothing else in the tab.
        assertEquals(List.of(editor, viewer), tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList());
    }
}
