/*
 * Declares an empty public class with no fields or methods.
 */
package com.evtetec.disneylife;

public class DataBindingInfo {}
