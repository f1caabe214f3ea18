/*
 * Shows the screen for a deactivated user and offers two ways out. onCreateView applies a custom
 * typeface to three text views and wires two buttons. One opens a WhatsApp chat with a message
 * containing the customer id, and the other opens the subscription page in a browser. Nothing here
 * makes a network request or waits on background work.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ar.com.dalnodex.j32.mydigitalshop.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentUsuarioDesactivado#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentUsuarioDesactivado extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Context context;
    Typeface Oswald;
    View view;
    Dialog dialog;
    View dialogView;

    public FragmentUsuarioDesactivado() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentUsuarioDesactivado.
     */
    public static FragmentUsuarioDesactivado newInstance(String param1, String param2) {
        FragmentUsuarioDesactivado fragment = new FragmentUsuarioDesactivado();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-argument constructor.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_usuario_desactivado, container, false);
        // Captured once here and used to load the typeface asset from the app's assets.
        context = getContext();

        if (view!= null) {

            // The same typeface is applied to the title and both expired-subscription texts.
            Oswald = Typeface.createFromAsset(context.getAssets(),
                    "core_sans_ds55.OTF");


            TextView tvTituloPant = view.findViewById(R.id.tvTituloPant);

            TextView tvSubsVencida1= view.findViewById(R.id.tvSubsVencida1);

            TextView tvSubsVencida2= view.findViewById(R.id.tvSubsVencida2);


            tvTituloPant.setTypeface(Oswald);
            tvSubsVencida1.setTypeface(Oswald);
            tvSubsVencida2.setTypeface(Oswald);

            // Assigned exactly once in each branch, so it is effectively final and the anonymous
            // click listener below may read it.
            String id_cliente;

            if (getArguments() != null) {
                // The id is read from the key "id_cliente", not from the param keys newInstance
                // stores. Bundle.getString returns null for a missing key, so the id can be null
                // here. The "0" default applies only when there is no Bundle.
                id_cliente=getArguments().getString("id_cliente");
            }else
            {
                id_cliente="0";
            }


            Button btnComunicarme = view.findViewById(R.id.btnComunicarme);
            Button btnIrAPago= view.findViewById(R.id.btnIrAPago);

            btnComunicarme.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // The message is the greeting, the id and the second greeting text joined
                        // by spaces. If startActivity throws, for example when nothing handles the
                        // whatsapp scheme, a literal text toast appears instead.
                        String mensaje = getString(R.string.hola_usuario_desactivado_1)+" "+id_cliente+" "+getString(R.string.hola_usuario_desactivado_2);
                        Intent wapp = new Intent(Intent.ACTION_VIEW);
                        wapp.setData(Uri.parse("whatsapp://send?phone=" + "5490000000000" + "&text=" + mensaje));
                        startActivity(wapp);
                    }catch (Exception e)
                    {
                        Toast.makeText(getContext(),"WhatsApp no está instalado",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnIrAPago.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the fixed subscription page in whichever app handles ACTION_VIEW for
                    // that address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/subscripciones/"));
                    startActivity(browserIntent);
                }
            });
        }

        return view;
    }



}
