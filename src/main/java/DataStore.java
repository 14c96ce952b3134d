final class DataStore
{

	ScoreTable scoreTable = new ScoreTable();
}
