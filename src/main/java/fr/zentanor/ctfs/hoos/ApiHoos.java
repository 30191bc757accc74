/*
 * Each public method names a method, a path and its fields, and send turns them into one request.
 * It builds the JSON body, adds the bearer token when asked and wraps the status and body in the
 * application's own HttpResponse. All calls share one static client with a 3-second connect limit,
 * while a whole request may take up to 10 seconds. A bad address, a timeout or an interruption
 * ends in the fallback response after a log line.
 */
package fr.zentanor.ctfs.hoos;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.logs.Log;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the account server, whose base address is the app.hoos.url setting. The stored token
 * goes with the calls made for the signed-in user. When no server answers, the result has status
 * 0 and the body {"message":"HTTP_ERROR_NO_SERVER"}.
 */
public class ApiHoos {
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    public HttpResponse addUser(String username, String email, String password) {
        // Sent without the token, like connectUser and forgotPassword.
        return send("POST", "/users", false, "username", username, "email", email, "password", password);
    }

    public HttpResponse connectUser(String username, String password) {
        return send("POST", "/login", false, "username", username, "password", password);
    }

    public HttpResponse verifyA2f(String code) {
        return send("POST", "/a2f/verify", true, "code", code);
    }

    public HttpResponse forgotPassword(String email) {
        return send("POST", "/password/forgot", false, "email", email);
    }

    public HttpResponse myInformations() {
        // A GET carries no body, so it passes no fields.
        return send("GET", "/me", true);
    }

    public HttpResponse pushMyInformations(String lastname, String firstname, String school, String company) {
        return send("PUT", "/me", true, "lastname", lastname, "firstname", firstname, "school", school, "company", company);
    }

    public HttpResponse pushMyLicense(String license) {
        return send("PUT", "/me/license", true, "license", license);
    }

    public HttpResponse activeA2f() {
        // Passes no fields, so the body is the empty JSON object {}.
        return send("POST", "/a2f/activate", true);
    }

    /**
     * Sends the fields, given as name then value, as a JSON object.
     */
    private HttpResponse send(String method, String path, boolean withToken, String... fields) {
        try {
            Map<String, String> body = new LinkedHashMap<>();
            // Fields are read in pairs: ("code", "123456") gives {"code":"123456"}, and the
            // LinkedHashMap keeps the order given. An odd count throws here and ends in the
            // status-0 response.
            for (int i = 0; i < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
            // The path is appended to the setting as written, so the setting must not end with a
            // slash if doubled slashes matter. A missing setting yields an address starting with
            // "null", which the builder rejects.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(GlobalVariables.appProperties.getProperty("app.hoos.url") + path))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json");
            if (withToken) {
                request.header("Authorization", "Bearer " + GlobalVariables.config._value("jwt"));
            }
            if (method.equals("GET")) {
                request.GET();
            } else {
                // POST and PUT both take this branch, and Jackson writes the map with quoted
                // string values.
                request.method(method, HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(body)));
            }
            java.net.http.HttpResponse<String> response = client.send(request.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
            // Error statuses such as 401 come back as ordinary results; only transport failures
            // reach the catch.
            return new HttpResponse(response.statusCode(), response.body());
        } catch (Exception e) {
            new Log(ApiHoos.class).add("error", "Serveur injoignable : " + e);
            return new HttpResponse(0, "{\"message\":\"HTTP_ERROR_NO_SERVER\"}");
        }
    }
}
