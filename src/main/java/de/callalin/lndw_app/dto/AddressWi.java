/*
 * Serializable holder of one address with no logic: each getter returns its field and each setter
 * replaces it without any check. The type is kept as a string matching an AddressTypeWi name, not
 * as an object.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * An address as the server sends it; the address type is referenced by name.
 */
public class AddressWi implements Serializable {
	/**
	 * Kept fixed so that older serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer id;
	
	/**
	 * Holds an AddressTypeWi name, not its title.
	 */
	private String addressTypeName;
	
	private String street;
	
	private String zip;
	
	private String city;
	
	private String location;
	
	private String addressSupplement;
	
	/**
	 * Boxed, so latitude and longitude may be null, and neither value is range-checked.
	 */
	private Double latitude;
	
	private Double longitude;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAddressTypeName() {
		return addressTypeName;
	}

	public void setAddressTypeName(String addressTypeName) {
		this.addressTypeName = addressTypeName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddressSupplement() {
		return addressSupplement;
	}

	public void setAddressSupplement(String addressSupplement) {
		this.addressSupplement = addressSupplement;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
