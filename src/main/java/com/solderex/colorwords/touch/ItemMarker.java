/*
 * Declares an empty interface with no methods or constants.
 */
package com.solderex.colorwords.touch;

public interface ItemMarker {
}
