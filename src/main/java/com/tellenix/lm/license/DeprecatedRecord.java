/*
 * Deprecated ProfileEntry subtype whose constructor passes the product id and quantity straight to
 * ProfileEntry.
 */
package com.tellenix.lm.license;

@Deprecated
public class DeprecatedRecord extends ProfileEntry {

    public DeprecatedRecord (String productId, int qty) {
        super (productId, qty);
    }
}
