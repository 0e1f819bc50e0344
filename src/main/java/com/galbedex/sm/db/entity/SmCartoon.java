/*
 * Serializable type with no fields or methods, so it holds no state.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmCartoon implements Serializable {
}
