// Stand-in for the material intro screen library's slide fragment: a support Fragment whose view is
// a(inflater, parent); a() and b() give the colour resources of the slide's background and of the controls.
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class d extends Fragment {

    public abstract int a();

    public abstract int b();

    public abstract View a(LayoutInflater inflater, ViewGroup parent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }
}
