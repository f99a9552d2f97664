package com.e3.navigation;

import java.util.LinkedList;

/**
 * The page history of one HTTP session (session attribute "navigate"), oldest first.
 */
public class Navigate extends LinkedList<UrlLink> {

	private static final long serialVersionUID = 1L;
}
