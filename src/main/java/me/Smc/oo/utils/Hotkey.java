/*
 * Base for global hotkey actions: each instance adds itself to the shared hotkeys list when
 * constructed, reading its space-separated key combination from the main config entry named by
 * key; subclasses supply run().
 */
package me.Smc.oo.utils;

import java.util.ArrayList;
import java.util.List;

import me.Smc.oo.main.Main;

public abstract class Hotkey {

	public static List<Hotkey> hotkeys = new ArrayList<>();
	
	private String rawHotkey;
	private String key;
	
	public Hotkey(String key){
		rawHotkey = Main.mainConfig.getValue(key);
		this.key = key;
		hotkeys.add(this);
	}
	
	/**
	 * Write this hotkey to config file.
	 */
	public void store(){
		Main.mainConfig.writeValue(key, rawHotkey);
	}
	
	public abstract void run();
	
	/**
	 * Rereads the config on every call, so an edited combination applies without recreating the
	 * hotkey.
	 */
	public String[] getHotkey(){
		rawHotkey = Main.mainConfig.getValue(key);
		return rawHotkey.split(" ");
	}
	
	public void removeHotkey(){
		if (hotkeys.contains(this)){
			hotkeys.remove(this);
		}
	}
	
}
