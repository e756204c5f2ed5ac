// Stand-in for RxActivityResult (not served here): starts an activity from a headless fragment and emits its result.
package com.natewickstrom.rxactivityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxActivityResult {
    private static final RxActivityResult I = new RxActivityResult();

    public static RxActivityResult getInstance(Context context) { return I; }

    public Starter from(Activity activity) { return new Starter((FragmentActivity) activity); }

    public static class Starter {
        private final FragmentActivity a;

        Starter(FragmentActivity a) { this.a = a; }

        /** Emits the started activity's result once, then completes. */
        public Observable<Result> startActivityForResult(Intent intent, int requestCode) {
            return Observable.create(e -> {
                ResultFragment f = new ResultFragment();
                f.e = e;
                a.getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
                f.startActivityForResult(intent, requestCode);
            });
        }
    }

    /** Headless fragment receiving the result; public for the fragment manager. */
    public static class ResultFragment extends Fragment {
        ObservableEmitter<Result> e;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (e == null) return;
            e.onNext(new Result(requestCode, resultCode, data));
            e.onComplete();
        }
    }
}
