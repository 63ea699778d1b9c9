/*
 * Declares HuaShuCallback, an interface with no methods or constants.
 */
package com.solravex.imemodule.gridlayout;

public interface HuaShuCallback {

}
