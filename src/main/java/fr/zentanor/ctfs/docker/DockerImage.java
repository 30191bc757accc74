/*
 * Holds image operations; pull treats a null tag as "latest".
 */
package fr.zentanor.ctfs.docker;

public class DockerImage {

    public void pull (String image, String tag) {
        if (tag == null) {
            tag = "latest";
        }
    }

}
