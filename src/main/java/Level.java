/*
 * Builds one game level from default options or a token stream of "key = value ;" statements,
 * keeping an untouched original map beside a working play map. The stream constructor fills the
 * options, the original map and an optional loaded replay. start() copies the original map into a
 * new play map and creates a fresh recording replay, so start must run before round() or save(out,
 * true). round() advances the play map one step, passing it both replays. save writes the options,
 * the original map and, on request, the recorded replay.
 */
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

//--------------------------------------------------------------------
class Level
{
	private Options options;
	/**
	 * Replay read from the stream; stays null when the input has no replay statement.
	 */
	private Replay inReplay;
	/**
	 * Recording created anew by each start(); null until then.
	 */
	private Replay outReplay;
	/**
	 * Working copy made by start(); null before it, so round() needs start() first.
	 */
	private Map playMap;
	/**
	 * Pristine layout that play never changes; start() copies it and save() writes it.
	 */
	private Map originalMap;
		
	/**
	 * Shared by the parser and save() so that saved output with a replay can be read back.
	 */
	static final String replayKey = "replay";
	
	
	//----------------------------------------------------------------
	Level(int width, int height)
	{
		options = new Options();
		// Blank level of the given size; no play map exists until start().
		originalMap = new Map(options, width, height);
		playMap = null;	
	}

	//----------------------------------------------------------------
	Level(InputStream in)
	{
			
		options = new Options();
		Scanner scanner = new Scanner(in);
		originalMap = null;
		playMap = null;

		try
		{
			while (true)
			{
				// Parsing stops at the first token that is not a String.
				Object next = scanner.next();			
				
				if (!(next instanceof String))
					break;
					
				String item = (String) next;
			
				if (item.equals("name"))
				{
					scanner.expectToken('=');	
					
					String string = scanner.next().toString();	
					options.name = string;
				}
				else if (item.equals("author"))
				{
					scanner.expectToken('=');	
					
					String string = scanner.next().toString();
					options.author = string;
				}
				else if (item.equals("amoebaSpeed"))
				{
					scanner.expectToken('=');	
					
					Object number = scanner.next();
									
					// Numbers arrive as Double; a non-number or out-of-range value is ignored and
					// the default stays.
					if ((number instanceof Double))
					{
						double value = ((Double)number).doubleValue();
						if (value >= 0 && value <= 1)
							options.amoebaSpeed = value;
					}
				}
				else if (item.equals("colors"))
				{
					scanner.expectToken('=');	
					
					Object number = scanner.next();
					
					if ((number instanceof Double))
					{
						// intValue truncates, so 3.7 selects colors 3.
						int value = ((Double)number).intValue();
						if (value >= 0 && value < 10)
							options.setColors(value);
					}
				}
				else if (item.equals("amoebaMaxSize"))
				{
					scanner.expectToken('=');
					
					Object number = scanner.next();
					
					if ((number instanceof Double))
					{
						int value = ((Double)number).intValue();
						if (value >= 0)
							options.amoebaMaximalSize = value;
					}
				}
				else if (item.equals("totalTime"))
				{
					scanner.expectToken('=');	
					
					Object number = scanner.next();
					
					if ((number instanceof Double))
					{
						int value = ((Double)number).intValue();
						if (value >= 1 && value < 10000)
							options.totalTime = value;
					}
				}
				else if (item.equals("gemsNeeded"))
				{
					scanner.expectToken('=');	
					
					Object number = scanner.next();
				
					if ((number instanceof Double))
					{
						int value = ((Double)number).intValue();
						if (value >= 1 && value < 1000)
							options.gemsNeeded = value;
					}
				}
				else if (item.equals("gemValue"))
				{
					scanner.expectToken('=');	
				
					Object number = scanner.next();

					if ((number instanceof Double))
					{
						int value = ((Double)number).intValue();
						if (value >= 0 && value < 1000)
							options.gemValue = value;
					}
				}
				else if (item.equals("bonusGemValue"))
				{
					scanner.expectToken('=');	
				
					Object number = scanner.next();

					if ((number instanceof Double))
					{
						int value = ((Double)number).intValue();
						if (value >= 0 && value < 1000)
							options.bonusGemValue = value;
					}
				}
				else if (item.equals("magicDuration"))
				{
					scanner.expectToken('=');
					
					Object number = scanner.next();
					
					if ((number instanceof Double))
					{
						int value = ((Double)number).intValue();
						if (value >= 0 && value < 10000)
							options.magicDuration = value;
					}
				}
				else if (item.equals("bonusLevel"))
				{
					// Takes no "= value"; its presence alone sets the flag, and the skip loop
					// below consumes up to ";".
					options.bonusLevel = true;
				}
				else if (item.equals("bubblePlop"))
				{
					scanner.expectToken('=');
					
					Object number = scanner.next();
									
					if ((number instanceof Double))
					{
						double value = ((Double)number).doubleValue();
						if (value >= 0 && value <= 1)
							options.bubblePlop = value;
					}
				}
				else if (item.equals("slimePerm"))
				{
					scanner.expectToken('=');
					
					Object number = scanner.next();
					
					if ((number instanceof Double))
					{
						double value = ((Double)number).doubleValue();
						if (value >= 0 && value <= 1)
							options.slimePerm = value;
					}
				}
				else if (item.equals("map"))
				{	
					scanner.expectToken('=');
					scanner.expectToken('{');
	
					// Rows are collected while each is a String as long as the first row; with
					// rows of length 40, 40, 39 the third ends the map and is consumed.
					Vector v = new Vector();
				
					while (true)
					{
						Object mapItem = scanner.next();
												
						if ((mapItem instanceof String)
							&& (v.size() == 0
							|| ((String) v.elementAt(0)).length() == ((String) mapItem).length()))
							v.addElement(mapItem);
						else
							break;
					}
					 	
					String arr[] = new String[v.size()];
					
					v.copyInto(arr);
								
					// Replaces any map from an earlier map statement.
					originalMap = new Map(arr, options);
				}
				else if (item.equals(replayKey))
				{
					scanner.expectToken('=');
					scanner.expectToken('{');
					
					// Replay reads its own tokens from the shared scanner, leaving the closing
					// brace for the next call.
					inReplay = new Replay(scanner);
					
					scanner.expectToken('}');
				}			
			
				// skip to the end of the statement
				do
				{
				}
				while (!scanner.next().toString().equals(";"));
			}
		
		}
		catch (Exception e)
		{
			// Any exception ends parsing; options and map read before it are kept.
			playMap = null;
		}
		
		// Falls back to a 40 by 25 map when no map statement was read.
		if (originalMap == null)
			originalMap = new Map(options, 40, 25);
	}
	
	//----------------------------------------------------------------
	Replay getInReplay()
	{
		return inReplay;
	}

	//----------------------------------------------------------------
	Options getOptions()
	{
		return options;
	}
	
	//----------------------------------------------------------------
	Map getOriginalMap()
	{
		return originalMap;
	}

	//----------------------------------------------------------------
	Replay getOutReplay()
	{
		return outReplay;
	}

	//----------------------------------------------------------------
	Map getPlayMap()
	{
		return playMap;
	}

	//----------------------------------------------------------------
	synchronized boolean round()
	{
		// Both replays go to the map on every step; the value returned is the result of the map's
		// round.
		playMap.playerEvent(inReplay, outReplay);
		
		return playMap.round();
	}
	
	//----------------------------------------------------------------
	void save(PrintStream out, boolean withReplay)
		throws Exception
	{
		// Written in the order the parser accepts, options then map.
		options.save(out);
		originalMap.save(out);
		
		if (withReplay)
		{
			out.println("");
			// The replay block matches what the parser expects: "=", "{", the replay, "}" and a
			// closing ";".
			out.println(replayKey + " = {");		
			outReplay.save(out);
			out.println("};");
		}
	}
	
	//----------------------------------------------------------------
	void start()
	{	
		// Resets the status display so the gem target, bombs and gem count start fresh.
		Boulderland.south.setDisplay(SouthCanvas.GEMSNEEDED, options.gemsNeeded);
		Boulderland.south.clearBombs();
		Boulderland.south.setDisplay(SouthCanvas.GEMCOUNT, 0);
		outReplay = new Replay();
		// Copying keeps originalMap pristine, so each start() replays from the same layout.
		playMap = new Map(originalMap);			
			
		if (inReplay != null)
		{
			// A loaded replay is expanded and played back; otherwise the map plays with the new
			// recording.
			inReplay.expand();
			playMap.startReplay(inReplay);
		}
		else
			playMap.startReplay(outReplay);
	
		playMap.start();
	}
}
