/*
 * Empty Serializable type with no fields, so it carries no data itself.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class WxPayEntity implements Serializable {
}
