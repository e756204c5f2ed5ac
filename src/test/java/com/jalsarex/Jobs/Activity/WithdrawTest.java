/*
 * Robolectric tests for the payout dialog on the Offers screen. openPayout signs in, puts the
 * given balance on the server, waits until the screen shows it, and taps the payout item. With the
 * Remote Config defaults the minimum is 10000 points. A balance of 700 therefore gets the minimum
 * alert, while 20000 opens the request form, whose validation and result are checked.
 */
package com.jalsarex.Jobs.Activity;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalsarex.Jobs.AppTest;
import com.jalsarex.Jobs.DataModels.Pay;
import com.jalsarex.Jobs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Iterator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawTest extends AppTest {

    /** The Offers screen of a user with this balance, its payout item tapped. */
    private Offers openPayout(int balance) throws Exception {
        signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putString("country", "DE").apply();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        FirebaseDatabase.getInstance().getReference("Users/u1/user_balance").setValue(balance);
        Offers offers = Robolectric.buildActivity(Offers.class).setup().get();
        TextView shown = offers.findViewById(R.id.balance);
        // Waits until the balance text ends in the number, so payout is tapped only after the
        // server value has reached the screen.
        await(() -> shown.getText().toString().endsWith(" " + balance));
        click(offers.getWindow().getDecorView(), offers.getString(R.string.payout));
        return offers;
    }

    @Test
    public void balanceBelowTheMinimumShowsTheMinimum() throws Exception {
        Offers offers = openPayout(700);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the string followed directly by the minimum, 10000 here.
        assertEquals(offers.getString(R.string.minimal_not_reached) + 10000, shadowOf(alert).getMessage().toString());
    }

    @Test
    public void validRequestStoresThePayoutAndLowersTheBalance() throws Exception {
        Offers offers = openPayout(20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exchange-rate line must be the format string filled with 1.
        assertEquals(offers.getString(R.string.exchange_10000_points_1_usd, 1), ((TextView) dialog.findViewById(R.id.exchange_rate)).getText().toString());
        dialog.findViewById(R.id.rules).performClick();
        assertEquals(offers.getString(R.string.TosLink), shadowOf(offers).getNextStartedActivity().getDataString());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText amount = dialog.findViewById(R.id.amount_value);
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.address_value)).setText("wallet-1");
        amount.setText("15000");
        // 15000 is within the 20000 balance, so the button turns on. 30000 exceeds the balance and
        // must turn it off at once.
        await(ok::isEnabled);
        amount.setText("30000");
        assertFalse(ok.isEnabled());
        // The sleep and idle give any delayed validation a chance to enable the button again; it
        // must stay off.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertFalse(ok.isEnabled());

        amount.setText("15000");
        await(ok::isEnabled);
        // The server balance changes to 21000 just before the click, so the deduction must start
        // from the new value: 21000 - 15000 = 6000, not 5000.
        FirebaseDatabase.getInstance().getReference("Users/u1/user_balance").setValue(21000);
        ok.performClick();

        // Exactly one payout record must be stored, holding the wallet and the amount as text.
        Iterator<DataSnapshot> payouts = read("Users/u1/Payouts").getChildren().iterator();
        Pay pay = payouts.next().getValue(Pay.class);
        assertFalse(payouts.hasNext());
        assertEquals("wallet-1", pay.getWallet());
        assertEquals("15000", pay.getSumm());
        TextView shown = offers.findViewById(R.id.balance);
        await(() -> shown.getText().toString().equals(offers.getString(R.string.your_balance_title) + 6000));
        assertNotNull(find(offers.getWindow().getDecorView(), offers.getString(R.string.WithdrawSuccess)));
    }
}
