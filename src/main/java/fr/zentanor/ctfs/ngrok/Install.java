/*
 * Makes sure an ngrok executable can be run. It first probes for ngrok on the PATH and then in the
 * application's bin directory. If neither probe answers, it downloads the archive that matches the
 * detected OS and architecture, extracts it into the bin directory and deletes the archive. The
 * public type field records the outcome, so isInstalled must be called before type is read.
 */
package fr.zentanor.ctfs.ngrok;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.fs.Donwload;
import fr.zentanor.ctfs.fs.Zip;
import fr.zentanor.ctfs.logs.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Install  
{
    /**
     * Set to "global" or "dirbin" by isInstalled and the install methods; it stays null when ngrok
     * was neither found nor installed.
     */
    public String  type = null;
    /**
     * Built from the root directory and the app.directory.bin property joined with a slash, and
     * computed once when the object is created.
     */
    private String destinationDir = GlobalVariables.rootDirectory + "/" + GlobalVariables.appProperties.getProperty("app.directory.bin");

    /**
     * Each archive name below is appended to this base to form the download URL, and the same name
     * is passed to Donwload as the local file name.
     */
    private String baseUrlDownload = "https://bin.equinox.io/c/bNyj1mQVY4c/";
    private String zipFileNameWindows = "ngrok-v3-stable-windows-amd64.zip";
    private String zipFileNameLinux = "ngrok-v3-stable-linux-amd64.tgz";
    private String zipFileNameMacIntel = "ngrok-v3-stable-darwin-amd64.zip";
    private String zipFileNameMacSilicon = "ngrok-v3-stable-darwin-arm64.zip";

    public void isInstalled()
    {
        // The bin-directory check runs second, so when both probes succeed type ends as "dirbin".
        if (checkNgrokGlobal()) {
            type = "global";
        }
        if (checkNgrokInDirBin()) {
            type = "dirbin";
        }

        // Branches are tested in order against substrings of the os string, and the first fragment
        // that matches decides which installer runs.
        if (type == null) {
            String arch = GlobalVariables.arch;
            String os = GlobalVariables.os;
            if(os.contains("win")) {
                installWindows();
            } else if (os.contains("mac")) {
                installMac();
            } else if (os.contains("nix") || os.contains("nux") || os.contains("bsd")) {
                installLinux();
            } else {
                // An unrecognised OS is only logged and type stays null.
                var log = new Log(Install.class);
                log.add("error", "Unsupported operating system " + os + " (" + arch + ")");
            }
        }
    }

    private boolean checkNgrokGlobal()
    {
        try {
            // exec throws when no ngrok executable can be started; that exception lands in the
            // catch and the method returns false.
            Process process = Runtime.getRuntime().exec("ngrok --version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;

            // Lines are joined without separators, and only the presence of "ngrok version"
            // anywhere in stdout counts; the exit code is never checked.
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();

            String dockerVersionOutput = output.toString();

            return (dockerVersionOutput.contains("ngrok version"));
        } catch (Exception e) {
            // ngrok is not available on the PATH
        }
        return false;
    }

    private boolean checkNgrokInDirBin()
    {
        try {
            // Same probe as checkNgrokGlobal, but the command string is destinationDir followed
            // immediately by "ngrok --version", with no separator inserted.
            Process process = Runtime.getRuntime().exec(destinationDir+"ngrok --version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();

            String dockerVersionOutput = output.toString();

            return (dockerVersionOutput.contains("ngrok version"));
        } catch (Exception e) {
            // ngrok is not available in the bin directory
        }
        return false;
    }

    /**
     * type becomes "dirbin" only if download, extraction and deletion all finish without an
     * IOException; otherwise the stack trace is printed and type is left as it was.
     */
    private void installWindows() {
        try {
            new Donwload(baseUrlDownload + zipFileNameWindows, zipFileNameWindows);
            //decompresser le fichier téléchargé (zip)
            Zip zip = new Zip();
            zip.decompress(zipFileNameWindows, destinationDir);
            //supprimer le fichier téléchargé
            deleteFile(zipFileNameWindows);

            type = "dirbin";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void installLinux() {
        try {
            // The Linux archive is a gzipped tar, so it is extracted with the system tar command
            // instead of Zip.
            new Donwload(baseUrlDownload + zipFileNameLinux, zipFileNameLinux);
            //décompresser le fichier téléchargé (tgz)
            unzipLinuxFile(zipFileNameLinux, destinationDir);
            //supprimer le fichier téléchargé
            deleteFile(zipFileNameLinux);

            type = "dirbin";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void installMac() {
        try {
            // Only the exact value "arm64" selects the darwin-arm64 archive, and any other
            // architecture gets the amd64 build.
            if (GlobalVariables.arch.equals("arm64")) {
                //Télécharger le fichier d'installation pour l'architecture ARM64
                new Donwload(baseUrlDownload + zipFileNameMacSilicon, zipFileNameMacSilicon);
                //décompresser le fichier téléchargé (zip)
                Zip zip = new Zip();
                zip.decompress(zipFileNameMacSilicon, destinationDir);
                //supprimer le fichier téléchargé
                deleteFile(zipFileNameMacSilicon);
            } else {
                //Télécharger le fichier d'installation pour les autres architectures
                new Donwload(baseUrlDownload + zipFileNameMacIntel, zipFileNameMacIntel);
                //décompresser le fichier téléchargé (zip)
                Zip zip = new Zip();
                zip.decompress(zipFileNameMacIntel, destinationDir);
                //supprimer le fichier téléchargé
                deleteFile(zipFileNameMacIntel);
            }
            type = "dirbin";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void unzipLinuxFile(String tgzFile, String destinationDir) throws IOException 
    {
        // exec(String) splits this command on whitespace, so neither path may contain spaces.
        String command = "tar -xvzf " + tgzFile + " -C " + destinationDir;
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // stdout is drained completely before stderr is read, and both are echoed to the
            // console.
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

            // A nonzero tar exit status becomes an IOException, so installLinux skips deleting the
            // archive and does not set type.
            if (process.waitFor() != 0) {
                throw new IOException("tar a échoué sur " + tgzFile);
            }

        } catch (InterruptedException e) {
            // Interruption is rethrown as an IOException so callers handle a single exception
            // type.
            throw new IOException(e);
        }
    }

    private void deleteFile(String fileName) throws IOException {
        // Does nothing if the file is already gone.
        Files.deleteIfExists(Paths.get(fileName));
    }
}
