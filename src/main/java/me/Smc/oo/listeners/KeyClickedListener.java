package me.Smc.oo.listeners;

/**
 * Something that a {@link me.Smc.oo.frame.VisibleFrame} saves when it exits (a hotkey field, for one).
 */
public interface KeyClickedListener {

	/**
	 * Saves what was entered.
	 */
	void save();

}
