/*
 * Serializable holder for a motorcycle count, a driver count kept as text and a modification flag,
 * exposed through accessors.
 */
package com.lantaza.model;

import java.io.Serializable;

public class MotorcycleDetailBean implements Serializable{
	private static final long serialVersionUID = -2433491850674732826L;
	private int motorcycleCount;
	private String driverCount;
	/**
	 * Boxed Boolean, so it stays null until set; unboxing getVehicleModification() into a boolean
	 * while null throws NullPointerException.
	 */
	private Boolean vehicleModification;
	
	public String getDriverCount() {
		return driverCount;
	}

	public void setDriverCount(String driverCount) {
		this.driverCount = driverCount;
	}

	public int getMotorcycleCount() {
		return motorcycleCount;
	}

	public void setMotorcycleCount(int motorcycleCount) {
		this.motorcycleCount = motorcycleCount;
	}

	public Boolean getVehicleModification() {
		return vehicleModification;
	}

	public void setVehicleModification(Boolean vehicleModification) {
		this.vehicleModification = vehicleModification;
	}
}
