/*
 * Gives the top screen typed access to 26 views of its layout, including a nested binding for an
 * included layout, so screen code never looks them up by id itself. Both inflate overloads build a
 * detached tree and hand it to bind. bind checks every required id in a fixed order and passes the
 * results to the private constructor. A returned instance therefore has every field filled, and
 * because the fields are final they stay pointed at the same views for the object's life.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.seldedex.ma2.R;

public final class FragmentTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCardNonMember;

  @NonNull
  public final LinearLayout containerCampaign;

  @NonNull
  public final LinearLayout containerFavoriteShop;

  /**
   * Holds a binding rather than a View: bind finds the included layout by R.id.favorite_shop_empty
   * and wraps it with EmptyViewFavoriteShopBinding.bind, so its inner views are reached through
   * that object.
   */
  @NonNull
  public final EmptyViewFavoriteShopBinding favoriteShopEmpty;

  /**
   * Guidelines are required like every other field, so removing either guideline id from the
   * layout makes bind throw, even though a guideline draws nothing.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageView imgPointBarcode;

  @NonNull
  public final ImageView imgPremiumBarcode;

  @NonNull
  public final CardView memberStatusArea;

  /**
   * The three member status layouts are separate required fields; bind needs all three in the tree
   * at once, not one chosen by state.
   */
  @NonNull
  public final ConstraintLayout memberStatusLoggedInPoint;

  @NonNull
  public final ConstraintLayout memberStatusLoggedInPremium;

  @NonNull
  public final ConstraintLayout memberStatusNotLoggedIn;

  /**
   * bind only locates both lists; adapters and layout managers are left to the code that uses this
   * binding.
   */
  @NonNull
  public final RecyclerView rvFavoriteShop;

  @NonNull
  public final RecyclerView rvNavButtons;

  @NonNull
  public final TextView textAyakaCardPoint;

  @NonNull
  public final TextView textAyakaCardPremium;

  @NonNull
  public final TextView textAyakaPoint;

  @NonNull
  public final TextView textAyakaPointUnit;

  @NonNull
  public final TextView textAyakaPremiumPoint;

  @NonNull
  public final TextView textAyakaPremiumPointUnit;

  @NonNull
  public final TextView textCardNonMemberDescription;

  @NonNull
  public final TextView textFavoriteShopListTitle;

  @NonNull
  public final TextView textPointBarcode;

  @NonNull
  public final TextView textPremiumBarcode;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  /**
   * Private, so bind is the only way to get an instance; ten TextView parameters sit in a row, so
   * the argument order in bind's call must match this list exactly, because swapping two of them
   * would still compile and wire the wrong views.
   */
  private FragmentTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCardNonMember, @NonNull LinearLayout containerCampaign,
      @NonNull LinearLayout containerFavoriteShop,
      @NonNull EmptyViewFavoriteShopBinding favoriteShopEmpty, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull ImageView imgPointBarcode,
      @NonNull ImageView imgPremiumBarcode, @NonNull CardView memberStatusArea,
      @NonNull ConstraintLayout memberStatusLoggedInPoint,
      @NonNull ConstraintLayout memberStatusLoggedInPremium,
      @NonNull ConstraintLayout memberStatusNotLoggedIn, @NonNull RecyclerView rvFavoriteShop,
      @NonNull RecyclerView rvNavButtons, @NonNull TextView textAyakaCardPoint,
      @NonNull TextView textAyakaCardPremium, @NonNull TextView textAyakaPoint,
      @NonNull TextView textAyakaPointUnit, @NonNull TextView textAyakaPremiumPoint,
      @NonNull TextView textAyakaPremiumPointUnit, @NonNull TextView textCardNonMemberDescription,
      @NonNull TextView textFavoriteShopListTitle, @NonNull TextView textPointBarcode,
      @NonNull TextView textPremiumBarcode, @NonNull MaterialToolbar toolbar,
      @NonNull ConstraintLayout toolbarContainer) {
    this.rootView = rootView;
    this.btnCardNonMember = btnCardNonMember;
    this.containerCampaign = containerCampaign;
    this.containerFavoriteShop = containerFavoriteShop;
    this.favoriteShopEmpty = favoriteShopEmpty;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.imgPointBarcode = imgPointBarcode;
    this.imgPremiumBarcode = imgPremiumBarcode;
    this.memberStatusArea = memberStatusArea;
    this.memberStatusLoggedInPoint = memberStatusLoggedInPoint;
    this.memberStatusLoggedInPremium = memberStatusLoggedInPremium;
    this.memberStatusNotLoggedIn = memberStatusNotLoggedIn;
    this.rvFavoriteShop = rvFavoriteShop;
    this.rvNavButtons = rvNavButtons;
    this.textAyakaCardPoint = textAyakaCardPoint;
    this.textAyakaCardPremium = textAyakaCardPremium;
    this.textAyakaPoint = textAyakaPoint;
    this.textAyakaPointUnit = textAyakaPointUnit;
    this.textAyakaPremiumPoint = textAyakaPremiumPoint;
    this.textAyakaPremiumPointUnit = textAyakaPremiumPointUnit;
    this.textCardNonMemberDescription = textCardNonMemberDescription;
    this.textFavoriteShopListTitle = textFavoriteShopListTitle;
    this.textPointBarcode = textPointBarcode;
    this.textPremiumBarcode = textPremiumBarcode;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters from XML are not resolved against
    // any container and the result is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout parameters for
    // that parent without adding the view; adding is left to the branch below.
    View root = inflater.inflate(R.layout.fragment_top, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Each step assigns id before its lookup, so a break leaves id naming the view that was not
    // found. Steps run top to bottom and stop at the first miss: if both toolbar and
    // toolbar_container are absent, only the toolbar id is reported.
    missingId: {
      id = R.id.btn_card_non_member;
      // findViewById searches rootView and its descendants and returns null when nothing matches;
      // a view of another class under this id is not null but fails the assignment with
      // ClassCastException.
      MaterialButton btnCardNonMember = rootView.findViewById(id);
      if (btnCardNonMember == null) {
        break missingId;
      }

      id = R.id.container_campaign;
      LinearLayout containerCampaign = rootView.findViewById(id);
      if (containerCampaign == null) {
        break missingId;
      }

      id = R.id.container_favorite_shop;
      LinearLayout containerFavoriteShop = rootView.findViewById(id);
      if (containerFavoriteShop == null) {
        break missingId;
      }

      id = R.id.favorite_shop_empty;
      // Looked up as a plain View; only EmptyViewFavoriteShopBinding.bind below interprets it.
      View favoriteShopEmpty = rootView.findViewById(id);
      if (favoriteShopEmpty == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception thrown inside this call propagates
      // before the guideline ids are checked.
      EmptyViewFavoriteShopBinding binding_favoriteShopEmpty = EmptyViewFavoriteShopBinding.bind(favoriteShopEmpty);

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.img_point_barcode;
      ImageView imgPointBarcode = rootView.findViewById(id);
      if (imgPointBarcode == null) {
        break missingId;
      }

      id = R.id.img_premium_barcode;
      ImageView imgPremiumBarcode = rootView.findViewById(id);
      if (imgPremiumBarcode == null) {
        break missingId;
      }

      id = R.id.member_status_area;
      CardView memberStatusArea = rootView.findViewById(id);
      if (memberStatusArea == null) {
        break missingId;
      }

      id = R.id.member_status_logged_in_point;
      ConstraintLayout memberStatusLoggedInPoint = rootView.findViewById(id);
      if (memberStatusLoggedInPoint == null) {
        break missingId;
      }

      id = R.id.member_status_logged_in_premium;
      ConstraintLayout memberStatusLoggedInPremium = rootView.findViewById(id);
      if (memberStatusLoggedInPremium == null) {
        break missingId;
      }

      id = R.id.member_status_not_logged_in;
      ConstraintLayout memberStatusNotLoggedIn = rootView.findViewById(id);
      if (memberStatusNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.rv_favorite_shop;
      RecyclerView rvFavoriteShop = rootView.findViewById(id);
      if (rvFavoriteShop == null) {
        break missingId;
      }

      id = R.id.rv_nav_buttons;
      RecyclerView rvNavButtons = rootView.findViewById(id);
      if (rvNavButtons == null) {
        break missingId;
      }

      id = R.id.text_ayaka_card_point;
      TextView textAyakaCardPoint = rootView.findViewById(id);
      if (textAyakaCardPoint == null) {
        break missingId;
      }

      id = R.id.text_ayaka_card_premium;
      TextView textAyakaCardPremium = rootView.findViewById(id);
      if (textAyakaCardPremium == null) {
        break missingId;
      }

      id = R.id.text_ayaka_point;
      TextView textAyakaPoint = rootView.findViewById(id);
      if (textAyakaPoint == null) {
        break missingId;
      }

      id = R.id.text_ayaka_point_unit;
      TextView textAyakaPointUnit = rootView.findViewById(id);
      if (textAyakaPointUnit == null) {
        break missingId;
      }

      id = R.id.text_ayaka_premium_point;
      TextView textAyakaPremiumPoint = rootView.findViewById(id);
      if (textAyakaPremiumPoint == null) {
        break missingId;
      }

      id = R.id.text_ayaka_premium_point_unit;
      TextView textAyakaPremiumPointUnit = rootView.findViewById(id);
      if (textAyakaPremiumPointUnit == null) {
        break missingId;
      }

      id = R.id.text_card_non_member_description;
      TextView textCardNonMemberDescription = rootView.findViewById(id);
      if (textCardNonMemberDescription == null) {
        break missingId;
      }

      id = R.id.text_favorite_shop_list_title;
      TextView textFavoriteShopListTitle = rootView.findViewById(id);
      if (textFavoriteShopListTitle == null) {
        break missingId;
      }

      id = R.id.text_point_barcode;
      TextView textPointBarcode = rootView.findViewById(id);
      if (textPointBarcode == null) {
        break missingId;
      }

      id = R.id.text_premium_barcode;
      TextView textPremiumBarcode = rootView.findViewById(id);
      if (textPremiumBarcode == null) {
        break missingId;
      }

      // The id name is also used in FragmentTermOfUseBinding; each search is limited to this
      // rootView's tree, so the shared name does not mix the two screens' toolbars.
      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      ConstraintLayout toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // Casting rootView assumes the layout root is a ConstraintLayout; if it is not,
      // ClassCastException is thrown even though every id was found.
      return new FragmentTopBinding((ConstraintLayout) rootView, btnCardNonMember,
          containerCampaign, containerFavoriteShop, binding_favoriteShopEmpty, guideline, guideline2,
          imgPointBarcode, imgPremiumBarcode, memberStatusArea, memberStatusLoggedInPoint,
          memberStatusLoggedInPremium, memberStatusNotLoggedIn, rvFavoriteShop, rvNavButtons,
          textAyakaCardPoint, textAyakaCardPremium, textAyakaPoint, textAyakaPointUnit,
          textAyakaPremiumPoint, textAyakaPremiumPointUnit, textCardNonMemberDescription,
          textFavoriteShopListTitle, textPointBarcode, textPremiumBarcode, toolbar, toolbarContainer);
    }
    // Reached only after a break; getResourceName turns the numeric id into a package:type/entry
    // string so the message names the view, for example one ending in id/toolbar_container.
    String missingId = rootView.getResources().getResourceName(id);
    // Only this exception type signals a missing view; a wrong view class or root class surfaces
    // as ClassCastException instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
