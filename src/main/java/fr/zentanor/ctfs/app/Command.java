package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.logs.Log;
import fr.zentanor.ctfs.ui.Toaster;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Runs the outside programs that the tool pages drive (docker, ngrok) without blocking the window.
 */
public class Command {

    /**
     * Runs the command to its end off the Swing thread, then calls done on the Swing thread.
     */
    public static void execute(String[] cmd, ActionListener done, String message, boolean toast) {
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                process.waitFor();
            } catch (IOException | InterruptedException e) {
                new Log(Command.class).add("error", "Commande impossible : " + String.join(" ", cmd));
            }
            SwingUtilities.invokeLater(() -> {
                showToast(message, toast);
                done.actionPerformed(new ActionEvent(cmd, ActionEvent.ACTION_PERFORMED, message));
            });
        }).start();
    }

    /**
     * Starts a long-running program and, after a moment so that one dying at once is seen dead,
     * calls started on the Swing thread with the Process as the event's source.
     */
    public static void external(String cmd, ActionListener started, String message, boolean toast) throws IOException {
        Process process = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        new Thread(() -> {
            try {
                process.waitFor(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            SwingUtilities.invokeLater(() -> {
                showToast(message, toast);
                started.actionPerformed(new ActionEvent(process, ActionEvent.ACTION_PERFORMED, message));
            });
        }).start();
    }

    private static void showToast(String message, boolean toast) {
        if (toast) {
            new Toaster(message, new Color(44, 44, 61, 180), new Color(95, 96, 110)).display();
        }
    }
}
