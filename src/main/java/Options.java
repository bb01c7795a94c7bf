/*
 * Holds one level's settings and their defaults, and writes them as "key = value;" lines. It also
 * keeps a table of RGB multipliers for each tile index. setColors resets every entry to 1, then
 * applies scheme-specific triples to groups of tile indices through colorize. Each group array
 * lists single indices, or a start index followed by the negated end of a range. save writes only
 * the scheme number, not the table.
 */
import java.io.PrintStream;

class Options
{

  String name;
  String author;
  double amoebaSpeed;
  int amoebaMaximalSize;
  /**
   * Stored at ten times the number the settings dialog shows and accepts, so the default 1500
   * appears there as 150. magicDuration is stored the same way.
   */
  int totalTime;
  int gemsNeeded;
  int gemValue;
  int bonusGemValue;
  int magicDuration;
  double bubblePlop;
  double slimePerm;
  boolean bonusLevel;
  /**
   * One red, green and blue triple per tile index from 0 to STCOUNT-1. resetColors sets them all
   * to 1, which is the state for scheme 0.
   */
  double colors[][] = new double[Field.STCOUNT][3];
  /**
   * The scheme number last passed to setColors. It is written by save only when it is non-zero.
   */
  int colorIndex;

  /**
   * Names written before each value by save. bonusLevelKey is written on its own, with no value,
   * and only when the flag is set.
   */
  static final String nameKey = "name";
  static final String authorKey = "author";
  static final String amoebaSpeedKey = "amoebaSpeed";
  static final String amoebaMaxSizeKey = "amoebaMaxSize";
  static final String totalTimeKey = "totalTime";
  static final String gemsNeededKey = "gemsNeeded";
  static final String gemValueKey = "gemValue";
  static final String bonusGemValueKey = "bonusGemValue";
  static final String magicDurationKey = "magicDuration";
  static final String bubblePlopKey = "bubblePlop";
  static final String slimePermKey = "slimePerm";
  static final String bonusLevelKey = "bonusLevel";
  static final String colorsKey = "colors";

  // A negative entry marks the inclusive end of a range started by the
  // entry before it.
  static int[] boulders = {Field.ST_BOULDER, Field.ST_BLOCK};
  static int[] mud = {Field.ST_MUD};
  /**
   * For example, ST_MAN through ST_MAN_RIG3 inclusive is 13 indices. boulders holds the two single
   * indices ST_BOULDER and ST_BLOCK.
   */
  static int[] men = {Field.ST_MAN, -Field.ST_MAN_RIG3};
  static int[] walls = {Field.ST_WALL, Field.ST_WALL1, Field.ST_ENTRANCE, Field.ST_EXIT, Field.ST_HGROW,
    Field.ST_VGROW, Field.ST_MAGIC, Field.ST_MAGIC1, Field.ST_MAGIC2, Field.ST_MAGIC3, Field.ST_BRICK};
  static int[] amoeba = {Field.ST_AMOEBA, -Field.ST_AMOEBA3};
  static int[] slime = {Field.ST_SLIME, -Field.ST_SLIME3};
  static int[] fly = {Field.ST_FLY, -Field.ST_FLY3};
  static int[] ghost = {Field.ST_GHOST, -Field.ST_GHOST3};
  static int[] bubble = {Field.ST_BUBBLE, -Field.ST_BUBBLE4};
  static int[] gem = {Field.ST_GEM, -Field.ST_GEM7};
  /**
   * A range can only end at an index above 0: an entry of 0 cannot be negative, so colorize treats
   * it as a single index.
   */
  static int[] worm = {Field.ST_WORM, Field.ST_WORM1, Field.ST_WORM2, Field.ST_WORM3, Field.ST_TAIL};

  Options() 
    {
      name = "Untitled";
      author = "Unknown";
      amoebaSpeed = 0.040000000000000036;
      amoebaMaximalSize = 100;
      totalTime = 1500;
      gemsNeeded = 1;
      gemValue = 25;
      bonusGemValue = 50;
      magicDuration = 300;
      bubblePlop = 0;
      slimePerm = 0.2;
      bonusLevel = false;
      // This leaves the table at all ones, which matches colorIndex 0 set below.
      resetColors();
      colorIndex = 0;
    }

  /**
   * Writes name and author in quotes, then the bonusLevel flag if set, then each number, then the
   * scheme if it is non-zero. Doubles use Java's default string form; for example, 0.2 prints as
   * "0.2".
   */
  void save(PrintStream out) throws Exception
    {
      out.println(nameKey + " = \"" + name + "\";");
      out.println(authorKey + " = \"" + author + "\";");
      if (bonusLevel) {
	out.println(bonusLevelKey + ";");
      }
      out.println(amoebaSpeedKey + " = " + amoebaSpeed + ";");
      out.println(amoebaMaxSizeKey + " = " + amoebaMaximalSize + ";");
      out.println(totalTimeKey + " = " + totalTime + ";");
      out.println(gemsNeededKey + " = " + gemsNeeded + ";");
      out.println(gemValueKey + " = " + gemValue + ";");
      out.println(bonusGemValueKey + " = " + bonusGemValue + ";");
      out.println(magicDurationKey + " = " + magicDuration + ";");
      out.println(bubblePlopKey + " = " + bubblePlop + ";");
      out.println(slimePermKey + " = " + slimePerm + ";");
      if (colorIndex != 0) {
	// Print it only if it is not 0 because that's the default
	// anyway.
	out.println(colorsKey + " = " + colorIndex + ";");
      }
    }

  /**
   * The reset comes first so that groups a scheme does not touch fall back to 1. Schemes 3 to 6
   * leave gems at 1, and no scheme recolours men, amoeba, slime or bubble. A number outside 1 to 6
   * is still stored but recolours nothing.
   */
  void setColors(int scheme)
    {
      resetColors();
      colorIndex = scheme;
      switch (colorIndex) {
      case 1:
        colorize(walls, 0.8, 1.0, 1.1);
	colorize(mud, 0.1, 1.5, 1.6);
        colorize(gem, 1.2, 1.1, 1.1);
	colorize(boulders, 0.9, 0.9, 1.3);
	colorize(fly, 1.0, 1.8, 1.6);
	colorize(ghost, 0.4, 0.8, 1.5);
	colorize(worm, 0.9, 0.9, 1.7);
	break;
      case 2:
        colorize(walls, 1.9, 0.7, 1.5);
	colorize(mud, 2.4, 1.4, 0.1);
        colorize(gem, 1.7, 0.5, 1.0);
	colorize(boulders, 1.2, 1.0, 1.0);
        colorize(fly, 1.7, 1.2, 1.2);
        colorize(ghost, 0.9, 0.6, 0.6);
        colorize(worm, 1.4, 1.3, 1.1);
	break;
      case 3:
	colorize(walls, 0.4, 1.3, 1.7);
	colorize(mud, 0.9, 1.2, 0.6);
	colorize(boulders, 0.8, 1.0, 1.0);
	colorize(fly, 0.5, 1.4, 0.7);
	colorize(ghost, 0.7, 1.6, 0.7);
	colorize(worm, 0.7, 1.0, 1.1);
	break;
      case 4:
	colorize(walls, 1.6, 1.0, 0.3);
	colorize(mud, 0.8, 0.6, 0.8);
	colorize(boulders, 0.8, 0.6, 0.4);
	colorize(fly, 0.9, 1.2, 0.7);
	colorize(ghost, 0.7, 0.2, 1.0);
	colorize(worm, 0.9, 0.9, 0.9);
	break;
      case 5:
	colorize(walls, 0.6, 1.0, 1.3);
	colorize(mud, 0.6, 0.4, 1.6);
	colorize(boulders, 0.9, 0.5, 1.4);
	colorize(fly, 1.1, 0.9, 1.2);
	colorize(ghost, 0.4, 0.8, 1.5);
	colorize(worm, 0.9, 0.9, 1.7);
	break;
      case 6:
	colorize(walls, 1.5, 1.1, 1.5);
	colorize(mud, 1.4, 0.4, 0.8);
	colorize(boulders, 1.2, 1.1, 1.1);
	colorize(fly, 1.7, 1.2, 0.7);
	colorize(ghost, 0.9, 0.6, 0.6);
	colorize(worm, 0.8, 0.8, 0.8);
	break;
      }
    }

  /**
   * Trace for men, {ST_MAN, -ST_MAN_RIG3}: at o 0 the next entry is negative, so every index from
   * ST_MAN to ST_MAN_RIG3 gets the triple. For boulders, both entries are positive, so each is set
   * singly.
   */
  void colorize(int[] objs, double red, double green, double blue)
    {
      for (int o = 0; o < objs.length; o++) {
	if (o < objs.length - 1 && objs[o + 1] < 0) {
	  for (int o2 = objs[o]; o2 <= -objs[o + 1]; o2++) {
	    colors[o2][0] = red;
	    colors[o2][1] = green;
	    colors[o2][2] = blue;
	  }
	  // Skips the negated end marker so it is never used as an index.
	  o++;
	} else {
	  colors[objs[o]][0] = red;
	  colors[objs[o]][1] = green;
	  colors[objs[o]][2] = blue;
	}
      }
    }

  void resetColors()
    {
      for (int c = 0; c < Field.STCOUNT; c++) {
	colors[c][0] = colors[c][1] = colors[c][2] = 1;
      }
    }

}
