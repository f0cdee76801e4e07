/*
 * Stand-in for the framework's Module: the module that the host hands to its listener.
 */
package org.jalrezo.framework.web;

public class Module {
}
