// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Endpoints of images, the captcha and the web pages (HTTP layer).
 * <ul>
 * <li>GET {@value #IMAGE_BASE}&lt;name&gt;: an uploaded image stored under that name (see
 * {@link #storeImage}), else a plain placeholder: one solid colour taken from the name.</li>
 * <li>GET /gold/public/verify: a captcha image showing four digits; each one is a new
 * {@code captcha} row {id, code, time}, which the SMS endpoint checks and uses up.</li>
 * <li>GET /home/config/preview?code=&lt;code&gt;: the {@code pages} row of that code as HTML.</li>
 * </ul>
 */
final class CoreRoutes implements Routes {
  /** Where the seeds' and the uploads' image URLs point. */
  static final String IMAGE_BASE = "https://www.shop-app.example/img/";

  private static final Random RANDOM = new SecureRandom();
  /** Digits 0-9 drawn on a 3x5 grid, row by row. */
  private static final String[] DIGITS = {
      "111101101101111", "010110010010111", "111001111100111", "111001111001111",
      "101101111001001", "111100111001111", "111100111101111", "111001001001001",
      "111101111101111", "111101111001111"};

  @Override
  public void register(Router router, final Db db) {
    router.onPrefix("/img/", req -> {
      String name = req.path.substring("/img/".length());
      JSONObject stored = db.find("images", "name", name);
      if (stored != null) {
        return Reply.bytes(stored.getString("type"),
            Base64.getDecoder().decode(stored.getString("data")));
      }
      return Reply.bytes("image/png", placeholder(name));
    });
    router.on("/gold/public/verify", req -> {
      String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
      JSONObject row = new JSONObject();
      row.put("code", code);
      row.put("time", System.currentTimeMillis());
      db.insert("captcha", row);
      return Reply.bytes("image/png", captcha(code));
    });
    router.on("/home/config/preview", req -> {
      JSONObject page = db.find("pages", "code", req.p("code"));
      if (page == null) {
        return Reply.html("<html><body><p>页面不存在</p></body></html>").withStatus(404);
      }
      return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
          + "</title></head><body><h3>" + page.getString("title") + "</h3>"
          + page.getString("html") + "</body></html>");
    });
  }

  /**
   * Keeps an uploaded image and gives the URL it is served at (an "images" row {id, name, type,
   * data (base64)}).
   */
  static String storeImage(Db db, byte[] data, String contentType) {
    try {
      String ext = contentType.contains("png") ? ".png" : ".jpg";
      String name = "upload-" + db.nextId("images") + ext;
      JSONObject row = new JSONObject();
      row.put("name", name);
      row.put("type", contentType);
      row.put("data", Base64.getEncoder().encodeToString(data));
      db.insert("images", row);
      return IMAGE_BASE + name;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A 120x120 square of one colour; the hue comes from the name, so images tell apart. */
  static byte[] placeholder(String name) {
    // a hue on the colour wheel at 45% saturation, 85% brightness
    float h6 = (name.hashCode() & 0xffff) / 65536f * 6;
    float f = h6 - (int) h6;
    int hi = 217;
    int lo = Math.round(217 * 0.55f);
    int up = Math.round(lo + (hi - lo) * f);
    int down = Math.round(hi - (hi - lo) * f);
    int[][] sectors = {{hi, up, lo}, {down, hi, lo}, {lo, hi, up}, {lo, down, hi}, {up, lo, hi},
        {hi, lo, down}};
    int[] c = sectors[(int) h6];
    int rgb = c[0] << 16 | c[1] << 8 | c[2];
    int[] pixels = new int[120 * 120];
    java.util.Arrays.fill(pixels, rgb);
    return png(120, 120, pixels);
  }

  /** The code's digits, dark on light, 6 pixels a grid cell. */
  static byte[] captcha(String code) {
    int scale = 6;
    int w = 120;
    int h = 48;
    int[] pixels = new int[w * h];
    java.util.Arrays.fill(pixels, 0xf0f0e0);
    for (int d = 0; d < code.length(); d++) {
      String glyph = DIGITS[code.charAt(d) - '0'];
      int left = 12 + d * 4 * scale;
      for (int cell = 0; cell < 15; cell++) {
        if (glyph.charAt(cell) != '1') {
          continue;
        }
        int x0 = left + (cell % 3) * scale;
        int y0 = 9 + (cell / 3) * scale;
        for (int y = y0; y < y0 + scale; y++) {
          for (int x = x0; x < x0 + scale; x++) {
            pixels[y * w + x] = 0x203060;
          }
        }
      }
    }
    return png(w, h, pixels);
  }

  /** A PNG of the given 0xRRGGBB pixels, row by row. */
  static byte[] png(int w, int h, int[] pixels) {
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, w, h, pixels, 0, w);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out.toByteArray();
  }
}
