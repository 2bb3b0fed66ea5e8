// Stand-in for Forge's RegisterEvent: the registries are being filled.
package net.minecraftforge.registries;

public class RegisterEvent {
}
