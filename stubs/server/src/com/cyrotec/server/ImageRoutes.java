package com.cyrotec.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * GET /images/{path}: a file uploaded under that path, or else a generated solid-colour PNG whose
 * colour is computed from the path, so each seeded image URL shows as its own plain picture.
 */
public class ImageRoutes {
    private static final int SIZE = 200;

    private final Store store;

    public ImageRoutes(Store store) {
        this.store = store;
    }

    public void register(Router r) {
        r.get("/images/{path...}", q -> {
            Store.Blob uploaded = store.file("/images/" + q.var("path"));
            return uploaded != null ? new Router.Raw(uploaded.type(), uploaded.bytes()) : new Router.Raw("image/png", png(q.var("path")));
        });
    }

    private static byte[] png(String name) throws IOException {
        float hue = Math.floorMod(name.hashCode(), 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.9f);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
