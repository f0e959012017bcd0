/*
 * Binds the included country-code view: the flag image and the dialing-code text, each found by id
 * inside the given root, which must be a LinearLayout.
 */
package app.taltavan.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.taltavan.R;

/** The view binding of layout_country_code.xml, in the shape the view-binding generator gives. */
public final class LayoutCountryCodeBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView ivFlag;
  public final TextView tvCode;

  private LayoutCountryCodeBinding(View root) {
    // A null root passes this cast, but the next lookup then throws NullPointerException.
    rootView = (LinearLayout) root;
    ivFlag = root.findViewById(R.id.iv_flag);
    tvCode = root.findViewById(R.id.tv_code);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutCountryCodeBinding bind(View view) {
    return new LayoutCountryCodeBinding(view);
  }
}
