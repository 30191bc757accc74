/*
 * Declares an empty public class that has no fields or methods.
 */
package fr.zentanor.ctfs.app;

public class Exec {
}
