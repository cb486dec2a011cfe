package me.Smc.oo.beatmaps;

import java.util.ArrayList;
import java.util.List;

/**
 * The mods that osu!overlay can select, with their bits as the osu! API and Tillerino count them.
 */
public enum Mods {

	NoFail(1, "NF"),
	Easy(2, "EZ"),
	Hidden(8, "HD"),
	HardRock(16, "HR"),
	DoubleTime(64, "DT"),
	HalfTime(256, "HT"),
	Flashlight(1024, "FL"),
	SpunOut(4096, "SO");

	private final int bit;
	private final String shortName;

	private Mods(int bit, String shortName) {
		this.bit = bit;
		this.shortName = shortName;
	}

	/**
	 * Gets this mod's bit
	 * @return The bit of this mod in a mod combination
	 */
	public int getBit() {
		return bit;
	}

	/**
	 * Gets this mod's two-letter name, as osu! shows it
	 * @return The short name, e.g. "HR" for HardRock
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * Gets the mods whose bits are set in a mod combination
	 * @param bits The mod combination
	 * @return The mods in the combination, in this enum's order (empty when none)
	 */
	public static List<Mods> getMods(int bits) {
		List<Mods> mods = new ArrayList<Mods>();
		for (Mods mod : values()) {
			if ((bits & mod.bit) != 0) {
				mods.add(mod);
			}
		}
		return mods;
	}

}
