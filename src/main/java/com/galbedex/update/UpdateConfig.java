/*
 * Update constants: a base request address and a manifest metadata key.
 */
package com.galbedex.update;

public class UpdateConfig {
    public static final String GET_URL_BASC = "http://update.example/sm/";
    public static final String META_KEY_UPDATE_CODE = "UPDATE_CODE";
}
