package com.selreno.player.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.player.R;

/**
 * The about screen: the app's name and the version read from the package.
 */
public class DownlaodFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = (TextView) inflater.inflate(R.layout.fragment_about, container, false);
        String version;
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        about.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
        return about;
    }
}
