/*
 * Reads the whole SVG as UTF-8 text, swaps the two reference colours in that text, then parses it
 * with JSVG and paints it into a new ARGB image of the requested size. The swap works on the
 * source text, so only colours written as six-digit hex change, in either letter case. A shorthand
 * or a named colour stays as drawn. The three-argument form recolours only the drawing.
 */
package fr.zentanor.ctfs.ui;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.attributes.ViewBox;
import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * Renders an SVG to an ImageIcon, recolouring the drawing (#000000) and its backdrop (#FFFFFF).
 */
public class SVGViewer {

    private static final Pattern COLOURS = Pattern.compile("(?i)#000000|#FFFFFF");

    public static ImageIcon get(InputStream svg, int width, int height, String colour1) throws IOException {
        return get(svg, width, height, colour1, null);
    }

    /**
     * A null stream gives an empty transparent icon; a null colour leaves the original one.
     */
    public static ImageIcon get(InputStream svg, int width, int height, String colour1, String colour2) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        if (svg == null) {
            return new ImageIcon(image);
        }

        String text;
        // Closes the caller's stream once read, even when reading fails.
        try (svg) {
            text = new String(svg.readAllBytes(), StandardCharsets.UTF_8);
        }

        // Single pass, so a colour put in by the first replacement is not replaced again.
        text = COLOURS.matcher(text).replaceAll(match -> {
            // Black is the only match with no letters, so this exact comparison splits the two
            // matches whatever case the white one is in.
            String colour = match.group().equals("#000000") ? colour1 : colour2;
            // quoteReplacement keeps a "$" or "\" in the colour from being read as a group
            // reference.
            return Matcher.quoteReplacement(colour != null ? colour : match.group());
        });

        SVGDocument document = new SVGLoader().load(
            new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, LoaderContext.createDefault());
        // Text JSVG cannot turn into a document gives the same empty transparent icon as a null
        // stream.
        if (document == null) {
            return new ImageIcon(image);
        }

        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // No component is passed; the drawing is fitted to the box from 0,0 to width,height, which
        // covers the whole image.
        document.render(null, g2d, new ViewBox(0, 0, width, height));
        g2d.dispose();

        return new ImageIcon(image);
    }
}
