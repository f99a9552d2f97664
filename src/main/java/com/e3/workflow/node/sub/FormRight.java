/*
 * Declares a public class whose body holds no fields or methods.
 */
package com.e3.workflow.node.sub;

public class FormRight {

}
