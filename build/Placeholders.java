// Build step (run by pom.xml before aapt): writes the app's placeholder images, one plain solid
// shape each, as PNG files into RES_DIR/drawable. Usage: java build/Placeholders.java RES_DIR
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class Placeholders {
	static final Color ORANGE = new Color(0xFFA500), GREY = new Color(0x999999), BLUE = new Color(0x3377DD);
	static File dir;

	public static void main(String[] args) throws Exception {
		dir = new File(args[0], "drawable");
		dir.mkdirs();
		write("ic_launcher", 48, 48, ORANGE, 0);
		write("ic_logo_yadi", 192, 64, ORANGE, 5);
		write("ic_logo_little_yadi", 96, 32, ORANGE, 5);
		write("pic_loading_yadi", 90, 160, ORANGE, 0);
		write("pic_ring_bind_btn", 96, 96, BLUE, 1);
		for (int i = 0; i < 5; i++) {
			write("ic_main_tab_0" + i + "_normal_yadi", 48, 48, GREY, i + 1);
			write("ic_main_tab_0" + i + "_selected_yadi", 48, 48, ORANGE, i + 1);
		}
	}

	/** shape: 0 fills the image; 1 circle, 2 square, 3 triangle, 4 diamond, 5 ring. */
	static void write(String name, int w, int h, Color color, int shape) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		int s = Math.min(w, h) - 8, x = 4, y = 4;
		switch (shape) {
			case 0: g.fillRect(0, 0, w, h); break;
			case 1: g.fillOval(x, y, s, s); break;
			case 2: g.fillRect(x + 4, y + 4, s - 8, s - 8); break;
			case 3: g.fillPolygon(new Polygon(new int[]{x + s / 2, x + s, x}, new int[]{y, y + s, y + s}, 3)); break;
			case 4: g.fillPolygon(new Polygon(new int[]{x + s / 2, x + s, x + s / 2, x}, new int[]{y, y + s / 2, y + s, y + s / 2}, 4)); break;
			default:
				g.fillRect(0, 0, w, h);
				g.setColor(Color.WHITE);
				g.fillOval(x + s / 4, y + s / 4, s / 2, s / 2);
		}
		g.dispose();
		ImageIO.write(img, "png", new File(dir, name + ".png"));
	}
}
