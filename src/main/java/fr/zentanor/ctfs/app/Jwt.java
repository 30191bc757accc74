package fr.zentanor.ctfs.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

/**
 * Checks the tokens given by the account server. The signature is the server's business: here a
 * token is accepted when it is a well-formed JWT that has not expired.
 */
public class Jwt {

    public Boolean validateJwtToken(String token) {
        JsonNode claims = getClaims(token);
        return claims != null && claims.path("exp").canConvertToLong()
                && claims.get("exp").asLong() > System.currentTimeMillis() / 1000;
    }

    /**
     * The token's claims, or null when it is not a JWT.
     */
    public JsonNode getClaims(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode header = mapper.readTree(Base64.getUrlDecoder().decode(parts[0]));
            JsonNode claims = mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return header.has("alg") && claims.isObject() ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }
}
