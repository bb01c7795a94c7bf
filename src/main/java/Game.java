/*
 * Holds the whole game state in static fields: lives, score, the current level and its 1-based
 * index. loadLevel reads a level file named from Boulderland.levelFiles, over a URL or, in
 * restricted mode, through Boulderland.getInputStream with the text cached per file; nextLevel and
 * newTry then restart play via level.start.
 */
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Hashtable;

public class Game {
	static Hashtable hash = new Hashtable();
	static int lives = 4;
	static int score = 0;
	static int levelIndex = 0;
	static Level level = null;
	static private URL baseURL;

	Game(URL url) {
		baseURL = url;
		lives = 4;
		score = 0;
	}

	Game(URL url, Level level) {
		baseURL = url;
		// A game built around one given level starts with no spare lives.
		lives = 0;
		score = 0;
		Game.level = level;
	}

	static void addScore(int add) {
		score += add;
		// Grants a life each time the score crosses a multiple of 1000; e.g. 980 plus 50 gives
		// 1030, and 1 > 0.
		if (score / 1000 > (score - add) / 1000)
			bonusLife();
		Boulderland.south.setDisplay(SouthCanvas.SCORE, score);
	}

	private static void bonusLife() {
		lives++;
		Boulderland.north.setMen(lives);
	}

	static Level getLevel() {
		return level;
	}

	static int getLevelIndex() {
		return levelIndex;
	}

	static int getLives() {
		return lives;
	}

	private static String getFileName() {
		String levelFile = (String) Boulderland.levelFiles
				.elementAt(levelIndex - 1);
		return "levels/" + Boulderland.levelLib + "/" + levelFile;
	}

	static void loadLevel(int levelIndex) {
		Game.levelIndex = levelIndex;
		try {
			String fileName = getFileName();
			if (!Boulderland.restricted) {
				InputStream ist = new URL(baseURL, fileName).openStream();
				level = new Level(ist);
				ist.close();
			} else {
				String text;
				if (!hash.containsKey(fileName)) {
					InputStream ist = Boulderland.getInputStream(fileName);
					byte[] buf = new byte[10000];
					int oldCount = 0;
					while (true) {
						int count = ist.read(buf, oldCount, buf.length
								- oldCount);
						if (count < 0)
							break;
						oldCount += count;
					}
					ist.close();
					// Each byte becomes one character with a zero high byte.
					text = new String(buf, 0, 0, oldCount);
					hash.put(fileName, text);
				}
				text = (String) hash.get(fileName);
				InputStream ist = new StringBufferInputStream(text);
				level = new Level(ist);
				ist.close();
			}
		} catch (Exception e) {
			// Any failure gives a 5x5 level whose name shows the error.
			level = new Level(5, 5);
			level.getOptions().name = "Load error!!!" + e.toString();
		}
		Boulderland.south.setDisplay(SouthCanvas.GEMSNEEDED, level.getOptions().gemsNeeded);
	}

	static void nextLevel() {
		levelIndex++;
		Boulderland.boulderland.setLoading(levelIndex);
		// Wraps to the first level after the last one.
		if (levelIndex > Boulderland.levelFiles.size())
			levelIndex = 1;
		loadLevel(levelIndex);
		Boulderland.boulderland.setLoading(-1);
		level.start();
	}

	static void newTry() {
		lives--;
		level.start();
	}
}
