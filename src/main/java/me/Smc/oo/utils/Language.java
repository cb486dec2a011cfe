package me.Smc.oo.utils;

public enum Language {

	ENGLISH("en", "English"),
	FRENCH("fr", "French");
	
	/**
	 * Short code used to build the lang file name, for example lang_en.txt.
	 */
	private String name;
	private String displayName;
	
	/**
	 * Initializes a new language parameter for the application.
	 * @param name lang_*name*.txt
	 * @param displayName The displayed name of the language.
	 */
	private Language(String name, String displayName){
		this.name = name;
		this.displayName = displayName;
	}
	
	/**
	 * Gets the language by its short name (en, fr, etc.).
	 * @param name The short name of the language, case is ignored.
	 * @return The <b>Language</b> depending on the <b>name</b> parameter. If equivalent is not found, default is English.
	 */
	public static Language byName(String name){
		for (Language lang : values()){
			if (lang != null
					&& lang.getName().equalsIgnoreCase(name)){
				return lang;
			}
		}
		return ENGLISH;
	}
	
	/**
	 * Matches the display name ignoring case; an unknown or null name gives ENGLISH, as byName
	 * does.
	 */
	public static Language byDisplayName(String name){
		for (Language lang : values()){
			if (lang != null
					&& lang.getDisplayName().equalsIgnoreCase(name)){
				return lang;
			}
		}
		return ENGLISH;
	}
	
	public String getName(){
		return name;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
}
