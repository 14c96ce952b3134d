/*
 * Draws and drives a two-level picker on a 128 by 128 area: a scrolling strip of the letters a to
 * z, and below it the region names filed under the chosen letter. letters and regions are indexed
 * together, so regions must keep exactly 26 rows. Keys move countryIndex and regionIndex with
 * wraparound. Confirming copies the chosen name to the score client and shows its next step. The
 * two images passed in go to TextRenderer.setFont to draw normal and highlighted text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuView
{

	GameApp controller;

	Image font;

	Image highlightFont;

	int countryIndex;

	int regionIndex;

	String regions[][];

	String letters[];

	Image arrowImages[];

	MenuView(Image image, Image image1, GameApp gameapp)
	{
		font = null;
		highlightFont = null;
		countryIndex = 0;
		regionIndex = 0;
		controller = gameapp;
		letters = (new String[] {
				"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", 
				"k", "l", "m", "n", "o", "p", "q", "r", "s", "t", 
				"u", "v", "w", "x", "y", "z"
		});
		// There is one row per entry in letters. Every row ends with "other", so no row is empty
		// and regionIndex 0 is valid for each.
		regions = (new String[][] {
				new String[] {
					"Auckland", "other"
				}, new String[] {
					"Bay of Plenty", "Buller", "other"
				}, new String[] {
					"Canterbury", "Counties", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"East Coast", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"other"
				}, new String[] {
					"Hawke's Bay", "Horowhenua Kapiti", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"other"
				}, new String[] {
					"King Country", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"Manawatu", "Mid Canterbury", "other"
				}, new String[] {
					"North Harbour", "North Otago", "Northland", "other"
				}, new String[] {
					"Otago", "other"
				}, new String[] {
					"Poverty Bay", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"other"
				}, new String[] {
					"South Canterbury", "Southland", "other"
				}, new String[] {
					"Taranaki", "Tasman", "Thames Valley", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"other"
				}, new String[] {
					"Waikato", "Wairarapa Bush", "Wanganui", "Wellington", "West Coast", "other"
				}, new String[] {
					"other"
				}, new String[] {
					"other"
				}, new String[] {
					"other"
				}
		});
		arrowImages = new Image[2];

		try {

			arrowImages[0] = Image.createImage("/text/p0.png");
			arrowImages[1] = Image.createImage("/text/p1.png");
		}
		catch (IOException e) {

		}

		font = image;
		highlightFont = image1;
	}

	public final void paint(Graphics g, TextRenderer r)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 128);
		r.setFont(font, 1);
		r.drawString(g, "select your country", 64, 5);
		r.drawString(g, "{", 64, 27);
		r.drawString(g, "}", 64, 116);
		g.drawImage(arrowImages[1], 3, 17, Graphics.LEFT | Graphics.TOP);
		g.drawImage(arrowImages[0], 120, 17, Graphics.LEFT | Graphics.TOP);
		// Letter strip shows 11 letters and scrolls once the selection passes the last one
		for(int i = 0; i < 11; i++)
		{
			if(countryIndex < 11)
			{
				r.setFont(i != countryIndex ? font : highlightFont, 1);
				r.drawString(g, letters[i], 13 + (i * 10), 17);
			} else
			{
				r.setFont(i != 10 ? font : highlightFont, 1);
				// Once the selection passes the eleventh letter, the window shifts so the chosen
				// letter sits in the last slot: countryIndex 15 shows letters 5 to 15 (f to p),
				// with p highlighted.
				r.drawString(g, letters[(i + countryIndex) - 10], 13 + (i * 10), 17);
			}
		}

		// Only the w row has more than five names, so only that row takes the scrolling branch.
		if(regions[countryIndex].length <= 5)
		{
			for(int j = 0; j < regions[countryIndex].length; j++)
			{
				r.setFont(j != regionIndex ? font : highlightFont, 1);
				r.drawString(g, regions[countryIndex][j], 64, 37 + (j * 10));
			}

		} else
		{
			for(int k = 0; k < 5; k++)
			{
				if(regionIndex < 5)
				{
					r.setFont(k != regionIndex ? font : highlightFont, 1);
					r.drawString(g, regions[countryIndex][k], 64, 37 + (k * 10));
				} else
				{
					r.setFont(k != 4 ? font : highlightFont, 1);
					// Past the fifth row the list scrolls so the selection stays on row 4:
					// regionIndex 5 shows entries 1 to 5.
					r.drawString(g, regions[countryIndex][(k + regionIndex) - 4], 64, 37 + (k * 10));
				}
			}

		}
	}

	public final void handleKey(int i)
	{
		switch(i)
		{
		case 2: // '\002'
		case 11: // '\013'
			regionIndex = regionIndex <= 0 ? regionIndex + (regions[countryIndex].length - 1) : regionIndex - 1;
			break;

		case 8: // '\b'
		case 12: // '\f'
			regionIndex = regionIndex >= regions[countryIndex].length - 1 ? 0 : regionIndex + 1;
			break;

		case 4: // '\004'
		case 13: // '\r'
			// Rows differ in length, so changing letter resets regionIndex; a kept index could run
			// past a shorter row. Index 0 wraps to 25, and 25 wraps to 0.
			countryIndex = countryIndex <= 0 ? countryIndex + 25 : countryIndex - 1;
			regionIndex = 0;
			break;

		case 6: // '\006'
		case 14: // '\016'
			countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
			regionIndex = 0;
			break;

		case 5: // '\005'
		case 10: // '\n'
			// For example, countryIndex 0 with regionIndex 1 stores "other".
			controller.midlet.scoreClient.region = regions[countryIndex][regionIndex];
			controller.midlet.scoreClient.showStep(1);
			break;
		}
	}
}
