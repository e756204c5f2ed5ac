/*
 * Shows the withdrawal flow for a given point balance. Below the Remote Config min_payout it shows
 * a notice that can only be closed with OK. Otherwise it opens a dialog with amount, wallet
 * address and a rules checkbox, and keeps OK disabled until RxJava validation of all three passes.
 * On OK it writes a Pay record under the user's Payouts and then subtracts the amount from
 * user_balance on the server. The validation subscriptions live in a CompositeDisposable that is
 * disposed when either dialog ends.
 */
package com.jalsarex.Jobs.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jalsarex.Jobs.DataModels.Pay;
import com.jalsarex.Jobs.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WithdrawFundsDialog {

    /**
     * balance is the caller's value; the title and the amount check use it, not a fresh read from
     * the server.
     */
    public static void WithDrawFunds(final Context context, final int balance) {
        //количество баллов для возможности вывода средств, получяем из RemoteConfig
        int min_payout = (int) FirebaseRemoteConfig.getInstance().getLong("min_payout");
        //CompositeDisposable для подписок на валидацию полей
        CompositeDisposable disposable = new CompositeDisposable();
        //окно подтверждения вывода средств
        View view = View.inflate(context, R.layout.withdraw, null);
        // All these views come from the same withdraw layout, which only the confirmation dialog
        // attaches.
        CheckBox accept_rules_cb = view.findViewById(R.id.checkBox);
        EditText amount = view.findViewById(R.id.amount_value);
        EditText address = view.findViewById(R.id.address_value);
        TextView exchange_rate = view.findViewById(R.id.exchange_rate);
        // The exchange value is passed as a long into the format string of
        // exchange_10000_points_1_usd.
        exchange_rate.setText(String.format(context.getResources().getString(R.string.exchange_10000_points_1_usd), FirebaseRemoteConfig.getInstance().getLong("exchange")));

//если средств недостаточно:
        if (balance < min_payout) {
            // The minimum is appended to the message text, and the result is then rendered as
            // HTML.
            String Message_min_not_reached = context.getResources().getString(R.string.minimal_not_reached) + min_payout;
            String str = String.format(Locale.getDefault(), Message_min_not_reached);
            AlertDialog.Builder payment_completed = new AlertDialog.Builder(context);
            payment_completed.setTitle(context.getResources().getString(R.string.not_enougth_funds))
                    .setCancelable(false)
                    .setMessage(Html.fromHtml(str))
                    .setPositiveButton(context.getResources().getString(R.string.BtnOK), (dialog, which) -> {
                        // Nothing has been subscribed in this branch, so disposing only closes the
                        // empty container.
                        disposable.dispose();
                        dialog.cancel();
                    });

            AlertDialog alert = payment_completed.create();
            alert.show();
            //если средств достаточно, предлагаем заказать вывод:
        } else {
//показать окно подтверждения запроса на вывод средств

            AlertDialog.Builder paybuilder = new AlertDialog.Builder(context);
            // The #TosLink# marker in the rules text is replaced with the terms link before it is
            // shown as HTML; tapping the text opens the same link.
            String rules = context.getResources().getString(R.string.RulesLinkInWithdraw).replace("#TosLink#", context.getResources().getString(R.string.TosLink));
            TextView tv_rules = view.findViewById(R.id.rules);
            tv_rules.setText(Html.fromHtml(rules));
            tv_rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenExternalLink.OpenLink(context, context.getResources().getString(R.string.TosLink));
                    Log.d("myDebug_withdraw", "Click Rules");
                }
            });
            paybuilder.setTitle(context.getResources().getString(R.string.WithdrawFunds_title) + balance)
                    .setCancelable(true)
                    .setView(view)
                    .setPositiveButton(context.getResources().getString(R.string.BtnOK), (dialog, id) -> {
                        // Fields are read when OK is pressed; by then validation has ensured a
                        // non-empty address and an amount between min_payout and balance.
                        String wallet = address.getText().toString();
                        String summ = amount.getText().toString();


                        Date dt = Calendar.getInstance(Locale.getDefault()).getTime();

                        // Dates come out as day.month.year hours:minutes followed by an RFC 822
                        // zone offset such as +0300.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm Z", Locale.getDefault());
                        String date = sdf.format(dt);

                        Pay pay = new Pay(wallet, summ, date);
                        String u_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        // push() adds a child with a unique key, so each request is stored on its
                        // own instead of overwriting an earlier one.
                        FirebaseDatabase.getInstance().getReference()
                                .child("Users")
                                .child(u_id)
                                .child("Payouts")
                                .push()
                                .setValue(pay)
                                .addOnCompleteListener(task -> {
                                    //при ошибке сообщает addOnFailureListener, баланс не трогаем
                                    if (!task.isSuccessful()) {
                                        return;
                                    }

                                    showSnackbar.getInstance().show(context.getResources().getString(R.string.WithdrawSuccess));

                                    //списываем средства
                                    int deltaPoints = Integer.valueOf(summ) * (-1);
                                    // ServerValue.increment applies the change on the server:
                                    // amount "15000" gives deltaPoints -15000, so a balance of
                                    // 20000 becomes 5000 even if other writes happened meanwhile.
                                    FirebaseDatabase.getInstance().getReference()
                                            .child("Users")
                                            .child(u_id)
                                            .child("user_balance")
                                            .setValue(ServerValue.increment(deltaPoints)); // Изменяем баланс пользователя на сервере
                                })
                                .addOnFailureListener(e -> showSnackbar.getInstance().show(context.getResources().getString(R.string.WithdrawFailed)));
                    })
                    .setNegativeButton(context.getResources().getString(R.string.BtnCancel), (dialog, id) -> {
                        // нажали "нет"
                    });
            AlertDialog alert2 = paybuilder.create();
            // Dismissal by OK, Cancel or back disposes the field subscriptions.
            alert2.setOnDismissListener(dialog -> disposable.dispose());

            alert2.show();
            // getButton only returns the button once the dialog is shown, so OK is disabled right
            // after show() and stays off until validation passes.
            alert2.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

//проведем валидацию полей


            Observable<Boolean> cb_checked = RxCompoundButton.checkedChanges(accept_rules_cb);
            // Any text that isn't an integer counts as 0, and each change emits one boolean. With
            // balance 20000 and min_payout 10000, 15000 gives true while 25000 or 5000 give false.
            Observable<Boolean> amount_validation = RxTextView.textChanges(amount).flatMap(
                    row ->
                    {
                        int summ;
                        try {
                            summ = Integer.valueOf(amount.getText().toString());
                        } catch (Exception e) {
                            summ = 0;
                        }
                        int finalSumm = summ;
                        return Observable.create(
                                emitter ->
                                {
                                    boolean check_summ = false;
                                    if (finalSumm <= balance && finalSumm >= min_payout) {
                                        check_summ = true;
                                    }
                                    emitter.onNext(check_summ);
                                }
                        );
                    }
            );
            // The address only has to be non-empty.
            Observable<Boolean> address_validation = RxTextView.textChanges(address).flatMap(
                    row -> Observable.create(
                            emitter ->
                            {
                                try {
                                    boolean check_address = false;
                                    if (row.length() > 0) {
                                        check_address = true;
                                    }
                                    emitter.onNext(check_address);
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                    )
            );

            // combineLatest emits only after each source has emitted once; the text bindings and
            // checkedChanges emit their current values on subscription, so a first result arrives
            // at once.
            disposable.add(Observable.combineLatest(
                    cb_checked, amount_validation, address_validation,
                    (check_rules, check_amount, check_addr) ->
                    {
                        boolean everything_ok = false;
                        if (check_rules && check_amount && check_addr) {
                            everything_ok = true;
                        }
                        return everything_ok;
                    })
                    // An invalid entry disables OK at once; enabling waits for the debounce.
                    .doOnNext(ok_now -> {
                        // This runs on the thread of the view bindings, the main thread, so the
                        // button can be disabled here directly. After debounce, values arrive on
                        // RxJava's computation scheduler, which is why observeOn switches back
                        // before enabling.
                        if (!ok_now) {
                            alert2.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    })
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .onErrorReturn(err ->
                            {
                                Log.d("MyDebug", "check_fields: " + err.getLocalizedMessage());
                                return null;
                            }
                    )
                    .observeOn(AndroidSchedulers.mainThread()) //выводим в UI потоке
                    .subscribe(ok_enable ->
                            alert2.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(ok_enable)
                    )
            );
        }
    }

}
