/*
 * Empty serializable model type with no fields or methods.
 */
package com.welnelin.mishifeng.common.model;

import java.io.Serializable;

public class Area implements Serializable {

}
