package com.tormerel.mywallet.ui.premium;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.IntroPremiumActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

/**
 * Hosts UpdatePremiumFragment2 with the prices of the two products from the billing inventory,
 * runs their purchases as IntroPremiumActivity does and shows PremiumSuccessFragment after one.
 */
public class UpdatePremiumV2Activity extends AppCompatActivity {

    private ActivityCheckout billingClient;
    private UpdatePremiumFragment2 premiumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_premium_v2);

        premiumFragment = new UpdatePremiumFragment2();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, premiumFragment).commit();

        billingClient = Checkout.forActivity(this, App.getInstance().getBilling());
        billingClient.start();
        billingClient.createPurchaseFlow(new PurchaseSuccessListener());

        Inventory billingInventory = billingClient.makeInventory();
        billingInventory.load(Inventory.Request.create().loadAllPurchases()
                .loadSkus("inapp", IntroPremiumActivity.proSkus.get(0))
                .loadSkus("subs", IntroPremiumActivity.subscriptionSkus.get(0)), new ProductQueryListener());
    }

    public void purchaseInApp() {
        purchase("inapp", IntroPremiumActivity.proSkus.get(0));
    }

    public void purchaseSubscription() {
        purchase("subs", IntroPremiumActivity.subscriptionSkus.get(0));
    }

    private void purchase(final String product, final String sku) {
        billingClient.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                try {
                    requests.purchase(product, sku, null, billingClient.getPurchaseFlow());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (billingClient != null) {
                billingClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        try {
            if (billingClient != null) {
                billingClient.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private class PurchaseSuccessListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            CacheBase.getInstance().putBoolean("ISREMOVEAD", true);
            CacheBase.getInstance().putBoolean("IsBilling1", true);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new PremiumSuccessFragment()).commitAllowingStateLoss();
        }
    }

    private class ProductQueryListener implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products products) {
            try {
                Sku oneTime = products.get("inapp").getSku(IntroPremiumActivity.proSkus.get(0));
                Sku subscription = products.get("subs").getSku(IntroPremiumActivity.subscriptionSkus.get(0));
                premiumFragment.setProducts(oneTime, subscription);
                if (premiumFragment.getView() != null) {
                    premiumFragment.showPrices(oneTime, subscription);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
