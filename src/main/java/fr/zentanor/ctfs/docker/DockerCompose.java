/*
 * Declares an empty public class with no fields or methods.
 */
package fr.zentanor.ctfs.docker;

public class DockerCompose {
}
