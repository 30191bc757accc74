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
                start(cmd).waitFor();
            } catch (IOException | InterruptedException e) {
                new Log(Command.class).add("error", "Commande impossible : " + String.join(" ", cmd));
            }
            finish(done, cmd, message, toast);
        }).start();
    }

    /**
     * Starts a long-running program and, after a moment so that one dying at once is seen dead,
     * calls started on the Swing thread with the Process as the event's source.
     */
    public static void external(String cmd, ActionListener started, String message, boolean toast) throws IOException {
        Process process = start(cmd.split(" "));
        new Thread(() -> {
            try {
                process.waitFor(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            finish(started, process, message, toast);
        }).start();
    }

    private static Process start(String[] cmd) throws IOException {
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    /**
     * On the Swing thread: shows the message as a toast if asked, then calls the listener with
     * source as the event's source.
     */
    private static void finish(ActionListener listener, Object source, String message, boolean toast) {
        SwingUtilities.invokeLater(() -> {
            if (toast) {
                new Toaster(message, new Color(44, 44, 61, 180), new Color(95, 96, 110)).display();
            }
            listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, message));
        });
    }
}
