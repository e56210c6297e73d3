/*
 * A label and a value, both held as plain text.
 */
package com.wellaren.entity;

public class StatisticEntry {
	public String label;
	public String value;
}
