package fr.zentanor.ctfs.logs;

import fr.zentanor.ctfs.app.GlobalVariables;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * La classe Log gère le logging pour une classe donnée.
 */
public class Log {

    /**
     * Le gestionnaire de logs.
     */
    private final Logger manager;

    /**
     * Crée une nouvelle instance de la classe Log.
     * @param loggedClass La classe à logger.
     */
    public Log(Class loggedClass){
        // Each Log wraps a logger named after the given class, so entries show which class wrote
        // them.
        manager = LogManager.getLogger(loggedClass);
    }

    /**
     * Ajoute un message de log de type donné.
     * @param type Le type de log. Peut être "debug", "info", "warn", "error".
     * @param message Le message à logger.
     */
    public void add(String type, String message){
        // Nothing is logged unless debug mode is on, including errors; with isDebug false every
        // call does nothing.
        if (GlobalVariables.isDebug) {
            // The type is matched without regard to case, so "INFO" and "info" behave the same; a
            // null type throws NullPointerException.
            switch (type.toLowerCase()) {
                case "debug":
                    manager.debug(message);
                    break;
                case "info":
                    manager.info(message);
                    break;
                case "warn":
                    manager.warn(message);
                    break;
                case "error":
                    manager.error(message);
                    break;
                default:
                    // An unknown type is reported as a warning naming the type, and the message
                    // itself is dropped.
                    manager.warn("Type de log inconnu : " + type);
                    break;
            }
        }
    }
}
