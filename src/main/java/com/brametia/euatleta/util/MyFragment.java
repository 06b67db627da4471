/*
 * Empty class with no fields, methods or declared superclass.
 */
package com.brametia.euatleta.util;

public class MyFragment {


}
