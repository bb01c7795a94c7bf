/**
 * One cell of a board: type holds an ST_ constant, which also indexes sprites, and four links
 * point to the neighbouring cells. Explosions, flood fills and neighbour tests walk these links,
 * not coordinates, so every link they follow must be set by linkToNeighbors first. Falling and
 * resting variants of an object convert through getFallingType and getStaticType.
 */
class Field {
	final static int
	ST_WALL = 0,
	ST_WALL1 = 1,
	ST_ENTRANCE = 2,
	ST_EXIT = 3,
	ST_BRICK = 4,
	ST_MAGIC = 5,
	ST_MAGIC1 = 6,
	ST_MAGIC2 = 7,
	ST_MAGIC3 = 8,
	ST_HGROW = 9,
	ST_VGROW = 10,
	ST_BOULDER = 11,
	ST_FBOULDER = 12,
	ST_GEM = 13,
	ST_GEM1 = 14,
	ST_GEM2 = 15,
	ST_GEM3 = 16,
	ST_GEM4 = 17,
	ST_GEM5 = 18,
	ST_GEM6 = 19,
	ST_GEM7 = 20,
	ST_FGEM = 21,
	ST_SPACE = 22,
	ST_MUD = 23,
	ST_AMOEBA = 24,
	ST_AMOEBA1 = 25,
	ST_AMOEBA2 = 26,
	ST_AMOEBA3 = 27,
	ST_SLIME = 28,
	ST_SLIME1 = 29,
	ST_SLIME2 = 30,
	ST_SLIME3 = 31,
	ST_GHOST = 32,
	ST_GHOST1 = 33,
	ST_GHOST2 = 34,
	ST_GHOST3 = 35,
	ST_FLY = 36,
	ST_FLY1 = 37,
	ST_FLY2 = 38,
	ST_FLY3 = 39,
	ST_EXPLO = 40,
	ST_EXPLO1 = 41,
	ST_EXPLO2 = 42,
	ST_EXPLO3 = 43,
	ST_EXPLO4 = 44,
	ST_EXPLO5 = 45,
	ST_GEXPLO = 46,
	ST_GEXPLO1 = 47,
	ST_GEXPLO2 = 48,
	ST_GEXPLO3 = 49,
	ST_GEXPLO4 = 50,
	ST_GEXPLO5 = 51,
	ST_BUBBLE = 52,
	ST_BUBBLE1 = 53,
	ST_BUBBLE2 = 54,
	ST_BUBBLE3 = 55,
	ST_BUBBLE4 = 56,
	ST_PLOP = 57,
	ST_PLOP1 = 58,
	ST_PLOP2 = 59,
	ST_PLOP3 = 60,
	ST_BOMB = 61,
	ST_BOMB1 = 62,
	ST_BOMB2 = 63,
	ST_BOMB3 = 64,
	ST_BOMB4 = 65,
	ST_FBOMB = 66,
	ST_SHIELD = 67,
	ST_FSHIELD = 68,
	ST_MAN = 69,
	ST_MAN_SHRU = 70,
	ST_MAN_STAM = 71,
	ST_MAN_TWIN = 72,
	ST_MAN_TWI1 = 73,
	ST_MAN_LEFT = 74,
	ST_MAN_LEF1 = 75,
	ST_MAN_LEF2 = 76,
	ST_MAN_LEF3 = 77,
	ST_MAN_RIGH = 78,
	ST_MAN_RIG1 = 79,
	ST_MAN_RIG2 = 80,
	ST_MAN_RIG3 = 81,
	ST_WORM = 82,
	ST_WORM1 = 83,
	ST_WORM2 = 84,
	ST_WORM3 = 85,
	ST_TAIL = 86,
	ST_BLOCK = 87,
	ST_FBLOCK = 88;

	/**
	 * Number of types, also used as a no-type marker by getStaticType and getFallingType and as
	 * floodFill's use-own-type value.
	 */
	final static int STCOUNT = ST_FBLOCK + 1;

	int type = ST_WALL, info;
	int moved; // set when the field has already moved
	Field upper, lower, left, right;

	/**
	 * Turns the 3x3 block centred on this field into expoType, sparing walls, blocks, exits,
	 * entrances and a shielded player; each changed field is marked moved, and a bomb hit sets off
	 * its own ST_EXPLO blast.
	 */
	void explosion(int expoType, Map map) {
		Field corner = upper.left;
		for (int cy = 0; cy < 3; cy++) {
			for (int cx = 0; cx < 3; cx++) {
				int ot = corner.type;
				if (ot != ST_WALL && ot != ST_BLOCK && ot != ST_FBLOCK &&
						ot != ST_EXIT && ot != ST_ENTRANCE) {
					// A player with a shield survives; otherwise PS_DEAD is set before the field
					// turns.
					if (ot != ST_MAN || map.getShield() == 0) {
						if (ot == ST_MAN) {
							map.setPlayerStatus(Map.PS_DEAD);
						}
						corner.transform(expoType);
						corner.setMoved();
						if (ot == ST_BOMB)
							corner.explosion(ST_EXPLO, map);
					}
				}
				corner = corner.lower;
			}
			// After three steps down, corner is one below the column; one right and three up is
			// the top of the next column.
			corner = corner.right.upper.upper.upper;
		}
	}

	void transform(int t) {
		type = t;
	}

	void linkToNeighbors(Field u, Field d, Field l, Field r) {
		upper = u;
		lower = d;
		left = l;
		right = r;
	}

	void setMoved() {
		moved = 1;
	}

	/**
	 * 0 is up, 1 down, 2 left, any other value right.
	 */
	Field neighbor(int dir) {
		if (dir == 0)
			return upper;
		else if (dir == 1)
			return lower;
		else if (dir == 2)
			return left;
		else
			return right;
	}

	boolean isFalling() {
		if (type == ST_FBOULDER || type == ST_FBLOCK || type == ST_FGEM
				|| type == ST_FSHIELD)
			return true;
		return false;
	}

	boolean isSpace() {
		if (type == ST_SPACE)
			return true;
		return false;
	}

	boolean isType(int eType) {
		if (eType == type)
			return true;
		return false;
	}

	boolean isTypeAround(int eType) {
		if (upper.isType(eType) || lower.isType(eType) ||
				left.isType(eType) || right.isType(eType))
			return true;
		return false;
	}

	boolean isSlidy() {
		return (type == ST_BOULDER || type == ST_GEM || type == ST_BRICK
			 || type == ST_BUBBLE || type == ST_BOMB || type == ST_SHIELD);
	}

	/**
	 * True when any of the four neighbours is space or mud.
	 */
	boolean isGrowable() {
		if (isTypeAround(ST_SPACE) || isTypeAround(ST_MUD)) {
			return true;
		}
		return false;
	}

	/**
	 * Resting type of a falling object, or STCOUNT for any other type.
	 */
	int getStaticType() {
		switch (type) {
			case ST_FBOULDER:
				return ST_BOULDER;
			case ST_FGEM:
				return ST_GEM;
			case ST_FBOMB:
				return ST_BOMB;
			case ST_FSHIELD:
				return ST_SHIELD;
			case ST_FBLOCK:
				return ST_BLOCK;
		}
		return STCOUNT;
	}

	int getFallingType() {
		switch (type) {
			case ST_BOULDER:
				return ST_FBOULDER;
			case ST_GEM:
				return ST_FGEM;
			case ST_BOMB:
				return ST_FBOMB;
			case ST_SHIELD:
				return ST_FSHIELD;
			case ST_BLOCK:
				return ST_FBLOCK;
		}
		return STCOUNT;
	}

	//Replace the connected area of type t2 (STCOUNT: this field's type) by t1:
	//fills the row span, then recurses into matching fields above and below
	void floodFill(int t1, int t2) {
		if (t2 == STCOUNT) {
			t2 = type;
			// Returns when t1 equals the area's type, since refilled fields would still match and
			// the recursion would not stop.
			if (t2 == t1)
				return;
		}

		Field far = this, last = far;
		// Walks left to the start of the run of t2 fields, stopping if the links lead back here.
		while (far.left.type == t2) {
			if (far.left == this)
				break;
			far = far.left;
		}
		last = far;
		while (last.type == t2) {
			last.transform(t1);
			last = last.right;
			// A row whose links form a ring is filled whole, and last is far again.
			if (last == far)
				break;
		}

		// Checks above and below each filled field, from far up to but not including last, or
		// round the whole ring.
		do {
			if (far.upper.type == t2)
				far.upper.floodFill(t1, t2);
			if (far.lower.type == t2)
				far.lower.floodFill(t1, t2);
			far = far.right;
		} while (far != last);
	}
}
