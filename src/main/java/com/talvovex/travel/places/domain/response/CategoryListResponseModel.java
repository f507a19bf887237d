/*
 * Adds the list of categories from categories.json to the inherited success flag. If the answer
 * lacks the list, it stays null.
 */
package com.talvovex.travel.places.domain.response;

import com.talvovex.travel.places.domain.Category;

import java.util.List;

/**
 * Answer of categories.json.
 */
public class CategoryListResponseModel extends BaseResponseModel {

	private List<Category> categoryList;

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
}
