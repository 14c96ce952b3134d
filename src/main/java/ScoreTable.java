/*
 * The scores the screens show: the five best local names and scores, best first, and the rows
 * of the global scorecard as name and score.
 */
final class ScoreTable
{

	String names[] = { "", "", "", "", "" };

	String values[] = { "", "", "", "", "" };

	String globalScores[][] = new String[10][2];

	ScoreTable()
	{
		for(int i = 0; i < 10; i++)
		{
			globalScores[i][0] = "";
			globalScores[i][1] = "";
		}
	}
}
