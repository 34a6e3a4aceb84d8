/*
 * Declares an empty class with no fields or methods.
 */
package com.quavonex.panoramiclive.weight;

public class X5WebView {
}
