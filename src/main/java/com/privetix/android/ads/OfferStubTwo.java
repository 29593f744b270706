/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.privetix.android.ads;

public class OfferStubTwo {

}
