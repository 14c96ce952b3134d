/*
 * Turns a help topic name into a fixed block of text and breaks it into lines of at most 20
 * characters. showHelp records the topic as title and picks the text. wrapText then splits it on
 * single spaces with splitString and packs the words greedily with wrapWords.
 */
import java.util.Vector;

final class ScreenRouter
{

	String title;

	ScreenRouter(TextRenderer textrenderer)
	{
	
	}


	
	/**
	 * Collects the pieces between occurrences of s1 in a Vector, then copies them to an array.
	 * Adjacent separators give empty pieces, and text with no separator gives one piece: "a  b"
	 * split on " " gives "a", "", "b".
	 */
	private static String[] splitString(String s, String s1)
	{
		int i = 0;
		Vector vector = new Vector();
		int k = s.indexOf(s1);

		do
		{
			if(k >= s.length() || k == -1)
			{
			    break;
			}
			vector.addElement(s.substring(i, k));
			i = k + s1.length();
			k = s.indexOf(s1, k + s1.length());
		} while(true);
		
		
		
		// For a one-character separator, (i + 1) - s1.length() equals i, so the text after the
		// last separator is kept: "ab cd" ends with i = 3 and adds "cd".
		vector.addElement(s.substring((i + 1) - s1.length()));
		String as[] = new String[vector.size()];
		
		
		
		int j = 0;
		do
		{
			if(j >= vector.size())
			{
			    break;
			}
			as[j] = (String)vector.elementAt(j);
			j++;
		} while(true);
		
		
		
		
		
		return as;
	}

	private void wrapText(String s, int i)
	{
		String as[] = splitString(s, " ");
		
		
		wrapWords(as, i);
	}

	// Greedy word wrap to lines of at most i characters; the result has one spare trailing slot.
	private static String[] wrapWords(String as[], int i)
	{
		String s3 = "";
		String s1 = "";
		Vector vector = new Vector();
		for(int k = 0; k < as.length; k++)
		{
			// The first word starts the line without a space. With words "ab" and "cd" and i = 5,
			// "ab cd" is 5 and fits, but "ab cd ef" is 8, so "ab cd" is stored and "ef" starts the
			// next line.
			String s2 = k == 0 ? as[k] : s1 + " " + as[k];
			if(s2.length() > i)
			{
				vector.addElement(s1);
				s2 = as[k];
			}
			s3 = s1 = s2;
		}

		// The loop stores a line only when the next word overflows it, so the last partial line is
		// added here.
		vector.addElement(s3);


		
		String as1[] = new String[vector.size() + 1];
		
		
		int j = 0;
		do
		{
			if(j >= vector.size())
			{
				
			    break;
			}
			as1[j] = (String)vector.elementAt(j);
			j++;
		} while(true);
		return as1;
	}

	final void showHelp(String s)
	{
		String s1 = "";
		// title is set before the topic is matched, so an unknown topic still changes title but
		// returns without wrapping any text.
		title = s;
		if(s.equals("Instructions"))
		{
		
			s1 = "Use the Fire / 5 key to choose the direction. Press 5 to start the power meter. When you have reached the desired power, press 5 again. Keep your eye on the power meter and press 5 again as close to the orange line for the greatest accuracy.Watch for the wind direction as that can have a big impact on the direction of the ball.";
			
		} else
		
		if(s.equals("About Fugumobile"))
		
		{
			s1 = "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.studio.example. What are you waiting for? Get Hooked!";
		} else
		
		if(s.equals("Start Copy"))
		
		{
			s1 = "Selection trials for the Most Valuable Hoopstar (MVH) are on and you are up, one on one with the basket in a time trial to score as many points to be the next 'Most Valuable Hoopstar'. Good luck and dunk your way to fame and fortune.";
		} else
		
		if(s.equals("Submit"))
		{
			
			s1 = "Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)";
		} else
		
		if(s.equals("Global Scorecard"))
		{
		
			s1 = "Retrieval of Global Scorecard depends on carrier network and handset compatibility";
		}else
		
		if(s.equals("leaderboard"))
		
		{
			s1 = "Go to www.sponsor.example to check out the Leader Board. Remember, the player at the top of the Leader Board on 12 July will win a rugby ball signed by the current All Blacks team!";
		} else
		{
			return;
		}
		wrapText(s1, 20);
		
	}
}
