package com.jalsarex.Jobs.Schedulers;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.FirebaseDatabase;
import com.jalsarex.Jobs.AppTest;
import com.jalsarex.Jobs.db.DataDao;
import com.jalsarex.Jobs.db.DataModel;
import com.jalsarex.Jobs.db.DatabaseApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoadOffersTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs LoadOffers as WorkManager does: made by the configured factory, started on its executor. */
    private ListenableWorker.Result runWorker() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        Configuration config = workManager.getConfiguration();
        // Parameters are built by hand: a fresh id, no input or tags, run attempt 1, the
        // configured executors and factory, and no progress or foreground updater, close to what a
        // scheduled run would receive.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, config.getExecutor(), workManager.getWorkTaskExecutor(),
                config.getWorkerFactory(), null, null);
        // A custom factory in the configuration is asked first; when it returns null, WorkManager
        // falls back to building LoadOffers by reflection from its class name.
        ListenableWorker worker = config.getWorkerFactory().createWorkerWithDefaultFallback(app, LoadOffers.class.getName(), params);
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        // startWork may complete on another executor, so get() is reached only once the future is
        // done and never blocks here.
        await(result::isDone);
        return result.get();
    }

    @Test
    public void serverOffersReplaceTheLocalOnesOnlyAfterTheTermsWereAccepted() throws Exception {
        DataDao dao = DatabaseApp.getInstance().getDatabaseInstance().getDataDao();
        DataModel old = new DataModel();
        old.setOffer_id("old");
        old.setCountry("DE");
        dao.insert(old);
        // The server list is an object with the single key "0", so the worker sees one child whose
        // offer_id is "new".
        FirebaseDatabase.getInstance().getReference("Offers/offers").setValue(Map.of("0", Map.of("offer_id", "new", "country", "DE")));

        // First run, before "isFirstRun" has been written as false: the worker still reports
        // success, but the local offers must stay as they were.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        shadowOf(getMainLooper()).idle();
        assertEquals("old", dao.getOffersByCountry("DE").get(0).getOffer_id());

        // apply() updates the in-memory preferences at once, so the next run already reads
        // isFirstRun as false.
        app.getSharedPreferences("Preferences", 0).edit().putBoolean("isFirstRun", false).apply();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        List<DataModel> offers = dao.getOffersByCountry("DE");
        // Exactly one offer means "old" was replaced, not joined, by the server's offer.
        assertEquals(1, offers.size());
        assertEquals("new", offers.get(0).getOffer_id());
        // No listener may stay on the path after the run; otherwise listeners would pile up, one
        // per run.
        assertEquals(0, FirebaseDatabase.listeners("Offers/offers"));

        // From here on, a read under "Offers" gets onCancelled with a permission error instead of
        // data, and the worker must answer with retry.
        FirebaseDatabase.deny("Offers");
        assertEquals(ListenableWorker.Result.retry(), runWorker());
    }
}
