/*
 * Serializable coordinate pair whose fields Gson reads and writes under the JSON names lat and
 * lon.
 */
package com.lorrarex.doraemon.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatLon implements Serializable {
	@SerializedName("lat")
	public double latitude;

	@SerializedName("lon")
	public double longitude;

	/**
	 * Constructs a new LatLon instance.
	 */
	public LatLon(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
