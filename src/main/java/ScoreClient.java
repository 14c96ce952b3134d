final class ScoreClient
{

	GameApp controller;

	String region;

	ScoreClient(GameApp gameapp)
	{
		controller = gameapp;
	}

	final void showStep(int i)
	{
	}
}
