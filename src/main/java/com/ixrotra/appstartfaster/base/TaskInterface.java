/*
 * Empty marker interface with no members; it declares no methods to implement.
 */
package com.ixrotra.appstartfaster.base;

public interface TaskInterface {
}
