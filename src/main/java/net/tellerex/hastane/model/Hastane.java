/*
 * Plain data holder for one hospital: its id, name, address, three phone strings and coordinates,
 * plus its distance from the device as a float in kilometres. There is no logic, so whatever a
 * setter receives, null included, comes back unchanged from the matching getter.
 */
package net.tellerex.hastane.model;

/**
 * Bir hastane: sunucudan gelen bilgileri ve cihaza olan uzakligi (km).
 */
public class Hastane {
	private int id;
	private String name, adres, phone, phone2, phone3;
	private float distance;
	/**
	 * GLat and GLng pair with getGLat and getGLng; the setters take gLat and gLng, which is why
	 * they assign without this.
	 */
	private double GLat, GLng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdres() {
		return adres;
	}

	public void setAdres(String adres) {
		this.adres = adres;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhone3() {
		return phone3;
	}

	public void setPhone3(String phone3) {
		this.phone3 = phone3;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public double getGLat() {
		return GLat;
	}

	public void setGLat(double gLat) {
		GLat = gLat;
	}

	public double getGLng() {
		return GLng;
	}

	public void setGLng(double gLng) {
		GLng = gLng;
	}
}
