package fr.zentanor.ctfs.gravatar;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.logs.Log;
import fr.zentanor.ctfs.ui.SVGViewer;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.ImageIcon;

/**
 * Cette classe est utilisée pour récupérer les avatars Gravatar.
 */
public class Gravatar {
    /**
     * Le chemin de base pour les avatars locaux.
     */
    private final String baseNameAvatarLocalPath = "resources/";
    /**
     * Le chemin de l'avatar local.
     */
    private String avatarLocalPath;

    /**
     * Cette méthode est utilisée pour récupérer l'avatar par défaut si l'utilisateur n'est pas connecté.
     *
     * @param width La largeur de l'image.
     * @param height La hauteur de l'image.
     * @return L'image de l'avatar par défaut.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public ImageIcon getAvatarNotAuth(Integer width, Integer height) throws IOException {
        // The stream comes from the classpath, so the icon ships inside the application and needs
        // no network or local file.
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_anonymous_user_menu.svg");
        return SVGViewer.get(
            svgStream,
            width,
            height,
            GlobalVariables.appProperties.getProperty("app.ui.icontop.color"),
            GlobalVariables.appProperties.getProperty("app.ui.mainmenu.color")
        );
    }

    /**
     * Cette méthode est utilisée pour récupérer l'avatar de l'utilisateur.
     *
     * @param width La largeur de l'image.
     * @param height La hauteur de l'image.
     * @return L'image de l'avatar de l'utilisateur.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public ImageIcon getAvatar(Integer width, Integer height) throws IOException {
        // avatarLocalExists also sets avatarLocalPath as a side effect, so the path read next
        // comes from the same check.
        if (avatarLocalExists()) {
            ImageIcon originalIcon = new ImageIcon(avatarLocalPath);
            Image originalImage = originalIcon.getImage();
            // Scaling is done at each call, so any width and height may be asked for without
            // keeping copies at other sizes.
            return new ImageIcon(originalImage.getScaledInstance(width, height, Image.SCALE_SMOOTH));
        }
        // With no logged-in user or no cached file, the anonymous icon is drawn at the same size,
        // so callers always get an icon.
        return getAvatarNotAuth(width, height);
    }

    /**
     * Cette méthode est utilisée pour télécharger l'avatar Gravatar.
     *
     * @param email L'adresse e-mail de l'utilisateur.
     * @param username Le nom d'utilisateur de l'utilisateur.
     */
    public void download(String email, String username) {
        // Only one download per user is made: once a file named after the username exists in
        // resources/, later calls do nothing.
        if (!avatarLocalExists()) {
            // getImage lowercases email, so a null email throws NullPointerException here, before
            // the try block is entered.
            String gravatarURL = getImage(email);
            try {
                Log log = new Log(Gravatar.class);
                URL url = new URL(gravatarURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Any status other than 200 saves nothing; with d=404 in the URL, a 404 here means
                // the address has no Gravatar image.
                if (connection.getResponseCode() == 200) {
                    // The extension comes from the response's content type, so a later lookup by
                    // "<username>." prefix finds the file whatever its format.
                    String extension = this.getExtensionByContentType(connection.getContentType());

                    InputStream inputStream = connection.getInputStream();
                    // The username is lowercased to match avatarLocalExists, which searches on the
                    // lowercased name.
                    Path outputPath = Paths.get(baseNameAvatarLocalPath + username.toLowerCase() + extension);

                    // REPLACE_EXISTING lets a partial or stale file be overwritten instead of
                    // making the copy throw; the stream is closed even when the copy fails.
                    try (inputStream) {
                        Files.copy(inputStream, outputPath, StandardCopyOption.REPLACE_EXISTING);
                    }

                    log.add("INFO", "image Gravatar récupérée : " + outputPath.toAbsolutePath());
                } else {
                    log.add("INFO", "L'utilisateur n'a pas de compte gravatar : " + connection.getResponseCode());
                }

                // An IOException thrown before this line skips disconnect and is logged.
                connection.disconnect();
            } catch (IOException e) {
                new Log(Gravatar.class).add("error", "image Gravatar non récupérée : " + e.getMessage());
            }
        }
    }

    /**
     * Cette méthode est utilisée pour obtenir l'extension du fichier en fonction du type de contenu.
     *
     * @param contentType Le type de contenu du fichier.
     * @return L'extension du fichier.
     */
    private String getExtensionByContentType(String contentType) {
        // PNG is the fallback: an unknown type is logged but the file is still saved with .png.
        String extension = ".png";
        // A switch on a null String throws NullPointerException, so a response with no
        // Content-Type header is not covered by the default branch.
        switch (contentType) {
            case "image/jpeg":
            case "image/jpg":
            case "image/jfif":
            case "image/pjpeg":
            case "image/pjp":
                extension = ".jpg";
                break;
            case "image/png":
            case "image/apng":
                extension = ".png";
                break;
            case "image/gif":
                extension = ".gif";
                break;
            case "image/webp":
                extension = ".webp";
                break;
            case "image/bmp":
                extension = ".bmp";
                break;
            case "image/x-icon":
            case "image/vnd.microsoft.icon":
                extension = ".ico";
                break;
            case "image/tiff":
            case "image/tif":
                extension = ".tiff";
                break;
            case "image/svg+xml":
            case "image/svgz":
                extension = ".svg";
                break;
            case "image/x-xbitmap":
            case "image/x-xbm":
                extension = ".xbm";
                break;
            case "image/avif":
                extension = ".avif";
                break;
            default:
                Log log = new Log(Gravatar.class);
                log.add("ERROR", "Unsupported content type: " + contentType);
                break;
        }
        return extension;
    }

    /**
     * Cette méthode est utilisée pour vérifier si l'avatar local existe.
     *
     * @return Vrai si l'avatar local existe, sinon faux.
     */
    private Boolean avatarLocalExists() {
        // A null username means nobody is logged in; returning false then sends getAvatar to the
        // anonymous icon.
        if (GlobalVariables.user.getUsername() == null) {
            return false;
        } else {
            String gravatar = baseNameAvatarLocalPath + GlobalVariables.user.getUsername().toLowerCase();
            Path avatarPath = Paths.get(gravatar);
            // The parent of "resources/<name>" is the relative "resources" folder, so the lookup
            // depends on the working directory.
            Path folder = avatarPath.getParent();
            String baseName = avatarPath.getFileName().toString();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
                // The first entry whose name starts with "<username>." wins; if several extensions
                // exist, which one is used depends on directory order.
                for (Path entry : stream) {
                    // Le fichier est nommé <utilisateur><extension>
                    if (entry.getFileName().toString().startsWith(GlobalVariables.user.getUsername().toLowerCase() + ".")) {
                        // The stored path is relative, built from the same base as the search, so
                        // getAvatar resolves it against the same working directory.
                        this.avatarLocalPath = baseNameAvatarLocalPath + entry.getFileName().toString();
                        return true;
                    }
                }
            } catch (IOException e) {
                Log log = new Log(Gravatar.class);
                log.add("ERROR", "Failed to check if avatar exists");
            }
        }
        return false;
    }

    /**
     * Cette méthode est utilisée pour obtenir l'URL de l'image Gravatar.
     *
     * @param email L'adresse e-mail de l'utilisateur.
     * @return L'URL de l'image Gravatar.
     */
    private String getImage(String email) {
        email = email.toLowerCase();
        String hash = sha256Hex(email);
        // d=404 asks the service for a 404 instead of a default picture, which lets download tell
        // "no account" apart from a real avatar.
        return "https://gravatar.com/avatar/" + hash + "?d=404";
    }

    /**
     * Cette méthode est utilisée pour convertir un tableau d'octets en une chaîne hexadécimale.
     *
     * @param array Le tableau d'octets à convertir.
     * @return La chaîne hexadécimale résultante.
     */
    private static String hex(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            // OR-ing 0x100 forces three hex digits and characters 1 to 3 keep the last two, so
            // byte 0x0A gives "10a" and appends "0a", keeping the leading zero.
            sb.append(Integer.toHexString((b & 0xFF) | 0x100), 1, 3);
        }
        return sb.toString();
    }

    /**
     * Cette méthode est utilisée pour calculer le hash SHA-256 d'un message et le retourner sous forme de chaîne hexadécimale.
     *
     * @param message Le message à hasher.
     * @return La chaîne hexadécimale représentant le hash du message.
     */
    private static String sha256Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest(message.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ignored) {
        }
        // Null is returned only if SHA-256 is missing; every Java platform must provide it, so in
        // practice this line is not reached.
        return null;
    }
}
