/**
 * Runs a short release count and fires the shot on its last step. start arms it from idle. Each
 * update raises power every second tick, launches at 5, then sets power to -1 and goes idle,
 * passing power to loadBadgeImage every time.
 */
public final class BallState
{

	GameApp controller;

	int state;

	int power;

	int tick;

	BallState()
	{
		tick = 0;
		power = 0;
		state = 0;
	}

	final void update()
	{
		tick++;
		switch(state)
		{
		case 1: // '\001'
			// Advance every other tick; launch the shot when the animation reaches its last frame
			if((tick & 1) == 0)
			{
				if(power < 5)
				{
					power++;
					if(power == 5)
					{
						controller.resetPower();
					}
				} else
				{
					power = -1;
					state = 0;
				}
			}
			break;
		}
		controller.state.loadMessageImage(power);
	}


	final void start()
	{
		if(state == 0)
		{
			state = 1;
		}
	}
}
