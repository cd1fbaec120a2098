/*
 * One row of the map's city list, holding a display name, an id and coordinates, each set through
 * its own setter.
 */
package net.tellerex.hastane.model;

/**
 * Haritadaki il listesinin bir satiri.
 */
public class City {
	private int id;
	private String name;
	/**
	 * longtitude keeps this spelling in its getter and setter names.
	 */
	private double latitude, longtitude;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}
}
