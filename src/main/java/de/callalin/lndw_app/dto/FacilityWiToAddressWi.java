/*
 * Serializable link pairing a FacilityWi id with an AddressWi id. A facility with several
 * addresses takes one instance per address, and either id may be null.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * Link row pairing a facility id with an address id.
 */
public class FacilityWiToAddressWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer facilityId;
	
	private Integer addressId;

	public Integer getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(Integer facilityId) {
		this.facilityId = facilityId;
	}

	public Integer getAddressId() {
		return addressId;
	}

	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
	}
}
