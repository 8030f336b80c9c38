/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.calvevo.etcast.layout;

public final class EmptyHolder {

}
