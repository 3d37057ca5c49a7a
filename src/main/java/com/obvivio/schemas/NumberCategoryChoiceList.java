/*
 * Serializable bean wrapping a NumberCategoryChoice array; the getter returns the stored array
 * itself, not a copy.
 */
package com.obvivio.schemas;

public class NumberCategoryChoiceList implements java.io.Serializable
{
	private NumberCategoryChoice[] numberCategoryChoice;

	public NumberCategoryChoice[] getNumberCategoryChoice() { return numberCategoryChoice; }
	public void setNumberCategoryChoice(NumberCategoryChoice[] numberCategoryChoice) { this.numberCategoryChoice = numberCategoryChoice; }
}
