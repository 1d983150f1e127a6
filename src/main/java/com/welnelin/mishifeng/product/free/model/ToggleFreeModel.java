/*
 * Gson fills entered from the is_entered key, and it reads false when the key is missing.
 */
package com.welnelin.mishifeng.product.free.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to signing up for (or leaving) a free meal draw: whether the user is now entered.
 * The screens flip their own copy of the flag on success.
 */
public class ToggleFreeModel {
    @SerializedName("is_entered")
    private boolean entered;
}
