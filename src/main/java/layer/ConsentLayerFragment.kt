/*
 * Shows a ConsentWebView that was already built as a fragment's content: create stores the view,
 * and onCreateView hands back that same view instead of inflating a layout.
 */
package layer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class ConsentLayerFragment : Fragment() {
    private var consentView: ConsentWebView? = null

    /**
     * A fragment that the system recreates without create has no view, so this returns null and
     * the fragment shows nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = consentView

    companion object {
        fun create(view: ConsentWebView) = ConsentLayerFragment().apply { consentView = view }
    }
}
