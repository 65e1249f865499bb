/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package br.com.zennelio.delegates.parser;

public class JSONCreator {

}
