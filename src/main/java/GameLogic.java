/**
 * Runs one throw at a time as a phase machine. advance steps from idle through direction
 * (aimDirection), power and accuracy, then waits in phase 5 until BallState calls launch. In flight,
 * update applies velocity, gravity and wind, and checkShot sorts the landing spot into nextPhase,
 * which update switches to once the ball drops or leaves the sides. Three balls make a round.
 * setController must run before update or reset, because randomizeWind uses controller.
 */
final class GameLogic
{

	GameApp controller;

	// Ball position and velocity, scaled by 16 per screen unit
	int x;

	int y;

	int velocityX;

	int velocityY;

	int phase;

	int frame;

	int power;

	int aimDirection;

	int accuracy;

	int wind;

	int score;

	boolean ballBehindPosts;

	int ballsLeft;

	int nextPhase;

	GameLogic()
	{
		frame = 0;
		power = 0;
		aimDirection = 0;
		accuracy = 0;
		wind = 0;
		score = 0;
		ballBehindPosts = false;
		ballsLeft = 3;
		resetState();
	}

	final void setController(GameApp gameapp)
	{
		controller = gameapp;
		randomizeWind();
	}

	final void reset()
	{
		resetState();
		randomizeWind();
		score = 0;
		ballBehindPosts = false;
		ballsLeft = 3;
	}

	private void resetState()
	{
		ballBehindPosts = false;
		phase = 0;
		x = 88 << 4;
		y = 180 << 4;
		frame = 0;
		power = 0;
		aimDirection = 0;
		accuracy = 0;
	}

	private void randomizeWind()
	{
		// i runs from -10 to 9, so wind is -12 to -3 or 3 to 12 and never lies between -2 and 2: i
		// = -1 gives -3, and i = 0 gives 3.
		int i = controller.randomInt(20) - 10;
		if(i < 0)
		{
			
			wind = i - 2;
			return;
		} else
		{
			
			wind = i + 3;
			return;
		}
	}

	final void update()
	{
		frame++;
		switch(phase)
		{
		default:
			break;

		case 5: // '\005'
			break;

		case 2: // '\002'
			// frame advances twice per update here, so the meter moves at double speed;
			// power climbs 0 to 37, then falls back to 0 over the 76-frame cycle.
			frame++;
			frame %= 76;
			if(frame < 38)
			{
				power = frame % 76;
			} else
			{
				power = 75 - frame % 76;
			}
			break;

		case 4: // '\004'
			frame++;
			frame %= 26;
			if(frame < 13)
			{
				// accuracy climbs 0 to 12, then falls back to 0 over 26 frames.
				accuracy = frame % 26;
			} else
			{
				accuracy = 25 - frame % 26;
			}
			break;

		case 1: // '\001'
			frame %= 28;
			// aimDirection changes every second frame, climbing 0 to 6 and falling back to 0 over
			// 28 frames; launch centres it by subtracting 3.
			if(frame >> 1 < 7)
			{
				aimDirection = (frame >> 1) % 14;
			} else
			{
				aimDirection = 13 - (frame >> 1) % 14;
			}
			controller.canvas.loadAimImage(aimDirection);
			break;

		case 33: // '!'
		case 3: // '\003'
			x += velocityX;
			y += velocityY;
			if((frame & 1) == 0)
			{
				// On every second frame, gravity adds 16 to velocityY and wind adds twice its
				// value to velocityX.
				velocityX += wind << 1;
				velocityY += 16;
			}
			if(phase == 3 && frame >= 16)
			{
				checkShot();
			}
			break;
		}
		// The frame > 24 test keeps the ball in flight for at least 25 frames before the floor
		// check can end it with the phase checkShot chose.
		if((phase == 3 || phase == 33) && frame > 24 && (y >= 145 << 4 || x < -20 << 4 || x > 148 << 4))
		{
			phase = nextPhase;
		}
	}

	final int getAnimFrame()
	{
		if(phase != 3 && phase != 6 && phase != 7 && phase != 8 && phase != 33)
		{
			return 0;
		}
		// Frames 0 to 23 map to images 0 to 5 in steps of four; later frames hold image 5.
		if(frame < 24)
		{
			return frame >> 2;
		} else
		{
			return 5;
		}
	}

	public final void handleKey(int i)
	{
		switch(i)
		{
		case 5: // '\005'
		case 10: // '\n'
			advance();
			break;

		case 16: // '\020'
		case 18: // '\022'
			controller.togglePause();
			break;
		}
	}

	final void launch()
	{
		// Only the waiting phase 5 launches, so a call at any other time is ignored.
		if(phase == 5)
		{
			velocityY = -112 - power * 2;
			// Example: power 20, aimDirection 4 and accuracy 8 give velocityY = -152 and velocityX =
			// 152 * 1 / 2 + (2 << 2) = 84; aimDirection 3 with accuracy 6 throws straight up.
			velocityX = (Math.abs(velocityY) * (aimDirection - 3)) / 2 + (accuracy - 6 << 2);
			phase = 3;
			frame = 0;
		}
	}

	public final void handleKeyRelease(int i)
	{
		switch(i)
		{
		case 15: // '\017'
		case 17: // '\021'
			controller.showMenu(false);
			break;
		}
	}

	private void advance()
	{
		switch(phase)
		{
		case 0: // '\0'
			phase = 1;
			frame = 0;
			// Starting a throw clears the previous accuracy and power readings.
			accuracy = 0;
			power = 0;
			break;

		case 1: // '\001'
			phase = 2;
			frame = 0;
			break;

		case 2: // '\002'
			phase = 4;
			frame = 0;
			break;

		case 4: // '\004'
			// The ball goes to BallState here; the launch itself comes later through
			// controller.kick.
			controller.startRunUp();
			phase = 5;
			frame = 0;
			break;

		case 6: // '\006'
		case 8: // '\b'
			phase = 0;
			resetState();
			randomizeWind();
			// The result screen returns to idle with a new start position and wind, and BallState
			// frame is cleared for the next throw.
			controller.canvas.shotState.frame = 0;
			break;

		case 7: // '\007'
			phase = 0;
			resetState();
			randomizeWind();
			controller.canvas.shotState.frame = 0;
			break;

		case 10: // '\n'
			controller.submitScore();
			break;

		case 9: // '\t'
			controller.submitScore();
			break;

		case 99: // 'c'
		case 100: // 'd'
			controller.submitScore();
			break;

		default:
			break;

		case 5: // '\005'
		case 3: // '\003'
			break;
		}
	}

	// Classifies where the ball is once the shot has travelled far enough
	private void checkShot()
	{
		int cellX = x >> 4;
		int cellY = y >> 4;
		int result = -1;
		// Result 3 keeps phase 3, so this flag stops later frames of the same flight from being
		// sorted again.
		if(!ballBehindPosts)
		{
			if(cellX < 52)
			{
				result = 0;
			} else
			if(cellX <= 62)
			{
				result = 1;
			} else
			if(cellX < 117)
			{
				// Between columns 63 and 116, the row decides: above 97 gives 3, 97 to 102 gives
				// 5, and below that gives 4. For example, x = 1600 and y = 1584 give cell (100,
				// 99) and result 5.
				if(cellY < 97)
				{
					result = 3;
				} else
				if(cellY <= 102)
				{
					result = 5;
				} else
				{
					result = 4;
				}
			} else
			if(cellX < 130)
			{
				result = 2;
			} else
			{
				result = 0;
			}
		}
		if(result == -1)
		{
			return;
		}
		nextPhase = 6;
		switch(result)
		{
		case 4: // '\004'
		case 0: // '\0'
			ballBehindPosts = true;
			nextPhase = 8;
			break;

		case 3: // '\003'
			score++;
			nextPhase = 7;
			ballBehindPosts = true;
			break;
		}
		// Every result except 3 uses up a ball and switches to phase 33, which keeps the ball
		// flying but stops further checks.
		if(result != 3)
		{
			ballsLeft--;
			phase = 33;
			if(ballsLeft <= 0)
			{
				if(score >= 3)
				{
					// frame is reset, so the last ball flies at least 25 more frames before phase
					// 100 (score reached 3) or phase 10.
					frame = 0;
					nextPhase = 100;
				} else
				{
					frame = 0;
					nextPhase = 10;
				}
			}
		}
	}
}
