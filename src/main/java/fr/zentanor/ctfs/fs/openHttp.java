/*
 * Opens an address in the user's browser, falling back to a launcher picked from the operating
 * system name.
 */
package fr.zentanor.ctfs.fs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.logs.Log;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web addresses in the system browser.
 */
public class openHttp {

    /**
     * Uses java.awt.Desktop when it can browse, otherwise the system command; errors are logged,
     * never thrown.
     */
    public static void goToUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }

            // GlobalVariables.os is the lowercased os.name, so "Windows 11" matches "win" and "Mac
            // OS X" matches "mac"; any other system goes to xdg-open.
            String os = GlobalVariables.os;
            ProcessBuilder builder;
            if (os.contains("win")) {
                builder = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url);
            } else if (os.contains("mac")) {
                builder = new ProcessBuilder("open", url);
            } else {
                builder = new ProcessBuilder("xdg-open", url);
            }
            // The launcher is started without waiting, so its exit status is never checked.
            builder.start();
        } catch (Exception e) {
            new Log(openHttp.class).add("error", "Impossible d'ouvrir " + url + " : " + e.getMessage());
        }
    }
}
