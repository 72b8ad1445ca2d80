/*
 * Shows a premium upsell screen: an intro pager whose title and description follow the selected
 * page and auto-advance every 3 seconds, above two purchase buttons for a one-time "inapp" product
 * and a "subs" product, both run through the Checkout billing library. onCreate starts the
 * checkout, registers one purchase flow that both buttons share, and loads the inventory. Until
 * that load reports back, the pay area stays hidden behind a progress view. PurchaseQueryListener
 * then either finds an owned product, records flags in CacheBase and closes the screen, or shows
 * the pay area and writes the flags as false. A successful purchase also records a flag and closes
 * the screen.
 */
package com.tormerel.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.ui.intro.IntroPagerAdapter;
import com.robohorse.pagerbullet.PagerBullet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class IntroPremiumActivity extends AppCompatActivity {

    /**
     * Each list holds a single product id. Only element 0 of each list is queried, bought or
     * matched.
     */
    public static final List<String> proSkus = Arrays.asList("upgrade_pro");
    public static final List<String> subscriptionSkus = Arrays.asList("sub_monthly");

    private PagerBullet introPager;
    private TextView titleText;
    private TextView descriptionText;
    private TextView priceAllText;
    private TextView buyOneTimeText;
    private View payLayout;
    private View loadingView;

    private String[] titles;
    private String[] descriptions;

    /**
     * Set from getRemainingTrialDays in onCreate. Zero or below changes the subscription button
     * text and shows the end notice.
     */
    private int trialDaysLeft;
    /**
     * Set by the inventory callback once an owned product matches, and never reset while the
     * activity lives.
     */
    private boolean purchased;
    private Handler handler;
    private Runnable autoScrollTask;
    /**
     * One-time product details from the inventory, used only for the price in the button label. It
     * is null until loaded, or if the store returns none.
     */
    private Sku oneTimeSkuDetails;

    /**
     * True for 1.5 s after a first back press. A second press inside that window leaves the
     * screen.
     */
    private boolean exitPending;

    private ActivityCheckout billingClient;
    private Inventory billingInventory;

    /**
     * Returns 3 minus the whole days since the date stored under START_TRIAL_DATE, so the result
     * can reach zero and go negative. The first call stores today's date and returns 3. Any
     * exception, such as a stored date that will not parse, also yields 3.
     */
    public static int getRemainingTrialDays() {
        try {
            String startDateString = CacheBase.getInstance().getString("START_TRIAL_DATE");
            if (startDateString == null) {
                CacheBase.getInstance().putString("START_TRIAL_DATE", DateUtils.formatDate(new Date()));
                //3 ngày free
                return 3;
            } else {
                Date startDate = DateUtils.parseDate(startDateString);
                Calendar cCurrentDate = Calendar.getInstance();
                cCurrentDate.setTime(startDate);
                long differenceInMillis = Calendar.getInstance().getTimeInMillis() - cCurrentDate.getTimeInMillis();
                // Integer division drops partial days. For example, 2 days and 5 hours is
                // 191,700,000 ms / 86,400,000 = 2, so the method returns 1. After 4 full days it
                // returns -1.
                long differenceInDays = differenceInMillis / (24 * 60 * 60 * 1000);
                return (int) (3 - differenceInDays);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_premium);

        loadingView = findViewById(R.id.prgLoading);
        payLayout = findViewById(R.id.rlPay);

        ImageView background = (ImageView) findViewById(R.id.ivBackground);
        background.setColorFilter(getResources().getColor(R.color.md_blue_500));

        titles = getResources().getStringArray(R.array.title_intro_pre);
        descriptions = getResources().getStringArray(R.array.des_intro_pre);

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        descriptionText = (TextView) findViewById(R.id.tvDes);
        titleText = (TextView) findViewById(R.id.tvTitle);
        // Page 0 is shown up front because onPageSelected fires only on later page changes.
        titleText.setText(titles[0]);
        descriptionText.setText(descriptions[0]);

        introPager = (PagerBullet) findViewById(R.id.viewPaper);
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        introPager.setAdapter(introPagerAdapter);
        introPager.invalidateBullets();
        //custom indicator color
        introPager.setIndicatorTintColorScheme(getResources().getColor(R.color.md_deep_orange_500), getResources().getColor(R.color.md_white_1000));
        // Keeps the labels in step with the pager. The titles and descriptions arrays need an
        // entry for every page index the adapter can select.
        introPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                titleText.setText(titles[position]);
                descriptionText.setText(descriptions[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        priceAllText = (TextView) findViewById(R.id.tvPriceAll);
        buyOneTimeText = (TextView) findViewById(R.id.tvBuyOneTime);

        // The checkout is started before the purchase flow and the inventory are made from it. The
        // flow created here is the one both buy buttons fetch with getPurchaseFlow, and its
        // results come back through onActivityResult.
        billingClient = Checkout.forActivity(this, App.getInstance().getBilling());
        billingClient.start();
        billingClient.createPurchaseFlow(new PurchaseSuccessListener());

        // The buy buttons stay hidden until PurchaseQueryListener reports, so nothing can be
        // bought before ownership is known.
        loadingView.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.INVISIBLE);
        billingInventory = billingClient.makeInventory();
        // Asks for all owned purchases plus the details of one SKU under each of the "inapp" and
        // "subs" types. PurchaseQueryListener reads the results back by those same type keys.
        billingInventory.load(Inventory.Request.create().loadAllPurchases()
                .loadSkus("inapp", proSkus.get(0))
                .loadSkus("subs", subscriptionSkus.get(0)), new PurchaseQueryListener());
        buyOneTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // whenReady holds the purchase request until billing is ready. A failure is only
                // logged, and the screen stays open.
                billingClient.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(BillingRequests mPurchaseReq) {
                        try {
                            mPurchaseReq.purchase("inapp", proSkus.get(0), null, billingClient.getPurchaseFlow());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        priceAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingClient.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(BillingRequests mPurchaseReq) {
                        try {
                            mPurchaseReq.purchase("subs", subscriptionSkus.get(0), null, billingClient.getPurchaseFlow());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // When the trial is used up, the subscription button shows the free-days offer text and
        // the end notice appears.
        trialDaysLeft = getRemainingTrialDays();
        if (trialDaysLeft <= 0) {
            priceAllText.setText(R.string.get_3_days_free);
            findViewById(R.id.tvEnd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvEnd).setVisibility(View.GONE);
        }

        handler = new Handler();
        // Cycles the pager 0, 1, 2, 0: from index 2 or higher the next index is 0, otherwise it is
        // the current index plus 1. The task reposts itself every 3000 ms until onDestroy removes
        // it.
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                int currentIndex = introPager.getCurrentItem();
                int nextIndex = 0;
                if (currentIndex < 2) {
                    nextIndex = currentIndex + 1;
                }
                introPager.setCurrentItem(nextIndex);
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(autoScrollTask, 3000);
    }

    @Override
    public void onBackPressed() {
        // The delayed task clears the flag again, so back must be pressed twice within 1500 ms to
        // leave.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1500);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (billingClient != null) {
                // Hands the result to the checkout so it can complete the purchase flow and call
                // PurchaseSuccessListener. Errors are only logged, so the super call still runs.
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
                // Stops the checkout's billing work. Removing the scroll task below keeps the
                // reposting runnable from touching the pager after destruction.
                billingClient.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (handler != null && autoScrollTask != null) {
                handler.removeCallbacks(autoScrollTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Receives the shared purchase flow's outcome. On success it sets IsBilling1 and closes the
     * screen. Errors are ignored, so the screen stays open.
     */
    private class PurchaseSuccessListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onError(int response, Exception ex) {

        }

        @Override
        public void onSuccess(Purchase purchase) {
            CacheBase.getInstance().putBoolean("IsBilling1", true);
            CacheBase.getInstance().putBoolean("IsBilling1", true);
            finish();
        }
    }

    /**
     * Decides ownership. Owned in-app purchases are scanned first, and subscription purchases only
     * if none matched. A purchase counts when its state is PURCHASED and its SKU code equals the
     * expected id, ignoring case. For example, an owned sub_monthly with no in-app purchase sets
     * purchased, and the screen closes.
     */
    private class PurchaseQueryListener implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products result) {
            try {
                Inventory.Product oneTimeInventory = result.get("inapp");
                oneTimeSkuDetails = oneTimeInventory.getSku(proSkus.get(0));
                for (Purchase purchase : oneTimeInventory.getPurchases()) {
                    if (purchase.state == Purchase.State.PURCHASED) {
                        Sku skuDetail = oneTimeInventory.getSku(purchase.sku);
                        if (skuDetail != null) {
                            String skuTitle = skuDetail.id.code;
                            if (skuTitle.equalsIgnoreCase(proSkus.get(0))) {
                                purchased = true;
                            }
                        }
                    }
                }
                if (!purchased) {
                    Inventory.Product subInventory = result.get("subs");
                    for (Purchase purchase : subInventory.getPurchases()) {
                        if (purchase.state == Purchase.State.PURCHASED) {
                            Sku skuDetail = subInventory.getSku(purchase.sku);
                            if (skuDetail != null) {
                                String skuTitle = skuDetail.id.code;
                                if (skuTitle.equalsIgnoreCase(subscriptionSkus.get(0))) {
                                    purchased = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception here skips the rest of the scan and leaves purchased unchanged, so
                // the flow falls through to the branch below.
                e.printStackTrace();
            }
            // If owned, both ISREMOVEAD and IsBilling1 become true and the screen closes.
            // Otherwise the pay area is shown and both flags are written false, which clears any
            // ownership recorded earlier.
            if (purchased) {
                CacheBase.getInstance().putBoolean("ISREMOVEAD", true);
                CacheBase.getInstance().putBoolean("IsBilling1", true);
                finish();
            } else {
                try {
                    loadingView.setVisibility(View.GONE);
                    payLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CacheBase.getInstance().putBoolean("ISREMOVEAD", false);
                CacheBase.getInstance().putBoolean("IsBilling1", false);
                try {
                    if (buyOneTimeText != null && oneTimeSkuDetails != null) {
                        // Puts the store price on a second line of the one-time button label.
                        buyOneTimeText.setText(getString(R.string.buy_one_time) + "\n" + oneTimeSkuDetails.price);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
