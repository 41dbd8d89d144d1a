/*
 * Static helpers for the stock selector's strategy screens. One shows a dialog for naming a
 * strategy, checks the typed name and then hands it to a listener. Another turns a saved strategy
 * into a one-line summary of its chosen options. The last two format a field value and color a
 * text view according to the field's key. The methods keep no shared state. Their only link is
 * that both dialog buttons end by calling hideSoftInput.
 */
package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.InputTextDialog;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.FavoriteStrategyData;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Stateless holder: every member is static or a nested interface, so no instance is ever needed.
 */
public class StrategyHelper {


  /**
   * Builds, shows and returns the dialog so the caller can keep a reference. A non-empty hint is
   * put in as editable text, while the visible hint always comes from a string resource. Either
   * listener may be null. Confirm hands the checked text to confirmListener, and cancel always
   * hands null to cancelListener.
   */
  public static InputTextDialog showNameInputDialog(
      final BaseActivity activity,
      String hint,
      StrategyNameListener cancelListener,
      StrategyNameListener confirmListener) {
    final InputTextDialog dialog = new InputTextDialog(activity);
    dialog.setTitle("");
    dialog.setHint(ResourceUtils.getString(R.string.tip_nomore_than_20));
    // An empty filter array means no InputFilter is applied to what the user types.
    dialog.setFilters(new InputFilter[] {});
    dialog.setLeftButtonText("");
    dialog.setRightButtonText("");
    if (!TextUtils.isEmpty(hint)) {
      dialog.setText(hint);
    }
    dialog.setInputType(InputType.TYPE_CLASS_TEXT);
    dialog.setListener(new InputTextDialog.InputTextCallback() {
      // Both gates accept any text, so all checking happens in onConfirm, which runs only after
      // the button is pressed.
      @Override
      public boolean isAcceptable(String text) {
        return true;
      }

      @Override
      public boolean isConfirmable(String text) {
        return true;
      }

      @Override
      public void onConfirm(String text) {
        // A null or empty name, or one that StringWidthUtils.isValidUsername rejects, only shows a
        // toast and returns. The dialog stays open so the user can correct the text, and no
        // listener is called.
        if (text == null || text.length() == 0) {
          ToastUtil.show("策略名称不能为空");
          return;
        }
        if(!StringWidthUtils.isValidUsername(text)){
          ToastUtil.show("策略名称不能包含特殊字符");
          return;
        }
        // The dialog is dismissed before the listener runs, and the keyboard is hidden last, after
        // the callback returns.
        dialog.dismiss();
        if (confirmListener != null) {
          confirmListener.onResult(text);
        }
        hideSoftInput(activity);
      }

      @Override
      public void onCancel() {
        // Cancel skips all checks and reports null, so a cancelListener must handle a null name.
        dialog.dismiss();
        if (cancelListener != null) {
          cancelListener.onResult(null);
        }
        hideSoftInput(activity);
      }
    });
    dialog.show();
    return dialog;
  }

  /**
   * Schedules the work on the main-thread worker 100 ms later, so it runs after the caller
   * returns. If the window's decor view has not been created, peekDecorView returns null and the
   * keyboard is left as it is.
   */
  public static void hideSoftInput(final BaseActivity activity) {
    // Hide the keyboard after a short delay so the dialog can close first
    ThreadUtils.mainThreadWorker.schedule(new Action0() {
      @Override
      public void call() {
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
          InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
          inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
      }
    }, 100, TimeUnit.MILLISECONDS);
  }

  /**
   * Gets the confirmed name from showNameInputDialog, or null when the dialog is cancelled.
   */
  public interface StrategyNameListener {
    void onResult(String name);
  }

  /**
   * Decodes data.ext and parses it with Gson into CacheStrategyData. It then joins the selected
   * options in order, each being its title plus any non-empty sub-option description. For example,
   * titles A and B give "A  |  B". Any exception, such as a null ext, bad Base64, bad JSON or a
   * null option list, is swallowed, and the text built so far is returned. That is "" if the
   * failure came before the loop.
   */
  public static String getStrategyDescription(FavoriteStrategyData data) {
    String desc = "";
    try {
      Gson gson = new Gson();
      // ext holds the strategy as Base64-encoded JSON
      String decodeData = new String(Base64.decode(data.ext.getBytes(), Base64.DEFAULT));
      CacheStrategyData strategyData = gson.fromJson(decodeData, CacheStrategyData.class);
      if (strategyData != null) {
        for (CacheStrategyData.SelectedOptionsBean selected : strategyData.getSelectedOptions()) {
          // The separator goes only between entries, never before the first one or after the last
          // one.
          if (!TextUtils.isEmpty(desc)) {
            desc += "  |  ";
          }
          desc += selected.getTitle();
          if (!TextUtils.isEmpty(selected.getSubOptionDesc())) {
            // The sub-option description is joined straight onto its title, with no separator of
            // its own.
            desc+= "" + selected.getSubOptionDesc();
          }
        }
      }
    }catch (Exception ex){

    }

    return desc;
  }
  /**
   * Works in two steps: the first switch maps the key to a group index, and the second picks a
   * formatter for that index. An unknown key keeps index -1 and falls to the default, which
   * returns value unchanged. A null key or value, or a value that cannot be parsed, throws; the
   * exception is caught and "--" is returned.
   */
  public static String formatValue(JsonObject messageData, String key, String value) {
    try {
      // Maps the key to its format group; the case values are the keys' hash codes
      int keyIndex = -1;
      // A matching hash code is not enough, because different strings can share one. Each case
      // therefore checks the text with equals before setting the index.
      switch (key.hashCode()) {
        case -1686354761:
          if (key.equals("")) keyIndex = 51;
          break;
        case -1571162655:
          if (key.equals("pct_current_year")) keyIndex = 32;
          break;
        case -1413853096:
          if (key.equals("amount")) keyIndex = 12;
          break;
        case -1361455873:
          if (key.equals("")) keyIndex = 33;
          break;
        case -1351026272:
          if (key.equals("")) keyIndex = 56;
          break;
        case -1349230938:
          if (key.equals("volume_ratio")) keyIndex = 22;
          break;
        case -1096914351:
          if (key.equals("")) keyIndex = 46;
          break;
        case -1096913390:
          if (key.equals("")) keyIndex = 48;
          break;
        case -1096910426:
          if (key.equals("")) keyIndex = 44;
          break;
        case -1096909546:
          if (key.equals("")) keyIndex = 50;
          break;
        case -1039317273:
          if (key.equals("npay_l")) keyIndex = 37;
          break;
        case -1022252796:
          if (key.equals("ocps_l")) keyIndex = 55;
          break;
        case -993569362:
          if (key.equals("")) keyIndex = 30;
          break;
        case -993568308:
          if (key.equals("")) keyIndex = 31;
          break;
        case -838472117:
          if (key.equals("upps_l")) keyIndex = 57;
          break;
        case -810883302:
          if (key.equals("volume")) keyIndex = 11;
          break;
        case 3111:
          if (key.equals("")) keyIndex = 3;
          break;
        case 3478:
          if (key.equals("")) keyIndex = 7;
          break;
        case 3570:
          if (key.equals("")) keyIndex = 19;
          break;
        case 3656:
          if (key.equals("")) keyIndex = 4;
          break;
        case 3710:
          if (key.equals("")) keyIndex = 34;
          break;
        case 3889:
          if (key.equals("")) keyIndex = 5;
          break;
        case 101500:
          if (key.equals("")) keyIndex = 8;
          break;
        case 102292:
          if (key.equals("")) keyIndex = 6;
          break;
        case 107097:
          if (key.equals("")) keyIndex = 1;
          break;
        case 110803:
          if (key.equals("")) keyIndex = 21;
          break;
        case 110817:
          if (key.equals("")) keyIndex = 25;
          break;
        case 111311:
          if (key.equals("")) keyIndex = 20;
          break;
        case 3061916:
          if (key.equals("")) keyIndex = 16;
          break;
        case 3098434:
          if (key.equals("")) keyIndex = 39;
          break;
        case 3435380:
          if (key.equals("")) keyIndex = 26;
          break;
        case 3478990:
          if (key.equals("")) keyIndex = 15;
          break;
        case 3517063:
          if (key.equals("")) keyIndex = 2;
          break;
        case 45063786:
          if (key.equals("roediluted_l")) keyIndex = 35;
          break;
        case 92911572:
          if (key.equals("")) keyIndex = 42;
          break;
        case 93955218:
          if (key.equals("")) keyIndex = 54;
          break;
        case 96725781:
          if (key.equals("")) keyIndex = 53;
          break;
        case 98661235:
          if (key.equals("")) keyIndex = 40;
          break;
        case 105125882:
          if (key.equals("")) keyIndex = 41;
          break;
        case 105758220:
          if (key.equals("")) keyIndex = 38;
          break;
        case 106496704:
          if (key.equals("")) keyIndex = 27;
          break;
        case 106496735:
          if (key.equals("")) keyIndex = 28;
          break;
        case 106496859:
          if (key.equals("")) keyIndex = 29;
          break;
        case 106550896:
          if (key.equals("pelyr")) keyIndex = 18;
          break;
        case 106558424:
          if (key.equals("pettm")) keyIndex = 17;
          break;
        case 355393897:
          if (key.equals("")) keyIndex = 52;
          break;
        case 695294415:
          if (key.equals("total_shares")) keyIndex = 9;
          break;
        case 856639950:
          if (key.equals("total_revenue_l")) keyIndex = 14;
          break;
        case 915432771:
          if (key.equals("")) keyIndex = 45;
          break;
        case 915433732:
          if (key.equals("")) keyIndex = 47;
          break;
        case 915436696:
          if (key.equals("")) keyIndex = 43;
          break;
        case 915437576:
          if (key.equals("")) keyIndex = 49;
          break;
        case 1126940025:
          if (key.equals("current")) keyIndex = 58;
          break;
        case 1317242318:
          if (key.equals("netprofit_l")) keyIndex = 13;
          break;
        case 1442881364:
          if (key.equals("issue_date")) keyIndex = 24;
          break;
        case 1953280814:
          if (key.equals("niota_l")) keyIndex = 36;
          break;
        case 1989774883:
          if (key.equals("exchange")) keyIndex = 0;
          break;
        case 2024171447:
          if (key.equals("float_shares")) keyIndex = 10;
          break;
        case 2123336207:
          if (key.equals("goodwill")) keyIndex = 23;
          break;
        default:
          break;
      }
      switch (keyIndex) {
        case 0:
          // For exchange, each listed code returns its fixed string, and a code not in the list is
          // returned as it came.
          switch (value) {
            case "sh_sz_b":
              return "";
            case "sza":
              return "";
            case "szm":
              return "";
            case "zxb":
              return "";
            case "cyb":
              return "";
            case "sha":
              return "";
            case "nasdaq":
              return "";
            case "nyse":
              return "";
            case "amex":
              return "";
            case "main":
              return "";
            default:
              return value;
          }
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
          return "";
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
          // Indices 7 to 23 parse the value as a double and format it as money. For example, key
          // "volume" gives index 11, so "12345" becomes formatMoney(12345.0).
          return NumberFormatter.formatMoney(Double.parseDouble(value));
        case 24:
          // issue_date is parsed as a long timestamp and printed in yyyy-MM-dd form.
          return DateUtil.formatDate(Long.parseLong(value), "yyyy-MM-dd");
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
          // Indices 25 to 32 parse the value as a double and format it as a signed percent with 2
          // decimals. Key "pct_current_year" falls here as index 32.
          return NumberFormatter.formatSignedPercent(Double.parseDouble(value), 2);
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
          // Indices 33 to 42 round to 2 decimals and add "%" with no sign handling. For example,
          // "roediluted_l" is index 35, so "12.345" becomes formatFixed(12.345, 2) + "%".
          return NumberFormatter.formatFixed(Double.parseDouble(value), 2) + "%";
        case 43:
          return "";
        case 44:
          return "";
        case 45:
          return "";
        case 46:
          return "";
        case 47:
          return "";
        case 48:
          return "";
        case 49:
          return "";
        case 50:
          return "";
        case 51:
          return "";
        case 52:
          return "";
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
          // Indices 53 to 57 parse the value as a double and format it with formatMoneyYuan.
          return NumberFormatter.formatMoneyYuan(Double.parseDouble(value));
        case 58:
          // The price is formatted with the tick_size field of messageData, which falls back to
          // 0.02 when the field cannot be read.
          return PriceFormatter.formatPrice(JsonParser2.getDouble(messageData, "tick_size", 0.02), Double.parseDouble(value));
        default:
          return value;
      }
    } catch (Exception ex) {

    }
    // This is reached only when a parse or formatter call above throws, since every switch branch
    // returns.
    return "--";
  }

  /**
   * For "current" and "pct" the color follows the current argument and value is ignored. For the
   * period percent keys the value itself is parsed. Any other key gets the color for zero change.
   * If parsing throws, for example on non-numeric text, or key is null, the stack trace is printed
   * and the text color is left as it was.
   */
  public static void applyChangeColor(TextView textView, String key, String value, double current) {

    try {
      switch (key) {
        case "current":
          textView.setTextColor(StockColorScheme.getInstance().getChangeColor(current));
          break;
        case "pct":
          textView.setTextColor(StockColorScheme.getInstance().getChangeColor(current));
          break;
        case "pct5":
        case "pct10":
        case "pct20":
        case "pct60":
        case "pct120":
        case "pct250":
        case "pct_current_year":
          // An empty or null value is treated as "0", so a missing percent is colored as unchanged
          // instead of throwing.
          double percent = Double.parseDouble(TextUtils.isEmpty(value) ? "0": value);
          textView.setTextColor(StockColorScheme.getInstance().getChangeColor(percent));
          break;
        default:
          textView.setTextColor(StockColorScheme.getInstance().getChangeColor(0));
          break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
