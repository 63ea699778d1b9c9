/*
 * Empty interface that declares no methods, constants or nested types.
 */
package com.solravex.imemodule.gridlayout;

public interface BanghuifuGridMarker {
}
