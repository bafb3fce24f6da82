/*
 * Serializable holder for three float factors for gender, age and DMV, each read and written
 * through accessors.
 */
package com.lantaza.model;

import java.io.Serializable;

public class RiskProfileBean implements Serializable{
	
	private static final long serialVersionUID = -3715096929252404637L;
	/**
	 * Each factor starts at 1.0f, so a fresh bean carries that value until a setter replaces it.
	 */
	private float genderFactor = 1.0f;
	private float ageFactor = 1.0f;
	private float dmvFactor = 1.0f;
	
	public float getAgeFactor() {
		return ageFactor;
	}
	
	public void setAgeFactor(float ageFactor) {
		this.ageFactor = ageFactor;
	}
	
	public float getDmvFactor() {
		return dmvFactor;
	}
	
	public void setDmvFactor(float dmvFactor) {
		this.dmvFactor = dmvFactor;
	}
	
	public float getGenderFactor() {
		return genderFactor;
	}
	
	public void setGenderFactor(float genderFactor) {
		this.genderFactor = genderFactor;
	}
}
