package com.welnelin.mishifeng.user.account.model;

import com.welnelin.mishifeng.common.model.Page;

/**
 * A page of avatar pendants; the one the user wears has is_selected set.
 */
public class PendantPage extends Page<PendantModel> {
}
