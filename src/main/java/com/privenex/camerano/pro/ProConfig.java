/*
 * Holds the product id string that Upgrader hands to its base class as the pro item.
 */
package com.privenex.camerano.pro;

public final class ProConfig {
	public static final String SKU_PRO =
            "com.privenex.camerano.permanent.pro";

}
