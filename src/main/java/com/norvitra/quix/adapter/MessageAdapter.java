/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.norvitra.quix.adapter;

public class MessageAdapter {
}
