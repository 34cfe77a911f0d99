/*
 * Holds typed references to the views of the activity_main layout that this class names, found
 * once so callers read fields instead of repeating lookups and casts. Control enters through
 * either inflate overload, which inflates the layout and passes its root to bind, or through bind
 * directly with a root that is already inflated. bind resolves each id in a fixed order and stops
 * at the first one that is absent, then throws a NullPointerException that names it. Only when
 * every lookup succeeds does bind call the private constructor, which copies each reference into a
 * final field, so an instance never changes after it is built.
 */
package online.garvovo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import online.garvovo.app.R;

/**
 * Final, with a private constructor, so inflate and bind are the only ways to get an instance. The
 * public final fields are read directly and cannot be reassigned.
 */
public final class ActivityMainBinding {
  /**
   * The ScrollView that the layout inflates to, exposed only through getRoot. It is the same
   * object as mainScrollView, because bind casts the root for both.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is non-null once construction finishes, because bind throws before
   * building an instance if any lookup fails. Its declared type must match the view's class in the
   * layout, or bind fails with a ClassCastException.
   */
  @NonNull
  public final TextView accExpire;

  @NonNull
  public final ProgressBar accProgress;

  @NonNull
  public final TextView accStatus;

  @NonNull
  public final SwitchMaterial adBlockSwitch;

  @NonNull
  public final LinearLayout advancedPanel;

  @NonNull
  public final TextView advancedToggle;

  @NonNull
  public final SwitchMaterial autoHealSwitch;

  @NonNull
  public final SwitchMaterial autoUpdateSwitch;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final SwitchMaterial betaChannelSwitch;

  @NonNull
  public final SwitchMaterial blockGamblingSwitch;

  @NonNull
  public final SwitchMaterial bootAutoStartSwitch;

  @NonNull
  public final AppCompatButton breachCheckButton;

  @NonNull
  public final TextView checkIpButton;

  @NonNull
  public final TextView checkUpdateButton;

  /**
   * Typed as a FrameLayout rather than a button, so click handling and child views are reached
   * through the ViewGroup API.
   */
  @NonNull
  public final FrameLayout connectButton;

  @NonNull
  public final TextView devicesButton;

  @NonNull
  public final TextView diagButton;

  @NonNull
  public final TextView downSpeed;

  @NonNull
  public final TextView downTotal;

  @NonNull
  public final TextView excludeButton;

  @NonNull
  public final SwitchMaterial fakeDnsSwitch;

  @NonNull
  public final SwitchMaterial familySafeSwitch;

  @NonNull
  public final AppCompatButton fixSitesBtn;

  @NonNull
  public final AppCompatButton giftShareButton;

  @NonNull
  public final AppCompatButton headerSettingsBtn;

  @NonNull
  public final TextView helpGuideButton;

  @NonNull
  public final LinearLayout homeContent;

  @NonNull
  public final SwitchMaterial killSwitchSwitch;

  @NonNull
  public final TextView langButton;

  /**
   * Held as a plain View, so any view class carrying this id satisfies the lookup and no cast can
   * fail for it.
   */
  @NonNull
  public final View liveDot;

  @NonNull
  public final TextView liveText;

  @NonNull
  public final TextView loyaltyBadgeText;

  /**
   * Refers to the same object as rootView. bind takes it by casting the root instead of by id
   * lookup.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final AppCompatButton openSettingsButton;

  @NonNull
  public final AppCompatButton paidButton;

  @NonNull
  public final AppCompatButton pairCodeButton;

  @NonNull
  public final AppCompatButton pause15Btn;

  @NonNull
  public final AppCompatButton pause5Btn;

  @NonNull
  public final AppCompatButton pause60Btn;

  @NonNull
  public final LinearLayout pauseBar;

  @NonNull
  public final ImageView powerIcon;

  @NonNull
  public final TextView refreshServersButton;

  @NonNull
  public final AppCompatButton renewButton;

  @NonNull
  public final AppCompatButton resumeButton;

  /**
   * ring1, ring2 and ring3 are plain Views, like liveDot, so their lookups can fail only when the
   * id is absent, never on the view's class.
   */
  @NonNull
  public final View ring1;

  @NonNull
  public final View ring2;

  @NonNull
  public final View ring3;

  @NonNull
  public final LinearLayout rootColumn;

  @NonNull
  public final AppCompatButton rotateIpButton;

  @NonNull
  public final SwitchMaterial ruBypassSwitch;

  @NonNull
  public final SwitchMaterial safeSearchSwitch;

  @NonNull
  public final AppCompatButton scenarioAiBtn;

  @NonNull
  public final AppCompatButton scenarioBalanceBtn;

  @NonNull
  public final AppCompatButton scenarioDpiBtn;

  @NonNull
  public final AppCompatButton scenarioStreamBtn;

  /**
   * A LinearLayout, not a button, so any text shown inside it lives in child views such as
   * serverName and serverProto.
   */
  @NonNull
  public final LinearLayout serverButton;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final TextView serverProto;

  @NonNull
  public final AppCompatButton settingsBackButton;

  @NonNull
  public final LinearLayout settingsPanel;

  @NonNull
  public final TextView settingsTitleText;

  @NonNull
  public final SwitchMaterial smartMultiRegionSwitch;

  @NonNull
  public final TextView splitConfigButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final SwitchMaterial stealthSwitch;

  @NonNull
  public final TextView subStatusText;

  @NonNull
  public final TextView tgProxyButton;

  /**
   * The only EditText in the binding. Callers read what was typed through its getText.
   */
  @NonNull
  public final EditText tokenInput;

  @NonNull
  public final LinearLayout trafficBox;

  @NonNull
  public final SwitchMaterial trafficPaddingSwitch;

  @NonNull
  public final AppCompatButton trustDayButton;

  @NonNull
  public final TextView trustedWifiButton;

  @NonNull
  public final TextView upSpeed;

  @NonNull
  public final TextView upTotal;

  @NonNull
  public final AppCompatButton updateButton;

  @NonNull
  public final TextView versionBadge;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final AppCompatButton voucherRedeemButton;

  /**
   * Takes one argument per field, in the same alphabetical order as the fields. The call in bind
   * must match this order exactly, because many neighbours share a type: pause15Btn, pause5Btn and
   * pause60Btn are all AppCompatButton. A swap there would still compile but would wire the wrong
   * view to a field.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull TextView accExpire,
      @NonNull ProgressBar accProgress, @NonNull TextView accStatus,
      @NonNull SwitchMaterial adBlockSwitch, @NonNull LinearLayout advancedPanel,
      @NonNull TextView advancedToggle, @NonNull SwitchMaterial autoHealSwitch,
      @NonNull SwitchMaterial autoUpdateSwitch, @NonNull TextView badgeText,
      @NonNull SwitchMaterial betaChannelSwitch, @NonNull SwitchMaterial blockGamblingSwitch,
      @NonNull SwitchMaterial bootAutoStartSwitch, @NonNull AppCompatButton breachCheckButton,
      @NonNull TextView checkIpButton, @NonNull TextView checkUpdateButton,
      @NonNull FrameLayout connectButton, @NonNull TextView devicesButton,
      @NonNull TextView diagButton, @NonNull TextView downSpeed, @NonNull TextView downTotal,
      @NonNull TextView excludeButton, @NonNull SwitchMaterial fakeDnsSwitch,
      @NonNull SwitchMaterial familySafeSwitch, @NonNull AppCompatButton fixSitesBtn,
      @NonNull AppCompatButton giftShareButton, @NonNull AppCompatButton headerSettingsBtn,
      @NonNull TextView helpGuideButton, @NonNull LinearLayout homeContent,
      @NonNull SwitchMaterial killSwitchSwitch, @NonNull TextView langButton, @NonNull View liveDot,
      @NonNull TextView liveText, @NonNull TextView loyaltyBadgeText,
      @NonNull ScrollView mainScrollView, @NonNull TextView metaText,
      @NonNull AppCompatButton openSettingsButton, @NonNull AppCompatButton paidButton,
      @NonNull AppCompatButton pairCodeButton, @NonNull AppCompatButton pause15Btn,
      @NonNull AppCompatButton pause5Btn, @NonNull AppCompatButton pause60Btn,
      @NonNull LinearLayout pauseBar, @NonNull ImageView powerIcon,
      @NonNull TextView refreshServersButton, @NonNull AppCompatButton renewButton,
      @NonNull AppCompatButton resumeButton, @NonNull View ring1, @NonNull View ring2,
      @NonNull View ring3, @NonNull LinearLayout rootColumn,
      @NonNull AppCompatButton rotateIpButton, @NonNull SwitchMaterial ruBypassSwitch,
      @NonNull SwitchMaterial safeSearchSwitch, @NonNull AppCompatButton scenarioAiBtn,
      @NonNull AppCompatButton scenarioBalanceBtn, @NonNull AppCompatButton scenarioDpiBtn,
      @NonNull AppCompatButton scenarioStreamBtn, @NonNull LinearLayout serverButton,
      @NonNull TextView serverName, @NonNull TextView serverProto,
      @NonNull AppCompatButton settingsBackButton, @NonNull LinearLayout settingsPanel,
      @NonNull TextView settingsTitleText, @NonNull SwitchMaterial smartMultiRegionSwitch,
      @NonNull TextView splitConfigButton, @NonNull TextView statusText,
      @NonNull SwitchMaterial stealthSwitch, @NonNull TextView subStatusText,
      @NonNull TextView tgProxyButton, @NonNull EditText tokenInput,
      @NonNull LinearLayout trafficBox, @NonNull SwitchMaterial trafficPaddingSwitch,
      @NonNull AppCompatButton trustDayButton, @NonNull TextView trustedWifiButton,
      @NonNull TextView upSpeed, @NonNull TextView upTotal, @NonNull AppCompatButton updateButton,
      @NonNull TextView versionBadge, @NonNull TextView versionText,
      @NonNull AppCompatButton voucherRedeemButton) {
    // Plain assignments with no checks. Non-null values come from bind, the only caller, which
    // returns before construction whenever a view is missing.
    this.rootView = rootView;
    this.accExpire = accExpire;
    this.accProgress = accProgress;
    this.accStatus = accStatus;
    this.adBlockSwitch = adBlockSwitch;
    this.advancedPanel = advancedPanel;
    this.advancedToggle = advancedToggle;
    this.autoHealSwitch = autoHealSwitch;
    this.autoUpdateSwitch = autoUpdateSwitch;
    this.badgeText = badgeText;
    this.betaChannelSwitch = betaChannelSwitch;
    this.blockGamblingSwitch = blockGamblingSwitch;
    this.bootAutoStartSwitch = bootAutoStartSwitch;
    this.breachCheckButton = breachCheckButton;
    this.checkIpButton = checkIpButton;
    this.checkUpdateButton = checkUpdateButton;
    this.connectButton = connectButton;
    this.devicesButton = devicesButton;
    this.diagButton = diagButton;
    this.downSpeed = downSpeed;
    this.downTotal = downTotal;
    this.excludeButton = excludeButton;
    this.fakeDnsSwitch = fakeDnsSwitch;
    this.familySafeSwitch = familySafeSwitch;
    this.fixSitesBtn = fixSitesBtn;
    this.giftShareButton = giftShareButton;
    this.headerSettingsBtn = headerSettingsBtn;
    this.helpGuideButton = helpGuideButton;
    this.homeContent = homeContent;
    this.killSwitchSwitch = killSwitchSwitch;
    this.langButton = langButton;
    this.liveDot = liveDot;
    this.liveText = liveText;
    this.loyaltyBadgeText = loyaltyBadgeText;
    this.mainScrollView = mainScrollView;
    this.metaText = metaText;
    this.openSettingsButton = openSettingsButton;
    this.paidButton = paidButton;
    this.pairCodeButton = pairCodeButton;
    this.pause15Btn = pause15Btn;
    this.pause5Btn = pause5Btn;
    this.pause60Btn = pause60Btn;
    this.pauseBar = pauseBar;
    this.powerIcon = powerIcon;
    this.refreshServersButton = refreshServersButton;
    this.renewButton = renewButton;
    this.resumeButton = resumeButton;
    this.ring1 = ring1;
    this.ring2 = ring2;
    this.ring3 = ring3;
    this.rootColumn = rootColumn;
    this.rotateIpButton = rotateIpButton;
    this.ruBypassSwitch = ruBypassSwitch;
    this.safeSearchSwitch = safeSearchSwitch;
    this.scenarioAiBtn = scenarioAiBtn;
    this.scenarioBalanceBtn = scenarioBalanceBtn;
    this.scenarioDpiBtn = scenarioDpiBtn;
    this.scenarioStreamBtn = scenarioStreamBtn;
    this.serverButton = serverButton;
    this.serverName = serverName;
    this.serverProto = serverProto;
    this.settingsBackButton = settingsBackButton;
    this.settingsPanel = settingsPanel;
    this.settingsTitleText = settingsTitleText;
    this.smartMultiRegionSwitch = smartMultiRegionSwitch;
    this.splitConfigButton = splitConfigButton;
    this.statusText = statusText;
    this.stealthSwitch = stealthSwitch;
    this.subStatusText = subStatusText;
    this.tgProxyButton = tgProxyButton;
    this.tokenInput = tokenInput;
    this.trafficBox = trafficBox;
    this.trafficPaddingSwitch = trafficPaddingSwitch;
    this.trustDayButton = trustDayButton;
    this.trustedWifiButton = trustedWifiButton;
    this.upSpeed = upSpeed;
    this.upTotal = upTotal;
    this.updateButton = updateButton;
    this.versionBadge = versionBadge;
    this.versionText = versionText;
    this.voucherRedeemButton = voucherRedeemButton;
  }

  /**
   * Returns the same ScrollView on every call, the object bind received as its root.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with parent null and attachToParent false, so the root is created detached. With no
   * parent, the inflater has nothing to build layout params for the root from.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and parent
   * null, parent.addView throws a NullPointerException before bind runs.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, even when the caller asked for it. LayoutInflater returns
    // the parent rather than the new root when it attaches, so this keeps root as the layout's own
    // ScrollView for bind. Passing parent still lets the inflater derive layout params from it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if a view is missing the parent already holds the
      // root when the exception leaves this method.
      parent.addView(root);
    }
    // Both inflate overloads end here, so they throw the same exceptions bind does.
    return bind(root);
  }

  /**
   * rootView must be a ScrollView, since it is cast twice further down. A root of another type
   * fails with a ClassCastException, and only after the lookups before the first cast have
   * succeeded. Any ViewGroup containing these ids can be passed, not only a freshly inflated root.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported below.
    int id;
    // A labeled block: each break missingId jumps straight past the return to the throw below. id
    // keeps the last value assigned before the break, which is how the failing lookup is reported.
    missingId: {
      // id is assigned before each lookup so that a break reports that lookup's id. For example,
      // if accExpire is found but accProgress is missing, id equals R.id.accProgress when the
      // break runs.
      id = R.id.accExpire;
      // findChildViewById is generic, and its result type comes from this local. A view that has
      // the id but is of another class therefore throws a ClassCastException at this assignment,
      // not the NullPointerException below. It searches beneath rootView rather than matching
      // rootView itself.
      TextView accExpire = ViewBindings.findChildViewById(rootView, id);
      if (accExpire == null) {
        break missingId;
      }

      id = R.id.accProgress;
      ProgressBar accProgress = ViewBindings.findChildViewById(rootView, id);
      if (accProgress == null) {
        break missingId;
      }

      id = R.id.accStatus;
      TextView accStatus = ViewBindings.findChildViewById(rootView, id);
      if (accStatus == null) {
        break missingId;
      }

      id = R.id.adBlockSwitch;
      SwitchMaterial adBlockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (adBlockSwitch == null) {
        break missingId;
      }

      id = R.id.advancedPanel;
      LinearLayout advancedPanel = ViewBindings.findChildViewById(rootView, id);
      if (advancedPanel == null) {
        break missingId;
      }

      id = R.id.advancedToggle;
      TextView advancedToggle = ViewBindings.findChildViewById(rootView, id);
      if (advancedToggle == null) {
        break missingId;
      }

      id = R.id.autoHealSwitch;
      SwitchMaterial autoHealSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoHealSwitch == null) {
        break missingId;
      }

      id = R.id.autoUpdateSwitch;
      SwitchMaterial autoUpdateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateSwitch == null) {
        break missingId;
      }

      id = R.id.badgeText;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.betaChannelSwitch;
      SwitchMaterial betaChannelSwitch = ViewBindings.findChildViewById(rootView, id);
      if (betaChannelSwitch == null) {
        break missingId;
      }

      id = R.id.blockGamblingSwitch;
      SwitchMaterial blockGamblingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (blockGamblingSwitch == null) {
        break missingId;
      }

      id = R.id.bootAutoStartSwitch;
      SwitchMaterial bootAutoStartSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bootAutoStartSwitch == null) {
        break missingId;
      }

      id = R.id.breachCheckButton;
      AppCompatButton breachCheckButton = ViewBindings.findChildViewById(rootView, id);
      if (breachCheckButton == null) {
        break missingId;
      }

      id = R.id.checkIpButton;
      TextView checkIpButton = ViewBindings.findChildViewById(rootView, id);
      if (checkIpButton == null) {
        break missingId;
      }

      id = R.id.checkUpdateButton;
      TextView checkUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateButton == null) {
        break missingId;
      }

      // Expects a FrameLayout under this id. Any other class there fails at this assignment
      // instead of reaching the missing-view path.
      id = R.id.connectButton;
      FrameLayout connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.devicesButton;
      TextView devicesButton = ViewBindings.findChildViewById(rootView, id);
      if (devicesButton == null) {
        break missingId;
      }

      id = R.id.diagButton;
      TextView diagButton = ViewBindings.findChildViewById(rootView, id);
      if (diagButton == null) {
        break missingId;
      }

      id = R.id.downSpeed;
      TextView downSpeed = ViewBindings.findChildViewById(rootView, id);
      if (downSpeed == null) {
        break missingId;
      }

      id = R.id.downTotal;
      TextView downTotal = ViewBindings.findChildViewById(rootView, id);
      if (downTotal == null) {
        break missingId;
      }

      id = R.id.excludeButton;
      TextView excludeButton = ViewBindings.findChildViewById(rootView, id);
      if (excludeButton == null) {
        break missingId;
      }

      id = R.id.fakeDnsSwitch;
      SwitchMaterial fakeDnsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fakeDnsSwitch == null) {
        break missingId;
      }

      id = R.id.familySafeSwitch;
      SwitchMaterial familySafeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (familySafeSwitch == null) {
        break missingId;
      }

      id = R.id.fixSitesBtn;
      AppCompatButton fixSitesBtn = ViewBindings.findChildViewById(rootView, id);
      if (fixSitesBtn == null) {
        break missingId;
      }

      id = R.id.giftShareButton;
      AppCompatButton giftShareButton = ViewBindings.findChildViewById(rootView, id);
      if (giftShareButton == null) {
        break missingId;
      }

      id = R.id.headerSettingsBtn;
      AppCompatButton headerSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerSettingsBtn == null) {
        break missingId;
      }

      id = R.id.helpGuideButton;
      TextView helpGuideButton = ViewBindings.findChildViewById(rootView, id);
      if (helpGuideButton == null) {
        break missingId;
      }

      id = R.id.homeContent;
      LinearLayout homeContent = ViewBindings.findChildViewById(rootView, id);
      if (homeContent == null) {
        break missingId;
      }

      id = R.id.killSwitchSwitch;
      SwitchMaterial killSwitchSwitch = ViewBindings.findChildViewById(rootView, id);
      if (killSwitchSwitch == null) {
        break missingId;
      }

      id = R.id.langButton;
      TextView langButton = ViewBindings.findChildViewById(rootView, id);
      if (langButton == null) {
        break missingId;
      }

      // Declared as View, so the result is never downcast and the null check is the only way this
      // step can fail.
      id = R.id.liveDot;
      View liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.liveText;
      TextView liveText = ViewBindings.findChildViewById(rootView, id);
      if (liveText == null) {
        break missingId;
      }

      id = R.id.loyaltyBadgeText;
      TextView loyaltyBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyBadgeText == null) {
        break missingId;
      }

      // No id is set and no null check is made, because rootView is the argument itself. If
      // rootView is not a ScrollView, a ClassCastException leaves bind here, while id still holds
      // R.id.loyaltyBadgeText but is never used.
      ScrollView mainScrollView = (ScrollView) rootView;

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.openSettingsButton;
      AppCompatButton openSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (openSettingsButton == null) {
        break missingId;
      }

      id = R.id.paidButton;
      AppCompatButton paidButton = ViewBindings.findChildViewById(rootView, id);
      if (paidButton == null) {
        break missingId;
      }

      id = R.id.pairCodeButton;
      AppCompatButton pairCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (pairCodeButton == null) {
        break missingId;
      }

      // The lookup order is alphabetical by name, so pause15Btn is checked before pause5Btn. When
      // several ids are missing, only the first in this order is named in the exception.
      id = R.id.pause15Btn;
      AppCompatButton pause15Btn = ViewBindings.findChildViewById(rootView, id);
      if (pause15Btn == null) {
        break missingId;
      }

      id = R.id.pause5Btn;
      AppCompatButton pause5Btn = ViewBindings.findChildViewById(rootView, id);
      if (pause5Btn == null) {
        break missingId;
      }

      id = R.id.pause60Btn;
      AppCompatButton pause60Btn = ViewBindings.findChildViewById(rootView, id);
      if (pause60Btn == null) {
        break missingId;
      }

      id = R.id.pauseBar;
      LinearLayout pauseBar = ViewBindings.findChildViewById(rootView, id);
      if (pauseBar == null) {
        break missingId;
      }

      id = R.id.powerIcon;
      ImageView powerIcon = ViewBindings.findChildViewById(rootView, id);
      if (powerIcon == null) {
        break missingId;
      }

      id = R.id.refreshServersButton;
      TextView refreshServersButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshServersButton == null) {
        break missingId;
      }

      id = R.id.renewButton;
      AppCompatButton renewButton = ViewBindings.findChildViewById(rootView, id);
      if (renewButton == null) {
        break missingId;
      }

      id = R.id.resumeButton;
      AppCompatButton resumeButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeButton == null) {
        break missingId;
      }

      // A failure on any of the three ring lookups still leaves id naming that ring, for example
      // R.id.ring2 when ring1 is present and ring2 is not.
      id = R.id.ring1;
      View ring1 = ViewBindings.findChildViewById(rootView, id);
      if (ring1 == null) {
        break missingId;
      }

      id = R.id.ring2;
      View ring2 = ViewBindings.findChildViewById(rootView, id);
      if (ring2 == null) {
        break missingId;
      }

      id = R.id.ring3;
      View ring3 = ViewBindings.findChildViewById(rootView, id);
      if (ring3 == null) {
        break missingId;
      }

      id = R.id.rootColumn;
      LinearLayout rootColumn = ViewBindings.findChildViewById(rootView, id);
      if (rootColumn == null) {
        break missingId;
      }

      id = R.id.rotateIpButton;
      AppCompatButton rotateIpButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateIpButton == null) {
        break missingId;
      }

      id = R.id.ruBypassSwitch;
      SwitchMaterial ruBypassSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ruBypassSwitch == null) {
        break missingId;
      }

      id = R.id.safeSearchSwitch;
      SwitchMaterial safeSearchSwitch = ViewBindings.findChildViewById(rootView, id);
      if (safeSearchSwitch == null) {
        break missingId;
      }

      id = R.id.scenarioAiBtn;
      AppCompatButton scenarioAiBtn = ViewBindings.findChildViewById(rootView, id);
      if (scenarioAiBtn == null) {
        break missingId;
      }

      id = R.id.scenarioBalanceBtn;
      AppCompatButton scenarioBalanceBtn = ViewBindings.findChildViewById(rootView, id);
      if (scenarioBalanceBtn == null) {
        break missingId;
      }

      id = R.id.scenarioDpiBtn;
      AppCompatButton scenarioDpiBtn = ViewBindings.findChildViewById(rootView, id);
      if (scenarioDpiBtn == null) {
        break missingId;
      }

      id = R.id.scenarioStreamBtn;
      AppCompatButton scenarioStreamBtn = ViewBindings.findChildViewById(rootView, id);
      if (scenarioStreamBtn == null) {
        break missingId;
      }

      id = R.id.serverButton;
      LinearLayout serverButton = ViewBindings.findChildViewById(rootView, id);
      if (serverButton == null) {
        break missingId;
      }

      id = R.id.serverName;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.serverProto;
      TextView serverProto = ViewBindings.findChildViewById(rootView, id);
      if (serverProto == null) {
        break missingId;
      }

      id = R.id.settingsBackButton;
      AppCompatButton settingsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsBackButton == null) {
        break missingId;
      }

      id = R.id.settingsPanel;
      LinearLayout settingsPanel = ViewBindings.findChildViewById(rootView, id);
      if (settingsPanel == null) {
        break missingId;
      }

      id = R.id.settingsTitleText;
      TextView settingsTitleText = ViewBindings.findChildViewById(rootView, id);
      if (settingsTitleText == null) {
        break missingId;
      }

      id = R.id.smartMultiRegionSwitch;
      SwitchMaterial smartMultiRegionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smartMultiRegionSwitch == null) {
        break missingId;
      }

      id = R.id.splitConfigButton;
      TextView splitConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (splitConfigButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.stealthSwitch;
      SwitchMaterial stealthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stealthSwitch == null) {
        break missingId;
      }

      id = R.id.subStatusText;
      TextView subStatusText = ViewBindings.findChildViewById(rootView, id);
      if (subStatusText == null) {
        break missingId;
      }

      id = R.id.tgProxyButton;
      TextView tgProxyButton = ViewBindings.findChildViewById(rootView, id);
      if (tgProxyButton == null) {
        break missingId;
      }

      // Must be an EditText or a subclass of it. A plain TextView under this id passes the null
      // check but fails the cast at this assignment.
      id = R.id.tokenInput;
      EditText tokenInput = ViewBindings.findChildViewById(rootView, id);
      if (tokenInput == null) {
        break missingId;
      }

      id = R.id.trafficBox;
      LinearLayout trafficBox = ViewBindings.findChildViewById(rootView, id);
      if (trafficBox == null) {
        break missingId;
      }

      id = R.id.trafficPaddingSwitch;
      SwitchMaterial trafficPaddingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (trafficPaddingSwitch == null) {
        break missingId;
      }

      id = R.id.trustDayButton;
      AppCompatButton trustDayButton = ViewBindings.findChildViewById(rootView, id);
      if (trustDayButton == null) {
        break missingId;
      }

      id = R.id.trustedWifiButton;
      TextView trustedWifiButton = ViewBindings.findChildViewById(rootView, id);
      if (trustedWifiButton == null) {
        break missingId;
      }

      // The speed and total fields are separate lookups, so each of upSpeed, upTotal, downSpeed
      // and downTotal must exist under its own id.
      id = R.id.upSpeed;
      TextView upSpeed = ViewBindings.findChildViewById(rootView, id);
      if (upSpeed == null) {
        break missingId;
      }

      id = R.id.upTotal;
      TextView upTotal = ViewBindings.findChildViewById(rootView, id);
      if (upTotal == null) {
        break missingId;
      }

      id = R.id.updateButton;
      AppCompatButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // versionBadge and versionText are separate TextViews with separate ids. Both must be
      // present for bind to succeed.
      id = R.id.versionBadge;
      TextView versionBadge = ViewBindings.findChildViewById(rootView, id);
      if (versionBadge == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The last lookup in the chain. Reaching the return below means every named id was found
      // with a compatible class.
      id = R.id.voucherRedeemButton;
      AppCompatButton voucherRedeemButton = ViewBindings.findChildViewById(rootView, id);
      if (voucherRedeemButton == null) {
        break missingId;
      }

      // Casts rootView again for the private root field, so rootView and mainScrollView hold the
      // same object. Arguments follow the constructor's order; adding a view means adding a field,
      // a constructor parameter and a lookup, in matching positions.
      return new ActivityMainBinding((ScrollView) rootView, accExpire, accProgress, accStatus,
          adBlockSwitch, advancedPanel, advancedToggle, autoHealSwitch, autoUpdateSwitch, badgeText,
          betaChannelSwitch, blockGamblingSwitch, bootAutoStartSwitch, breachCheckButton,
          checkIpButton, checkUpdateButton, connectButton, devicesButton, diagButton, downSpeed,
          downTotal, excludeButton, fakeDnsSwitch, familySafeSwitch, fixSitesBtn, giftShareButton,
          headerSettingsBtn, helpGuideButton, homeContent, killSwitchSwitch, langButton, liveDot,
          liveText, loyaltyBadgeText, mainScrollView, metaText, openSettingsButton, paidButton,
          pairCodeButton, pause15Btn, pause5Btn, pause60Btn, pauseBar, powerIcon,
          refreshServersButton, renewButton, resumeButton, ring1, ring2, ring3, rootColumn,
          rotateIpButton, ruBypassSwitch, safeSearchSwitch, scenarioAiBtn, scenarioBalanceBtn,
          scenarioDpiBtn, scenarioStreamBtn, serverButton, serverName, serverProto,
          settingsBackButton, settingsPanel, settingsTitleText, smartMultiRegionSwitch,
          splitConfigButton, statusText, stealthSwitch, subStatusText, tgProxyButton, tokenInput,
          trafficBox, trafficPaddingSwitch, trustDayButton, trustedWifiButton, upSpeed, upTotal,
          updateButton, versionBadge, versionText, voucherRedeemButton);
    }
    // Reached only through a break, with id holding a resource id from R.id. getResourceName
    // returns the full package:type/entry name, for example "online.garvovo.app:id/tokenInput"
    // when tokenInput was the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads, for example, "Missing required view with ID:
    // online.garvovo.app:id/tokenInput". A missing view always surfaces as this
    // NullPointerException from bind and both inflate overloads, never as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
