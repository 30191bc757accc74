/*
 * Drives the docker command line for container lookup and lifecycle: each method builds an
 * argument array and hands it to one shared DockerCommand, returning what its lines method gives.
 */
package fr.zentanor.ctfs.docker;

import java.util.List;

public class DockerContainer {
    private final DockerCommand cmd;

    public DockerContainer () {
        this.cmd = new DockerCommand();
    }

    /**
     * --quiet makes docker ps print only container IDs, and without -a it lists running containers
     * only.
     */
    public List<String> searchByLabel(String name) {
        // No shell runs the command, so the label goes as it is, without quotes.
        String[] command = {"docker", "ps", "--filter", "label=" + name, "--quiet"};
        return cmd.lines(command);
    }

    public List<String> getBindingPortsById(String id) {
        // The PortBindings JSON printed here is the shape DockerHelper.extractHostPort walks to
        // get the first HostPort.
        String[] command = {"docker", "inspect", "--format={{json .HostConfig.PortBindings}}", id};
        return cmd.lines(command);
    }

    public List<String> getStatusById(String id) {
        String[] command = {"docker", "inspect", "--format={{json .State}}", id};
        return cmd.lines(command);
    }

    public List<String> getName(String id) {
        String[] command ={"docker", "inspect", "-f", "{{.Name}}", id};
        return cmd.lines(command);
    }

    public List<String> stopById(String id) {
        String[] command ={"docker", "stop", id};
        return cmd.lines(command);
    }

    public List<String> deleteById(String id) {
        // docker rm refuses a running container unless forced, so stopById has to run first.
        String[] command ={"docker", "rm", id};
        return cmd.lines(command);
    }

}
