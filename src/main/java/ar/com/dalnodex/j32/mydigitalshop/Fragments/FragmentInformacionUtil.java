package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ar.com.dalnodex.j32.mydigitalshop.R;

/**
 * The help screen opened from Home: a text that explains how to use the app.
 */
public class FragmentInformacionUtil extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_informacion_util, container, false);
    }
}
