// Stand-in for Minecraft's NativeImage (not Mojang's code): a PNG read with javax.imageio, whose
// pixels are given as ARGB (alpha high, blue low), as the game's getPixel gives them.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        return new NativeImage(image);
    }

    public int getPixel(int x, int y) { return image.getRGB(x, y); }

    @Override
    public void close() { image.flush(); }
}
