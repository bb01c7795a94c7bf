/**
 * Runs the game loop: each pass advances the current level one round, or several when fastForward
 * is set, then asks the board to repaint and sleeps in delay-millisecond steps until the canvas
 * has drawn the frame. Setting forceBreak ends the thread without a try-over; a finished level
 * leaves the loop and calls tryOver.
 */
class GameThread implements Runnable {
	private Boulderland bl;

	GameThread(Boulderland bl) {
		super();
		this.bl = bl;
	}

	public void run() {
		boolean levelOver = false;
		try {
			BoardCanvas bc;
			loop:
			while (true) {
				if (Boulderland.forceBreak) {
					Boulderland.forceBreak = false;
					return;
				}
				// paused: wait without advancing the game
				if (Boulderland.mode == Boulderland.MODE_PAUSE) {
					if (Boulderland.forceBreak) {
						Boulderland.forceBreak = false;
						return;
					}
					continue;
				}
				// Catches up fastForward rounds at once, with one repaint at the end.
				if (Boulderland.fastForward > 0) {
					int frames = Boulderland.fastForward;
					Boulderland.fastForward = 0;
					for (int i = 0; i < frames; i++) {
						Level level = Game.getLevel();
						if (level == null) {
							Boulderland.error("Thread: Level==null", null);
						} else {
							levelOver = level.round();
							if (levelOver)
								break;
							if (level.getPlayMap() == null)
								Boulderland.error("Thread: PlayMap==null",
										null);
							int timer = level.getPlayMap().getTimer();
							// The time display changes only every tenth tick, showing timer/10.
							if (timer % 10 == 0)
								Boulderland.south.setDisplay(SouthCanvas.TIME, timer / 10);
						}
					}
					if (levelOver)
						break loop;
				} else {
					Level level = Game.getLevel();
					if (level == null) {
						Boulderland.error("Thread: Level==null", null);
					} else {
						levelOver = level.round();
						if (levelOver)
							break loop;
						if (level.getPlayMap() == null)
							Boulderland.error("Thread: PlayMap==null", null);
						int timer = level.getPlayMap().getTimer();
						if (timer % 10 == 0)
							Boulderland.south.setDisplay(SouthCanvas.TIME, timer / 10);
					}
				}
				bc = Boulderland.bc;
				bc.updated = false;
				bc.repaint();
				Boulderland.south.updateDisplays();
				// Waits for the canvas's update to set updated, checking forceBreak between
				// sleeps.
				while (true) {
					if (Boulderland.forceBreak) {
						Boulderland.forceBreak = false;
						return;
					}
					try {
						Thread.sleep(Boulderland.delay, 0);
					} catch (Exception e) {
					}
					if (bc.updated)
						break;
				}
			}
		} catch (Exception e) {
			Boulderland.error("Thread Error:", e);
		}
		// An exception also reaches tryOver, after being reported.
		bl.tryOver();
	}
}
