/**
 * Runs a short release count and fires the shot on its last step. start arms it from idle. Each
 * update raises frame every second tick, launches at 5, then sets frame to -1 and goes idle,
 * passing frame to loadMessageImage every time.
 */
public final class BallState
{

	GameApp controller;

	int state;

	int frame;

	int tick;

	BallState()
	{
		tick = 0;
		frame = 0;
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
				if(frame < 5)
				{
					frame++;
					if(frame == 5)
					{
						controller.kick();
					}
				} else
				{
					frame = -1;
					state = 0;
				}
			}
			break;
		}
		controller.canvas.loadMessageImage(frame);
	}


	final void start()
	{
		if(state == 0)
		{
			state = 1;
		}
	}
}
