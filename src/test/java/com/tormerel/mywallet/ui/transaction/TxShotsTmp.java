package com.tormerel.mywallet.ui.transaction;

import android.content.Intent;

import com.tormerel.mywallet.StartApp;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.caculator.CalculatorActivity;
import com.tormerel.mywallet.ui.transaction.category.AddCategoryActivity;
import com.tormerel.mywallet.ui.transaction.category.add_new_category.AddNewCategoryActivity;
import com.tormerel.mywallet.ui.transaction.mangerpart.ManagerPartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TxShotsTmp {
    @Rule
    public TestState state = new TestState();

    @Test
    public void shots() throws Exception {
        Intent i = new Intent().setClassName("com.tormerel.mywallet", CalculatorActivity.class.getName()).putExtra("title_activity", "Enter amount").putExtra("value_calculator", "0");
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class, i).setup().get();
        c.findViewById(com.tormerel.mywallet.R.id.llKeys).findViewWithTag("7").performClick();
        c.findViewById(com.tormerel.mywallet.R.id.llKeys).findViewWithTag("+").performClick();
        StartApp.save(c, "/tmp/tx-calc.png");
        i = new Intent().setClassName("com.tormerel.mywallet", AddCategoryActivity.class.getName());
        StartApp.save(Robolectric.buildActivity(AddCategoryActivity.class, i).setup().get(), "/tmp/tx-cat.png");
        i = new Intent().setClassName("com.tormerel.mywallet", AddNewCategoryActivity.class.getName());
        StartApp.save(Robolectric.buildActivity(AddNewCategoryActivity.class, i).setup().get(), "/tmp/tx-newcat.png");
        i = new Intent().setClassName("com.tormerel.mywallet", AddTransactionActivity.class.getName()).putExtra("CompartmentID", "ae448eb4-689a-11e8-adc0-fa7ae01bbebc");
        AddTransactionActivity f = Robolectric.buildActivity(AddTransactionActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        StartApp.save(f, "/tmp/tx-form.png");
        i = new Intent().setClassName("com.tormerel.mywallet", ManagerPartActivity.class.getName());
        StartApp.save(Robolectric.buildActivity(ManagerPartActivity.class, i).setup().get(), "/tmp/tx-part.png");
    }
}
