/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): one pay type the cashier offers.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import java.io.Serializable;

public class PayTypesSchema implements Serializable {
    public int ID;
    public String Name;
}
