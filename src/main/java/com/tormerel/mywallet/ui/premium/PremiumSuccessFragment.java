/*
 * Inflates a layout whose contact button opens an email chooser addressed to the support address.
 * The subject is built from the EmailFrom string resource plus the device brand and device name,
 * so replies can be matched to the sender's hardware. If no mail app can take the intent, nothing
 * happens.
 */
package com.tormerel.mywallet.ui.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerel.mywallet.R;

public class PremiumSuccessFragment extends Fragment {
    private ConstraintLayout contactLayout ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_sucess,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactLayout = view.findViewById(R.id.btnContact);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext() returns null once the fragment is detached, and sendEmail then
                // returns without doing anything.
                sendEmail(getContext(),"support@app.example");
            }
        });
    }
    /**
     * Returns early on a null context or address. The address is trimmed and split on commas into
     * the EXTRA_EMAIL array, so one string can hold several recipients.
     */
    private void sendEmail(final Context mContext, final String toEmailAddress) {
        if (toEmailAddress == null || mContext == null) {
            return;
        }
        try {
            final String toEmail = toEmailAddress.trim();
            // The subject is the EmailFrom text, brand, device and a fixed tag, each separated by
            // a space.
            final String brand = android.os.Build.BRAND;
            final String device = android.os.Build.DEVICE;
            String subject = mContext.getResources().getString( R.string.EmailFrom )	+ " " + brand + " " + device + " " + "Wallet-PREMIUM";
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, toEmail.split(","));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Wrapping the intent in a chooser makes the user pick a mail app each time, instead
            // of reusing a saved default.
            mContext.startActivity(Intent.createChooser( sendIntent, "Send mail" ));
        } catch( final Exception e ) {
            // no mail app available: ignore
        }
    }
}
