/*
 * Binds the footer include, whose root is a single TextView with nothing inside to look up;
 * getRoot returns that same view.
 */
package app.taltavan.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

/** The view binding of layout_new_app_footer.xml, in the shape the view-binding generator gives. */
public final class LayoutNewAppFooterBinding implements ViewBinding {
  private final TextView rootView;

  private LayoutNewAppFooterBinding(View root) {
    // Any root other than a TextView makes this cast throw ClassCastException.
    rootView = (TextView) root;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static LayoutNewAppFooterBinding bind(View view) {
    return new LayoutNewAppFooterBinding(view);
  }
}
