/*
 * Response model for the receiveBenefit call, carrying only an integer id.
 */
package com.welnelin.mishifeng.main.home.model;

public class BenefitMode {
    public int id;
}
