/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavonex.panoramiclive;

public class DataBindingTriggerClass {}
