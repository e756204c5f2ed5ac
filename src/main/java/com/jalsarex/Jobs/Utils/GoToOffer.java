/*
 * Records an offer click in Firebase and opens the offer link in a viewer, tagging the link with
 * the same random tracking id so the click record and the visit can be matched.
 */
package com.jalsarex.Jobs.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalsarex.Jobs.DataModels.UserClick;

import java.util.Calendar;
import java.util.UUID;

public class GoToOffer {


    public static void gooffer(Context context, String OfferLink, String OfferID) { //Открываем ссылку офера

        // A UUID without its dashes is 32 hex characters.
        String ClickTrackingID = UUID.randomUUID().toString().replace("-", ""); //генерируем случайный id трека клика и удаляем все дефисы

//Добавляем данные клика в fb

        String GoogleID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // FirebaseAuth must have a signed-in user, or the getUid call above throws
        // NullPointerException.
        UserClick newClick = new UserClick();
        newClick.setClickStatus("progress");
        newClick.setTimestamp(Calendar.getInstance().getTimeInMillis());
        newClick.setUserId(GoogleID);
        newClick.setOfferID(OfferID);

        // The write is not awaited, so the link opens even if the write later fails.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("Clicks")
                .child(ClickTrackingID)
                .setValue(newClick);

        // Appending with & assumes OfferLink already carries a query string.
        Uri webpage = Uri.parse(OfferLink + "&tracking_id=" + ClickTrackingID);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        context.startActivity(intent);
    }
}
