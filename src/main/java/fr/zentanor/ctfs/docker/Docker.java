/*
 * Bundles one DockerContainer, DockerImage and DockerHelper, made in the constructor; each getter
 * returns that same instance on every call.
 */
package fr.zentanor.ctfs.docker;

public class Docker {

    DockerContainer container;
    DockerImage image;
    DockerHelper helper;

    public Docker () {
        container = new DockerContainer();
        image = new DockerImage();
        helper = new DockerHelper();
    }

    public DockerContainer getContainer() {
        return container;
    }

    public DockerImage getImage() {
        return image;
    }

    public DockerHelper getHelper() {
        return helper;
    }
}
