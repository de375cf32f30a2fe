// Stand-in for Minecraft 1.20.1 (stubs/): client-side translation lookups.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static boolean m_118936_(String key) { // exists
        return Language.m_128107_().m_6722_(key);
    }
}
