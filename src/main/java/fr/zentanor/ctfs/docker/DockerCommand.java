package fr.zentanor.ctfs.docker;

import fr.zentanor.ctfs.logs.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a docker command and gives back what it printed.
 */
public class DockerCommand {

    /**
     * The output lines of the command; an empty list when docker is missing or fails to start.
     */
    public List<String> lines(String[] command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            new Log(DockerCommand.class).add("error", "Commande docker impossible : " + String.join(" ", command));
        }
        return lines;
    }
}
