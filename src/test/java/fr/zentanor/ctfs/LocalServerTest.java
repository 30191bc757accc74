/*
 * Sends raw HTTP requests to the local server that the shared program runs on port 8000, choosing
 * the Host header for each request. Only a request whose Host exactly matches the expected host
 * and port is served; other hosts are redirected with a 302 Location. Which host counts as
 * expected depends on GlobalVariables.dockerInstalled. The tests also check the routes' status
 * codes, the query parsing, and that a valid /ctf link switches the program to the challenge
 * module.
 */
package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.GlobalUI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The local web server that the program starts on port 8000, asked as a browser would. */
class LocalServerTest {
    /**
     * The host and port that are served while the docker flag is set.
     */
    private static final String DOCKER_HOST = "host.docker.internal:8000";

    @BeforeAll
    static void start() throws Exception {
        StartedApp.start();
    }

    @Test
    void theRoutesAnswerAndACtfLinkOpensTheChallengesPage() throws Exception {
        // The routes below expect DOCKER_HOST to be the served host, which holds only while the
        // program sees docker as installed.
        assertTrue(GlobalVariables.dockerInstalled, "the docker stand-in is on the PATH");
        StartedApp.onSwing(() -> {
            // Signing in and switching to another module first makes the later switch to
            // "challenge" observable.
            GlobalUI.switchOnConnected(true);
            GlobalUI.changeModule("teach");
            return null;
        });
        assertTrue(get(DOCKER_HOST, "/ctf?id=42").startsWith("HTTP/1.1 200"));
        // The module change comes after the response, so the test polls until it shows.
        StartedApp.waitFor(() -> StartedApp.onSwing(() -> "challenge".equals(GlobalVariables.currentModule)));
        // A non-numeric id and a missing id both answer 400.
        assertTrue(get(DOCKER_HOST, "/ctf?id=4a").startsWith("HTTP/1.1 400"));
        assertTrue(get(DOCKER_HOST, "/ctf").startsWith("HTTP/1.1 400"));
        assertTrue(get(DOCKER_HOST, "/search?keyword=x").startsWith("HTTP/1.1 200"));
        assertTrue(get(DOCKER_HOST, "/nope").startsWith("HTTP/1.1 404"));
        String moved = get("localhost:8000", "/ctf?id=42");
        assertTrue(moved.startsWith("HTTP/1.1 302") && moved.contains("Location: http://host.docker.internal:8000/ctf?id=42"), moved);
    }

    @Test
    void theQueryKeepsOnlyPairsWithOneEqualsSign() throws Exception {
        assertTrue(get(DOCKER_HOST, "/ctf?id=").startsWith("HTTP/1.1 400"));
        assertTrue(get(DOCKER_HOST, "/ctf?id=4=2").startsWith("HTTP/1.1 400"));
        // The request is accepted although an earlier id is not numeric. The pair without an
        // equals sign in the cases above is what gets refused.
        assertTrue(get(DOCKER_HOST, "/ctf?x=1&id=a&id=7").startsWith("HTTP/1.1 200"));
    }

    @Test
    void theHostMustBeExactlyTheOneForTheDockerCase() throws Exception {
        // The right host name without its port is still redirected, so the match is on the whole
        // host and port.
        assertTrue(get("host.docker.internal", "/search?keyword=x").startsWith("HTTP/1.1 302"));
        Boolean installed = GlobalVariables.dockerInstalled;
        // With the flag off, localhost:8000 becomes the served host and DOCKER_HOST is redirected
        // there. The flag is restored in finally because the other tests share it.
        GlobalVariables.dockerInstalled = false;
        try {
            assertTrue(get("localhost:8000", "/search?keyword=x").startsWith("HTTP/1.1 200"));
            String moved = get(DOCKER_HOST, "/search?keyword=x");
            assertTrue(moved.startsWith("HTTP/1.1 302") && moved.contains("Location: http://localhost:8000/search?keyword=x"), moved);
        } finally {
            GlobalVariables.dockerInstalled = installed;
        }
    }

    /** The response's head and body for a GET with that Host header (a header Java's HTTP clients won't set). */
    private static String get(String host, String path) throws IOException {
        try (Socket socket = new Socket("localhost", 8000)) {
            // A read that gets no data for 10 seconds throws SocketTimeoutException, so a silent
            // server fails the test instead of hanging it.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            // Connection: close makes the server end the connection after its answer, which lets
            // readAllBytes return.
            out.write(("GET " + path + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
