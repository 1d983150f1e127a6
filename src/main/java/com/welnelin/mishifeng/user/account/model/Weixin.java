/*
 * Empty payload type for the Weixin binding response, with no fields for Gson to fill.
 */
package com.welnelin.mishifeng.user.account.model;

public class Weixin {
}
