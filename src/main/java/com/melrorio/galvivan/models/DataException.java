package com.melrorio.galvivan.models;

/**
 * A server answer that lacks data a bean needs.
 */
public class DataException extends RuntimeException {

	public DataException(String message) {
		super(message);
	}
}
