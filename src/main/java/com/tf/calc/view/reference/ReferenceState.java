/*
 * Holds a state byte, for which the constants UNSPECIFIED (-1), NONE (0) and SET (1) are defined,
 * plus eleven int indices, each read and written through a plain getter and setter; reset() puts
 * the state back to UNSPECIFIED and the first ten indices to -1.
 */
package com.tf.calc.view.reference;

import com.tf.calcview.view.ViewState;

public class ReferenceState extends ViewState {
	public static byte UNSPECIFIED = -1;
	public static byte NONE = 0;
	public static byte SET = 1;

	/**
	 * represent the reference state.
	 */
	private byte state = UNSPECIFIED;

	/**
	 * Until reset() runs, this and the other indices hold Java's default 0, not -1, so a fresh
	 * object cannot tell an unset index from index 0.
	 */
	private int firstIndex;

	private int secondIndex;

	private int thirdIndex;

	private int fourthIndex;
	
	private int fifthIndex;

	private int sixthIndex;

	private int seventhIndex;

	private int eighthIndex;
	
	private int ninthIndex;
	
	private int tenthIndex;
	
	/**
	 * Left alone by reset(), so it keeps its last set value (or 0) after the others are cleared.
	 */
	private int eleventhIndex;	

	public byte getState() {
		return state;
	}

	/**
	 * Restores the unspecified state and clears the first ten indices;
	 * the eleventh index is left as it is.
	 */
	public void reset() {
		state = UNSPECIFIED;

		firstIndex = -1;
		secondIndex = -1;
		thirdIndex = -1;
		fourthIndex = -1;
		fifthIndex = -1;
		sixthIndex = -1;
		seventhIndex = -1;
		eighthIndex = -1;
		ninthIndex = -1;
		tenthIndex = -1;
	}

	/**
	 * sets the reference state.
	 * 
	 * @param state
	 */
	public void setState(byte state) {
		// Stores any byte as given; nothing restricts it to the three constants.
		this.state = state;
	}

	public int getEighthIndex() {
		return eighthIndex;
	}

	public void setEighthIndex(int eighthIndex) {
		this.eighthIndex = eighthIndex;
	}

	public int getTenthIndex() {
		return tenthIndex;
	}

	public void setTenthIndex(int tenthIndex) {
		this.tenthIndex = tenthIndex;
	}

	public int getNinthIndex() {
		return ninthIndex;
	}

	public void setNinthIndex(int ninthIndex) {
		this.ninthIndex = ninthIndex;
	}

	public int getSeventhIndex() {
		return seventhIndex;
	}

	public void setSeventhIndex(int seventhIndex) {
		this.seventhIndex = seventhIndex;
	}

	public int getSixthIndex() {
		return sixthIndex;
	}

	public void setSixthIndex(int sixthIndex) {
		this.sixthIndex = sixthIndex;
	}

	public int getFifthIndex() {
		return fifthIndex;
	}

	public void setFifthIndex(int fifthIndex) {
		this.fifthIndex = fifthIndex;
	}

	public int getSecondIndex() {
		return secondIndex;
	}

	public void setSecondIndex(int secondIndex) {
		this.secondIndex = secondIndex;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
	}

	public int getFourthIndex() {
		return fourthIndex;
	}

	public void setFourthIndex(int fourthIndex) {
		this.fourthIndex = fourthIndex;
	}

	public int getThirdIndex() {
		return thirdIndex;
	}

	public void setThirdIndex(int thirdIndex) {
		this.thirdIndex = thirdIndex;
	}

	/**
	 * Returns the value last passed to setEleventhIndex even after reset(): for example, 7 set
	 * before reset() still reads 7.
	 */
	public int getEleventhIndex() {
		return eleventhIndex;
	}

	public void setEleventhIndex(int eleventhIndex) {
		this.eleventhIndex = eleventhIndex;
	}
}
