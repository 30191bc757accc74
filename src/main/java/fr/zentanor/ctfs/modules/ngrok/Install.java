/*
 * Makes sure an ngrok executable is available and records in the public type field where it was
 * found. isInstalled first runs ngrok --version from the PATH, then from the bin directory under
 * the root directory. If neither prints a version, it downloads the archive that matches
 * GlobalVariables.os and arch, extracts it into that directory and deletes the archive. type stays
 * null on an unsupported system or a failed download or extraction, so callers read it after
 * isInstalled returns.
 */
package fr.zentanor.ctfs.modules.ngrok;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.fs.Donwload;
import fr.zentanor.ctfs.fs.Zip;
import fr.zentanor.ctfs.logs.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Install {

    /**
     * Holds "global", "dirbin" or null, and is set only inside this class.
     */
    public String type = null;
    /**
     * Built when the object is created, so rootDirectory and appProperties must be set before an
     * Install is constructed.
     */
    private String destinationDir = GlobalVariables.rootDirectory + "/" + GlobalVariables.appProperties.getProperty("app.directory.bin");
    private String baseUrlDownload = "https://bin.equinox.io/c/bNyj1mQVY4c/";
    private String zipFileNameWindows = "ngrok-v3-stable-windows-amd64.zip";
    private String zipFileNameLinux = "ngrok-v3-stable-linux-amd64.tgz";
    private String zipFileNameMacIntel = "ngrok-v3-stable-darwin-amd64.zip";
    private String zipFileNameMacSilicon = "ngrok-v3-stable-darwin-arm64.zip";

    public void isInstalled() {
        if (checkNgrokGlobal()) {
            type = "global";
        }
        // This check runs after the PATH check, so a binary in the bin directory overrides
        // "global" when both exist.
        if (checkNgrokInDirBin()) {
            type = "dirbin";
        }
        if (type == null) {
            String arch = GlobalVariables.arch;
            String os = GlobalVariables.os;
            // The OS tests run in order and the first match wins; with no match, only an error is
            // logged and type stays null.
            if (os.contains("win")) {
                installWindows();
            } else if (os.contains("mac")) {
                installMac();
            } else if (os.contains("nix") || os.contains("nux") || os.contains("bsd")) {
                installLinux();
            } else {
                Log log = new Log(Install.class);
                log.add("error", "Unsupported operating system " + os + " (" + arch + ")");
            }
        }



    }

    private boolean checkNgrokGlobal() {
        try {
            // exec throws when no ngrok is on the PATH, and the catch turns that into false.
            // Otherwise stdout is read to end of stream and must contain "ngrok version".
            Process process = Runtime.getRuntime().exec("ngrok --version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            String dockerVersionOutput = output.toString();

            if (dockerVersionOutput.contains("ngrok version"))
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private boolean checkNgrokInDirBin() {
        try {
            // This is the same test as checkNgrokGlobal, run with destinationDir prefixed to the
            // command.
            Process process = Runtime.getRuntime().exec(destinationDir + "ngrok --version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            String dockerVersionOutput = output.toString();

            if (dockerVersionOutput.contains("ngrok version"))
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void installWindows() {
        try {
            // Extraction, deletion and the type update each run only if no IOException was thrown
            // before them. On a failure the trace is printed and type keeps its value.
            new Donwload(baseUrlDownload + zipFileNameWindows, zipFileNameWindows);
            Zip zip = new Zip();
            zip.decompress(zipFileNameWindows, destinationDir);
            deleteFile(zipFileNameWindows);
            type = "dirbin";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void installLinux() {
        try {
            new Donwload(baseUrlDownload + zipFileNameLinux, zipFileNameLinux);
            // The Linux archive is a .tgz, so it goes through the external tar command instead of
            // Zip.
            unzipLinuxFile(zipFileNameLinux, destinationDir);
            deleteFile(zipFileNameLinux);
            type = "dirbin";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void installMac() {
        try {
            // Only an arch of exactly "arm64" selects the Apple silicon archive; any other value
            // gets the Intel one.
            if (GlobalVariables.arch.equals("arm64")) {
                new Donwload(baseUrlDownload + zipFileNameMacSilicon, zipFileNameMacSilicon);
                Zip zip = new Zip();
                zip.decompress(zipFileNameMacSilicon, destinationDir);
                deleteFile(zipFileNameMacSilicon);
            } else {
                new Donwload(baseUrlDownload + zipFileNameMacIntel, zipFileNameMacIntel);
                Zip zip = new Zip();
                zip.decompress(zipFileNameMacIntel, destinationDir);
                deleteFile(zipFileNameMacIntel);
            }
            type = "dirbin";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void unzipLinuxFile(String tgzFile, String destinationDir) throws IOException {
        // Runtime.exec splits this string on whitespace into arguments, so neither path may
        // contain spaces.
        String command = "tar -xvzf " + tgzFile + " -C " + destinationDir;

        try {
            Process process = Runtime.getRuntime().exec(command);
            // tar's verbose listing is echoed to standard output first, and its error stream to
            // standard error after that.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
            reader.close();

            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String errorLine;
            while ((errorLine = errorReader.readLine()) != null) {
                System.err.println(errorLine);
            }
            errorReader.close();

            // Waits for tar to exit so the archive is fully extracted before the caller deletes
            // it; a failed start, a failed extraction or an interruption reaches the caller, which
            // then neither deletes the archive nor sets the type.
            if (process.waitFor() != 0) {
                throw new IOException("tar a échoué sur " + tgzFile);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void deleteFile(String fileName) throws IOException {
        // A missing file is not an error, and the name is resolved against the process working
        // directory.
        Files.deleteIfExists(Paths.get(fileName));
    }
}
