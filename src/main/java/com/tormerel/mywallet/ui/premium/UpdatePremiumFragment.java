package com.tormerel.mywallet.ui.premium;

import android.content.Context;
import android.content.Intent;

/**
 * Entry to the premium offer: the upgrade dialogs call launchPremiumV2, which opens
 * UpdatePremiumV2Activity.
 */
public class UpdatePremiumFragment {

    public static void launchPremiumV2(Context context) {
        context.startActivity(new Intent(context, UpdatePremiumV2Activity.class));
    }
}
