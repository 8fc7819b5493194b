/*
 * Holds one car record as Lombok-generated bean fields, and clear() sets each field back to its
 * initial zero or empty text so one instance can be reused.
 */
package com.calvavia.driver.incheon.dto;

import lombok.Data;

@Data
public class CarDto {

	private byte				carrest 				= 0;
	private int					id						= 0;
	private	String			carnum					= "";
	private	String			carinfo					= "";
	private	String			modemnum				= "";
	
	public void clear() {
		carrest = 0;
		id			= 0;
		carnum	= "";
		carinfo	= "";
		modemnum= "";
	}
}
