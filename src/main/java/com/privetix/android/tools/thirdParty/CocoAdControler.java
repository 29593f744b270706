/*
 * Declares an empty controller class with no fields or methods.
 */
package com.privetix.android.tools.thirdParty;

public class CocoAdControler {
}
