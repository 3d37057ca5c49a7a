/*
 * Wraps a CategoryChoice array as a list bean; the array is stored without copying.
 */
package com.obvivio.schemas;

public class CategoryChoiceList implements java.io.Serializable
{
	private CategoryChoice[] categoryChoice;

	public CategoryChoice[] getCategoryChoice() { return categoryChoice; }
	public void setCategoryChoice(CategoryChoice[] categoryChoice) { this.categoryChoice = categoryChoice; }
}
