/*
 * Typed access to the footer layout's four text views and its root LinearLayout, all resolved once
 * in bind. bind looks the children up by id in a fixed order and builds the binding only when all
 * four exist. The first absent view stops the search and is reported by its resource name.
 * weldariaFooterLayout is set to the root, so it and getRoot return the same view.
 */
package io.weldaria.sdk.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.weldaria.sdk.R;

/**
 * A view binding class for the layout '<code>layout_weldaria_footer</code>'.
 */
public final class LayoutWeldariaFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView installType;

  @NonNull
  public final TextView poweredBy;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView weldaria;

  @NonNull
  public final LinearLayout weldariaFooterLayout;

  private LayoutWeldariaFooterBinding(@NonNull LinearLayout rootView, @NonNull TextView installType,
      @NonNull TextView poweredBy, @NonNull TextView version, @NonNull TextView weldaria) {
    this.rootView = rootView;
    this.installType = installType;
    this.poweredBy = poweredBy;
    this.version = version;
    this.weldaria = weldaria;
    this.weldariaFooterLayout = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWeldariaFooterBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump out with id still holding the view that was
    // not found. For example, if powered_by is absent, id is R.id.powered_by and version is never
    // looked up.
    missingId: {
      id = R.id.install_type;
      TextView installType = ViewBindings.findChildViewById(rootView, id);
      if (installType == null) {
        break missingId;
      }

      id = R.id.powered_by;
      TextView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.weldaria;
      TextView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      // The cast expects the root passed in to be a LinearLayout; any other view type throws a
      // ClassCastException here.
      return new LayoutWeldariaFooterBinding((LinearLayout) rootView, installType, poweredBy, version, weldaria);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
