/*
 * Inflates a layout with two purchase options, two price labels and a contact button. A tap on an
 * option hands the purchase to the host activity, which must be an UpdatePremiumV2Activity. Prices
 * come in as a pair of Sku objects through setProducts and are kept in fields. If both are set
 * before the view exists, onViewCreated shows them once the labels are found. Once the view
 * exists, showPrices can write them straight away. The contact button sends a support email whose
 * subject also carries the device's Settings.Secure.ANDROID_ID.
 */
package com.tormerel.mywallet.ui.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerel.mywallet.R;

import org.solovyev.android.checkout.Sku;

public class UpdatePremiumFragment2 extends Fragment {
    private TextView priceAllText ;
    private TextView buyOneTimeText ;
    private ConstraintLayout contactLayout ;
    /**
     * The products can arrive before the view is created, so they are held here until
     * onViewCreated or showPrices uses them.
     */
    private Sku firstProduct ;
    private Sku secondProduct ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_premium_v2,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        priceAllText = view.findViewById(R.id.tvPriceAll);
        buyOneTimeText = view.findViewById(R.id.tvBuyOneTime);
        buyOneTimeText = view.findViewById(R.id.tvBuyOneTime);
        contactLayout = view.findViewById(R.id.btnContact);

        // These handlers cast the host to UpdatePremiumV2Activity. If the host is another type, or
        // the fragment is detached, the call throws, and the exception is printed instead of
        // crashing.
        view.findViewById(R.id.llInApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((UpdatePremiumV2Activity) getActivity()).purchaseInApp();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.llSubs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((UpdatePremiumV2Activity) getActivity()).purchaseSubscription();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(getContext(),"support@app.example");
            }
        });

        // This step covers setProducts being called before the view existed. If it is called
        // afterwards, nothing here runs again, so the caller must also call showPrices.
        if(firstProduct != null && secondProduct != null){
            showPrices(firstProduct,secondProduct);
        }
    }

    /**
     * Returns early on a null context or address. Any exception is swallowed, including one from
     * an activity that cannot be resolved.
     */
    private void sendEmail(final Context mContext, final String toEmailAddress) {
        if (toEmailAddress == null || mContext == null) {
            return;
        }

        try {
            // Trimming the whole string happens before the comma split, so only outer spaces are
            // removed.
            final String toEmail = toEmailAddress.trim();

            final String brand = android.os.Build.BRAND;
            final String device = android.os.Build.DEVICE;
            // The ANDROID_ID lookup uses getContext() rather than mContext. An exception thrown
            // here also ends in the catch block, and no mail is offered.
            final String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String subject = mContext.getResources().getString( R.string.EmailFrom )	+ " " + brand + " " + device+ androidId + "WALLET -FREE";

            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, toEmail.split(","));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            mContext.startActivity(Intent.createChooser( sendIntent, "Send mail" ));
        } catch( final Exception e ) {
            // no mail app available: ignore
        }
    }

    /**
     * Call only after onViewCreated, because the text views are null before that. The second
     * product's price fills tvPriceAll and the first product's price fills tvBuyOneTime. Nothing changes
     * if either product is null.
     */
    public void showPrices(Sku firstPro, Sku secondPro){
        if(firstPro != null && secondPro != null){
            priceAllText.setText(secondPro.price);
            buyOneTimeText.setText(firstPro.price);
        }
    }

    /**
     * Only stores the pair and touches no views, so it is safe to call before onCreateView.
     * Passing null clears a product, and onViewCreated then skips showing prices.
     */
    public void setProducts(Sku firstPro, Sku secondPro){
        this.firstProduct = firstPro;
        this.secondProduct = secondPro;
    }
}
