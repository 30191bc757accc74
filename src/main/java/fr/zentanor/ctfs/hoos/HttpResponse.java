package fr.zentanor.ctfs.hoos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * An answer of the account server: its status and its JSON body.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JsonNode getResponseBodyAsJson() throws IOException {
        return new ObjectMapper().readTree(body);
    }
}
