package net.tellerex.hastane.model;

/**
 * Veritabanindaki bir dil: key (access_name, or. "tr") ve gorunen adi.
 */
public class Language {
	private String key, name;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
