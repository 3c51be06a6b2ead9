package com.fennenex.core.challenges.result;

/**
 * Holds either a hitter line or a pitcher line; the fields the chosen constructor does not set
 * keep their defaults of 0 or null.
 */
public class PlayerVO {
	// PITCHER AND HITTER
	String name;
	int id_pos_campo;

	// HITTER
	String pos;
	int ab;
	int rbi;
	double avg;

	// PITCHER
	int ip;
	int er;
	double era;

	// PITCHER AND HITTER
	int bb;
	int so;
	int h;
	int r;

	// constructor para hitters
	public PlayerVO(String name, int id_pos_campo, int bb, int so, int h, int r, String pos, int ab, int rbi, double avg) {
		// Both public constructors pass through the private base constructor for the shared stats.
		this(name, bb, so, h, r);
		this.pos = pos;
		this.ab = ab;
		this.rbi = rbi;
		this.avg = avg;
		this.id_pos_campo = id_pos_campo;
	}

	// constructor para pitchers
	public PlayerVO(String name, int bb, int so, int h, int r, int ip, int er, double era) {
		this(name, bb, so, h, r);
		this.ip = ip;
		this.er = er;
		this.era = era;
	}

	// contructor base con campos comunes
	private PlayerVO(String name, int bb, int so, int h, int r) {
		this.name = name;
		this.bb = bb;
		this.so = so;
		this.h = h;
		this.r = r;
	}
}
