/*
 * Each time commands are registered, builds a new DuckyNPCCommand from the shared mod instance and
 * adds it to the dispatcher.
 */
package com.norvenex.duckynpc;

import com.norvenex.duckynpc.command.DuckyNPCCommand;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ForgeDuckyNPCCommandHandler {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        new DuckyNPCCommand(DuckynpcMod.getInstance()).register(event.getDispatcher());
    }
}
