/*
 * Serializable holder for a driver's gender, age text and license number, set and read through
 * accessors.
 */
package com.lantaza.model;

import java.io.Serializable;

public class DriverDetailBean implements Serializable{
	private static final long serialVersionUID = -6776062625710898713L;
	private String gender;
	private String ageString;
	private String driverLicenseNumber;
	private int age;
	
	/**
	 * Parses ageString on every call: "42" gives 42, null gives 0, and non-integer text makes
	 * parseInt throw NumberFormatException.
	 */
	public int getAge() {
		if(this.ageString!=null){
			return Integer.parseInt(this.ageString);
		}
		else{
			return 0;
		}
	}
	
	public String getAgeString() {
		return ageString;
	}
	
	public void setAgeString(String ageString) {
		this.ageString = ageString;
	}
	
	public String getDriverLicenseNumber() {
		return driverLicenseNumber;
	}
	
	public void setDriverLicenseNumber(String driverLicenseNumber) {
		this.driverLicenseNumber = driverLicenseNumber;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}

}
