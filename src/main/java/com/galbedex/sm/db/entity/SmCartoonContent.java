/*
 * Serializable type with no fields or methods; instances carry no data.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmCartoonContent implements Serializable {
}
