/*
 * Bitmap font. The font image is one row of glyph cells for the printable ASCII characters ' '
 * (32) to '~' (126), each a 95th of the image wide and the image's full height; '{' and '}' hold
 * the up and down scroll marks. setFont picks the image and the gap between letters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class TextRenderer
{

	Image font;

	int gap;

	final void setFont(Image image, int i)
	{
		font = image;
		gap = i;
	}

	// Draws s centred on x with its top at y.
	final void drawString(Graphics g, String s, int x, int y)
	{
		int cell = font.getWidth() / 95;
		int left = x - (s.length() * (cell + gap) - gap) / 2;
		for(int k = 0; k < s.length(); k++)
		{
			int glyph = s.charAt(k) - 32;
			if(glyph >= 0 && glyph < 95)
			{
				g.drawRegion(font, glyph * cell, 0, cell, font.getHeight(), Sprite.TRANS_NONE, left + k * (cell + gap), y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
