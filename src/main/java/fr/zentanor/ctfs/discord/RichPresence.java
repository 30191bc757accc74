/*
 * Shows a Discord Rich Presence status for the app. start first calls initialize, which sets the
 * shared static lib and registers a ready handler that logs once Discord answers, then sends one
 * presence with a start time, a large image key and an empty state.
 */
package fr.zentanor.ctfs.discord;

import club.minnced.discord.rpc.DiscordEventHandlers;
import club.minnced.discord.rpc.DiscordRPC;
import club.minnced.discord.rpc.DiscordRichPresence;

import fr.zentanor.ctfs.logs.Log;

public class RichPresence {

    private static final String applicationId = "YOUR_DISCORD_APPLICATION_ID";
    private static DiscordRPC lib;

    private static void initialize() {

        lib = DiscordRPC.INSTANCE;

        DiscordEventHandlers handlers = new DiscordEventHandlers();
        handlers.ready = (user) -> {
            Log log = new Log(RichPresence.class);
            log.add("info", "Discord RichPresence initialisé");
        };

        lib.Discord_Initialize(applicationId, handlers, true, "");
    }

    public static void start() {

        initialize();

        DiscordRichPresence presence = new DiscordRichPresence();
        // The start time is in whole seconds: 12,345 ms becomes 12.
        presence.startTimestamp = System.currentTimeMillis() / 1000;
        presence.largeImageKey = "icon_ctf";
        presence.state = "";

        lib.Discord_UpdatePresence(presence);
    }
}
