/*
 * Callback that receives either a list of cast entries or an error message.
 */
package com.jalvoria.watchout.callbacks;

import com.jalvoria.watchout.models.ModelCast;

import java.util.ArrayList;

public interface OnCastListListener {
    void onCastList(ArrayList<ModelCast> cast);
    void onError(String message);
}
