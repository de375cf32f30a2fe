// Stand-in for Minecraft 1.20.1 (stubs/): paints the GUI (fills, gradients, text, textures, item placeholders)
// onto a java.awt image of the gui-scaled window size, which the host can save as PNG.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static final java.awt.Font TEXT_FONT = pickFont(java.awt.Font.PLAIN);
    private static final java.awt.Font BOLD_FONT = pickFont(java.awt.Font.BOLD);

    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private float tintR = 1, tintG = 1, tintB = 1, tintA = 1;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    // A canvas of the window's gui-scaled size.
    public GuiGraphics(Minecraft minecraft) {
        this(minecraft.m_91268_().m_85445_(), minecraft.m_91268_().m_85446_());
    }

    public BufferedImage image() {
        return image;
    }

    public void saveTo(Path path) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            ImageIO.write(image, "png", path.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PoseStack m_280168_() {
        return pose;
    }

    // --- fills -----------------------------------------------------------------------------

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        prepare();
        g.setPaint(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        if ((colorTop >>> 24) == 0 && (colorBottom >>> 24) == 0) {
            return;
        }
        prepare();
        g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // --- scissor ---------------------------------------------------------------------------

    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? r : outer.intersection(r));
    }

    public void m_280618_() {
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
    }

    // --- text ------------------------------------------------------------------------------

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : m_280649_(font, font.sequence(text), x, y, color, shadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : m_280649_(font, FormattedCharSequence.forward(text, Style.f_131099_), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    // Draws text with its top-left at (x, y); a style colour replaces the colour's rgb. Returns the end x.
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000; // no alpha given: opaque
        }
        if (shadow) {
            paintText(text, x + 1, y + 1, color, true);
        }
        paintText(text, x, y, color, false);
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    private void paintText(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        prepare();
        int alpha = color >>> 24;
        int[] cx = {x};
        text.accept((index, style, cp) -> {
            int rgb = color & 0xFFFFFF;
            boolean bold = false;
            if (style != null) {
                TextColor tc = style.getColor();
                if (tc != null) {
                    rgb = tc.getValue() & 0xFFFFFF;
                }
                bold = style.isBold();
            }
            if (shadow) {
                rgb = (rgb >> 16 & 0xFF) / 4 << 16 | (rgb >> 8 & 0xFF) / 4 << 8 | (rgb & 0xFF) / 4;
            }
            if (cp != ' ') {
                g.setPaint(new Color(alpha << 24 | rgb, true));
                g.setFont(bold ? BOLD_FONT : TEXT_FONT);
                g.drawString(new String(Character.toChars(cp)), cx[0], y + 7);
            }
            // Every character, bold or not, moves the pen 6 px. In Minecraft a bold glyph advances
            // one pixel further.
            cx[0] += Font.CHAR_WIDTH;
            return true;
        });
    }

    private static java.awt.Font pickFont(int style) {
        java.awt.Font f = new java.awt.Font("DejaVu Sans Mono", style, 9);
        if (!f.getFamily().equals("DejaVu Sans Mono")) {
            f = new java.awt.Font(java.awt.Font.MONOSPACED, style, 9);
        }
        return f;
    }

    // --- textures --------------------------------------------------------------------------

    public void m_280246_(float r, float g, float b, float a) {
        tintR = r;
        tintG = g;
        tintB = b;
        tintA = a;
    }

    // blit: the (u, v, width, height) region of a texture whose full size is (texWidth, texHeight),
    // drawn at (x, y). The texture is read from the class path at assets/<namespace>/<path>; a
    // missing texture draws nothing.
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int texWidth, int texHeight) {
        BufferedImage tex = texture(texture);
        // In the game, a texture that cannot be found is drawn as Minecraft's missing-texture
        // pattern instead of leaving the area empty.
        if (tex == null || width <= 0 || height <= 0) {
            return;
        }
        double sx = tex.getWidth() / (double) texWidth;
        double sy = tex.getHeight() / (double) texHeight;
        int u1 = (int) Math.round(u * sx), v1 = (int) Math.round(v * sy);
        int u2 = (int) Math.round((u + width) * sx), v2 = (int) Math.round((v + height) * sy);
        u1 = clamp(u1, tex.getWidth()); u2 = clamp(u2, tex.getWidth());
        v1 = clamp(v1, tex.getHeight()); v2 = clamp(v2, tex.getHeight());
        if (u2 <= u1 || v2 <= v1) {
            return;
        }
        BufferedImage region = tinted(tex.getSubimage(u1, v1, u2 - u1, v2 - v1));
        prepare();
        g.drawImage(region, x, y, x + width, y + height, 0, 0, region.getWidth(), region.getHeight(), null);
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(max, v));
    }

    private BufferedImage tinted(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < src.getHeight(); j++) {
            for (int i = 0; i < src.getWidth(); i++) {
                int c = src.getRGB(i, j);
                int a = Math.round((c >>> 24) * tintA);
                int r = Math.round((c >> 16 & 0xFF) * tintR);
                int gr = Math.round((c >> 8 & 0xFF) * tintG);
                int b = Math.round((c & 0xFF) * tintB);
                out.setRGB(i, j, a << 24 | r << 16 | gr << 8 | b);
            }
        }
        return out;
    }

    private static BufferedImage texture(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        return TEXTURES.computeIfAbsent(path, p -> {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = GuiGraphics.class.getClassLoader();
            }
            try (InputStream in = loader.getResourceAsStream(p)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    // --- items -----------------------------------------------------------------------------

    // renderItem: a 16x16 placeholder tile (colour from the item's name, with its first letter).
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        String name = stack.m_41720_().m_41466_().getString();
        // Minecraft draws the item's model here. In this stub each colour channel is the name's
        // hash masked into 0x40..0x7F, so equal names always give the same tile.
        int rgb = name.hashCode() & 0x7F7F7F | 0x404040;
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        m_280637_(x + 1, y + 1, 14, 14, 0xFF000000 | (rgb >> 1 & 0x7F7F7F));
        if (!name.isEmpty()) {
            String letter = name.substring(0, name.offsetByCodePoints(0, 1));
            m_280056_(Minecraft.m_91087_().f_91062_, letter, x + 5, y + 4, 0xFFFFFFFF, true);
        }
    }

    // --- state -----------------------------------------------------------------------------

    // Applies the scissor (in gui pixels) and the pose's 2D part to the awt painter.
    private void prepare() {
        g.setTransform(new AffineTransform());
        Rectangle clip = scissors.peek();
        g.setClip(clip);
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }
}
