package fr.zentanor.ctfs.app;

import com.fasterxml.jackson.databind.JsonNode;

import fr.zentanor.ctfs.gravatar.Gravatar;

/**
 * The person using the application: filled from the stored token, empty when nobody is signed in.
 */
public class User {
    private String username;
    private Boolean a2fActived = false;
    private Boolean a2fValided = false;
    private Boolean connected = false;

    public String getUsername() {
        return username;
    }

    public Boolean getA2fActived() {
        return a2fActived;
    }

    public Boolean getA2fValided() {
        return a2fValided;
    }

    /**
     * Reads the stored token and, when it is valid, takes the user's informations from its claims.
     */
    public void connectionViaJwt() {
        String token = GlobalVariables.config._value("jwt");
        if (!GlobalVariables.jwt.validateJwtToken(token)) {
            return;
        }
        JsonNode claims = GlobalVariables.jwt.getClaims(token);
        username = claims.path("username").asText(null);
        a2fActived = claims.path("a2f_actived").asBoolean(false);
        a2fValided = claims.path("a2f_valided").asBoolean(false);
        connected = true;
        String email = claims.path("email").asText("");
        if (!email.isEmpty()) {
            new Gravatar().download(email, username);
        }
    }

    /**
     * Signed in with a token, or using the application without an account.
     */
    public Boolean isAuthenticated() {
        return connected || GlobalVariables.config._value("not_use_authentication").equals("true");
    }

    /**
     * Authenticated, with no second factor left to give.
     */
    public Boolean isFullAuthenticated() {
        return isAuthenticated() && !(a2fActived && !a2fValided);
    }
}
