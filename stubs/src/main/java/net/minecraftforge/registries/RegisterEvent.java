// Stand-in for Forge 1.20.1 (stubs/): fired by the host on each mod bus to register the mods' entries;
// every DeferredRegister on that bus then creates and registers its entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {

    public RegisterEvent() {
    }
}
