/*
 * Fragment form of the camera screen. It retains itself across activity recreation, creates one
 * CameraHolder in onCreate, hands it the inflated view in onViewCreated and forwards lifecycle,
 * state saving and camera permission results to it. Because the instance is retained, onCreate
 * runs once, while onAttach runs for each new host activity and passes that activity to the
 * existing holder.
 */
package com.evernote.android.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraController;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.obnevio.evertask.R;

public class BaseCameraFragment extends Fragment {

    private CameraController cameraHolder;
    private Activity activity;
    private CameraHolder cameraAdapter;

    public BaseCameraFragment() {
        // Retaining the instance keeps cameraAdapter alive across configuration changes instead of
        // creating a new holder each time.
        setRetainInstance(true);
        if (CameraController.isInitialized()) {
            cameraHolder = CameraController.getInstance();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The controller is created from the attaching context if no other component has created
        // it yet.
        if (!CameraController.isInitialized()) {
            CameraController.initialize(context);
        }

        if (cameraHolder == null) {
            cameraHolder = CameraController.getInstance();
        }
        super.onAttach(context);
        // The host context must be an Activity, or the cast fails.
        activity = (Activity) context;
        // On the first attach the holder does not exist yet; onCreate then builds it with this
        // activity.
        if (cameraAdapter != null) {
            cameraAdapter.setActivity(activity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so activity is already set here.
        cameraAdapter = new CameraHolder(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cam_activity_camera, container, false);
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the retained fragment from holding an activity it is no
        // longer attached to.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // The holder is notified before the superclass on pause and stop, and after it on start
        // and resume.
        cameraAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.Result cameraPermissionState = PermissionManager.getInstance().getPermissionState(Permission.CAMERA, permissions, grantResults);
        // Opening is retried only when the camera permission came back granted.
        if (cameraPermissionState == PermissionManager.Result.GRANTED) {
            cameraAdapter.retryOpenCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraAdapter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        cameraAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraAdapter.onStart();
    }

    @Override
    public void onStop() {
        cameraAdapter.onStop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The holder gets the view inflated above, so its setup waits until that view exists.
        cameraAdapter.onCreate(view, savedInstanceState);
    }
}
