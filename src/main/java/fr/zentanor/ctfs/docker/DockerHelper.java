package fr.zentanor.ctfs.docker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;

public class DockerHelper {

    /**
     * Returns the first HostPort found in the first bindings object; later bindings are ignored.
     * Null is returned for empty or unparsable JSON, or when no HostPort is present.
     */
    public String extractHostPort(String jsonString) {
        ObjectMapper mapper = new ObjectMapper();

        try {
            // Convertir la chaîne JSON en JsonNode
            JsonNode rootNode = mapper.readTree(jsonString);

            // Parcourir chaque mappage de port pour extraire le HostPort
            for (JsonNode node : rootNode) {
                for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                    String fieldName = it.next();
                    JsonNode portMappingNode = node.get(fieldName);

                    // Parcourir les liens de port pour extraire le HostPort
                    for (JsonNode portMapping : portMappingNode) {
                        // If a mapping lacks HostPort, get returns null and the dereference
                        // throws, which is caught and yields null.
                        return portMapping.get("HostPort").asText();
                    }
                }
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

}
