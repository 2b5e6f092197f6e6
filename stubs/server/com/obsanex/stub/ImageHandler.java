// Stand-in server part: TMDB's images (image.tmdb.org/t/p/<size>/<name>), a small solid-colour PNG per name (a GIF
// for a .gif name).
package com.obsanex.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ImageHandler extends Handler {

    ImageHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) throws Exception {
        if (!r.is("t", "p", "*", "*")) throw notFound(String.join("/", r.path));
        // The size part is ignored; TMDB serves each size scaled.
        String name = r.part(3);
        // Posters, seasons and people are tall; backdrops and stills are wide. The colour tells names apart.
        boolean wide = name.startsWith("backdrop") || name.startsWith("still");
        BufferedImage image = new BufferedImage(wide ? 160 : 80, wide ? 90 : 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.endsWith(".gif") ? "gif" : "png", out);
        return out.toByteArray();
    }
}
