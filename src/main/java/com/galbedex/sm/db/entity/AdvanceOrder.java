/*
 * Serializable type with no fields or methods; an instance holds no data.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class AdvanceOrder implements Serializable {
}
