package com.privenex.tafad.db;

import org.json.JSONObject;

/**
 * Base of the ad library's records; each one writes itself as JSON.
 */
public abstract class BaseEntity {

    public abstract JSONObject toJson();
}
