/*
 * Holds direct references to the views of activity_login.xml, each looked up once by id when
 * bound. inflate builds the layout with no parent and binds it, and BaseActivity then makes
 * getRoot the content view. The two nested bindings wrap included layouts. Tests reach the views
 * through these public fields, for example customerId and countryCodeView.tvCode.
 */
package app.taltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.taltavan.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** The view binding of activity_login.xml, in the shape the view-binding generator gives. */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The layout's root must be a LinearLayout; any other root makes the cast in the constructor
   * throw ClassCastException.
   */
  private final LinearLayout rootView;
  public final Button agentLoginBtn;
  public final TextView appNameTv;
  public final TextView ccpPhone;
  /**
   * CountryTest taps its root to open the country sheet, and its tvCode shows the chosen dialing
   * code.
   */
  public final LayoutCountryCodeBinding countryCodeView;
  public final Button createAgentBtn;
  /**
   * The number input. CountryTest expects exactly one filter on it: a LengthFilter whose max
   * equals LoginActivity's maxMobileNumberLength.
   */
  public final TextInputEditText customerId;
  public final Button fastLoginBtn;
  public final ProgressBar fastLoginProgress;
  public final Button googleLoginBtn;
  public final ProgressBar googleLoginProgress;
  public final LinearLayout inputParent;
  public final View line1;
  public final View line2;
  public final LinearLayout lineView;
  public final FrameLayout loginBtn;
  public final ImageView loginBtnImg;
  public final LinearLayout loginBtnLl;
  public final TextView loginBtnText;
  public final Button loginBtnWhatsapp;
  public final LinearLayout loginParent;
  public final ProgressBar loginProgress;
  public final LayoutNewAppFooterBinding newAppFooterView;
  public final TextView orTv;
  public final TextInputLayout phoneHint;
  public final Button streamerLoginBtn;
  /**
   * FastLoginTest ticks this box before tapping fastLoginBtn.
   */
  public final CheckBox termsCheckbox;
  public final Button trueCallerLoginBtn;
  public final LinearLayout userLoginButtons;
  public final LinearLayout vitokLoginParent;

  /**
   * findViewById returns null for an id the layout lacks, so these fields can hold null. If
   * country_code_view is missing, LayoutCountryCodeBinding's constructor throws
   * NullPointerException.
   */
  private ActivityLoginBinding(View root) {
    rootView = (LinearLayout) root;
    agentLoginBtn = root.findViewById(R.id.agent_login_btn);
    appNameTv = root.findViewById(R.id.app_name_tv);
    ccpPhone = root.findViewById(R.id.ccp_phone);
    countryCodeView = LayoutCountryCodeBinding.bind(root.findViewById(R.id.country_code_view));
    createAgentBtn = root.findViewById(R.id.create_agent_btn);
    customerId = root.findViewById(R.id.customer_id);
    fastLoginBtn = root.findViewById(R.id.fast_login_btn);
    fastLoginProgress = root.findViewById(R.id.fast_login_progress);
    googleLoginBtn = root.findViewById(R.id.google_login_btn);
    googleLoginProgress = root.findViewById(R.id.google_login_progress);
    inputParent = root.findViewById(R.id.input_parent);
    line1 = root.findViewById(R.id.line1);
    line2 = root.findViewById(R.id.line2);
    lineView = root.findViewById(R.id.line_view);
    loginBtn = root.findViewById(R.id.login_btn);
    loginBtnImg = root.findViewById(R.id.login_btn_img);
    loginBtnLl = root.findViewById(R.id.login_btn_ll);
    loginBtnText = root.findViewById(R.id.login_btn_text);
    loginBtnWhatsapp = root.findViewById(R.id.login_btn_whatsapp);
    loginParent = root.findViewById(R.id.login_parent);
    loginProgress = root.findViewById(R.id.login_progress);
    newAppFooterView = LayoutNewAppFooterBinding.bind(root.findViewById(R.id.new_app_footer_view));
    orTv = root.findViewById(R.id.or_tv);
    phoneHint = root.findViewById(R.id.phone_hint);
    streamerLoginBtn = root.findViewById(R.id.streamer_login_btn);
    termsCheckbox = root.findViewById(R.id.terms_checkbox);
    trueCallerLoginBtn = root.findViewById(R.id.true_caller_login_btn);
    userLoginButtons = root.findViewById(R.id.user_login_buttons);
    vitokLoginParent = root.findViewById(R.id.vitok_login_parent);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent and not attached, so the root's layout_ attributes are dropped;
    // the caller attaches the view, as BaseActivity does through setContentView.
    return bind(inflater.inflate(R.layout.activity_login, null, false));
  }

  public static ActivityLoginBinding bind(View view) {
    // Does no checks of its own; every lookup happens in the constructor.
    return new ActivityLoginBinding(view);
  }
}
