/*
 * Base of the response models: subclasses inherit the success flag, which Gson fills from each
 * answer.
 */
package com.talvovex.travel.places.domain.response;

/**
 * Fields every backend answer carries.
 */
public class BaseResponseModel {

	private boolean success;

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
