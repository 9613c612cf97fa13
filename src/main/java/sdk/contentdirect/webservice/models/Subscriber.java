/*
 * Declares a public class with no fields or methods of its own.
 */
package sdk.contentdirect.webservice.models;

public class Subscriber {
}
