package ar.com.dalnodex.j32.mydigitalshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentHome;

public class FragmentHomeTest extends PruebaApp {
    @Test
    public void explorar() {
        MainActivity main = abrirMain(DUENIO, true);
        assertTrue(actual(main) instanceof FragmentHome);
        View v = actual(main).getView();
        esperar(() -> ((RecyclerView) v.findViewById(R.id.recyclerViewCategorias)).getAdapter().getItemCount() == 3);
        esperar(() -> true);
        System.out.println("TEXTOS:\n" + textos(v));
        RecyclerView rv = v.findViewById(R.id.recyclerViewCategorias);
        System.out.println("children " + rv.getChildCount());
        String a = "Elegir de la galería", b = main.getString(R.string.showoption_elegir_de_galeria);
        System.out.println("SAME " + (a == b) + " " + (main.getString(R.string.showoption_elegir_de_galeria) == b));
    }
}
