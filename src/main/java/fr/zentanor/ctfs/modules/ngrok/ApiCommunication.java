/*
 * Holds one private final string field and declares no methods.
 */
package fr.zentanor.ctfs.modules.ngrok;

public class ApiCommunication {
    private final String apiKey = "";
}
