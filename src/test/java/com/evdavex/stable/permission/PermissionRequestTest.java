/*
 * Exercises EasyPermission's request and answer cycle inside a Robolectric activity. A request is
 * posted, the test idles the main looper so the system request reaches the activity, and it reads
 * the request code back from the shadow. It then feeds a denial or a mix of results into
 * onRequestPermissionsResult. The callback's answers are collected as strings and compared as one
 * list.
 */
package com.evdavex.stable.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdavex.sdk.EasyPermission;
import com.evdavex.stable.appcontext.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A refused camera permission: the system is asked, and the refusal comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void refusedPermissionIsAnsweredAndASecondRefusalIsNeverAskAgain() {
        // setup takes the activity through create, start and resume, so it can ask for
        // permissions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppContext is initialized with the application context before any EasyPermission call in
        // each test.
        AppContext.initialize(activity.getApplicationContext());
        final List<String> answers = new ArrayList<>();
        // Each answer is recorded in arrival order, so the final list shows both the sequence and
        // the count of callbacks.
        EasyPermission.PermissionCallback callback = new EasyPermission.PermissionCallback() {
            @Override
            public void onReault(boolean granted) {
                answers.add("granted=" + granted);
            }

            @Override
            public void onNeverAskAgain() {
                answers.add("never ask again");
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        // The same request is made twice, and each time it is answered with a denial.
        for (int i = 0; i < 2; i++) {
            EasyPermission.requestPermissions(activity, camera, callback);
            // The request is posted to the main looper, so nothing reaches the activity until the
            // looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // The request code chosen by EasyPermission is read back so the simulated result is
            // routed to the pending request.
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            EasyPermission.onRequestPermissionsResult(code, camera, new int[] {PackageManager.PERMISSION_DENIED});
        }
        // The first denial gives granted=false. The second gives granted=false followed by
        // onNeverAskAgain.
        assertEquals("[granted=false, granted=false, never ask again]", answers.toString());
    }

    /** One of two permissions refused: the caller is answered that not all were granted. */
    @Test
    public void partlyRefusedRequestIsAnswered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.initialize(activity.getApplicationContext());
        final List<String> answers = new ArrayList<>();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // Only onReault is overridden here, so no never-ask-again answer is recorded in this test.
        EasyPermission.requestPermissions(activity, asked, new EasyPermission.PermissionCallback() {
            @Override
            public void onReault(boolean granted) {
                answers.add("granted=" + granted);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Results match the permissions by position: CAMERA is granted and fine location is
        // denied.
        EasyPermission.onRequestPermissionsResult(code, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A single callback with false shows that one denial out of two is enough to answer not
        // granted.
        assertEquals("[granted=false]", answers.toString());
    }
}
