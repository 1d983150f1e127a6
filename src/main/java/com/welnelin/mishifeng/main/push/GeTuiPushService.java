/*
 * Declares an empty subclass of the GeTui PushService and inherits all of its behavior unchanged.
 */
package com.welnelin.mishifeng.main.push;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {

}
