/*
 * Turns the JSON parameters of an action sheet call into two plain objects: SheetData for the
 * title, cancel text, destructive title and button labels, and StyleConfig for the colours. Both
 * methods start from a fresh object and only overwrite fields whose keys are handled, so a null
 * params argument returns an object holding only its constructor defaults.
 */
package com.evdavex.stable.module;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.json2.JsonArrayView;
import com.evdavex.stable.sheet.SheetData;
import com.evdavex.stable.sheet.StyleConfig;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析Sheet参数
 */
class ActionSheetParser {

  /**
   * Reads text fields only. A null params returns the new SheetData untouched.
   */
  public static SheetData parseSheet(JsonContext params) {
    SheetData data = new SheetData();
    if (params != null) {
      // 获取标题
      data.title = params.optString("title");
      // 获取取消
      data.cancelText = params.optString("cancelTitle", UiStrings.cancelAction);
      // 获取删除按钮名称
      data.header = params.optString("destructiveTitle");
      // 得到底部Button文字数组
      JsonArrayView array = params.optJSONBundle("buttons");
      // When the buttons array is missing, items keeps whatever SheetData sets by default rather
      // than an empty list.
      if (array != null) {
        List<String> itemArray = new ArrayList<String>();
        int length = array.length();
        // Labels are copied in array order, so ["Share","Save"] yields items ["Share","Save"],
        // with index 0 as the first button.
        for (int index = 0; index < length; index++) {
          String item = array.getString(index);
          itemArray.add(item);
        }
        data.items = itemArray;
      }
    }

    return data;
  }

  /**
   * Each colour key is handled on its own: a key that gives null leaves that StyleConfig field at
   * its default, and the other keys are still read.
   */
  public static StyleConfig parseColors(JsonContext params) {
    StyleConfig styles = new StyleConfig();
    if (params != null) {
      // Scratch value reused for each parsed colour before it is copied into its field.
      int color;
      // 得到最底层背景的颜色
      String layerColor = params.optString("layerColor", null);
      if (layerColor != null) {
        color = UZCoreUtil.parseCssColor(layerColor);
        styles.layerColor = color;
      }
      // 得到底部Button的背景颜色
      String itemNormalColor = params.optString("itemNormalColor", null);
      if (itemNormalColor != null) {
        color = UZCoreUtil.parseCssColor(itemNormalColor);
        styles.itemNormalColor = color;
      }
      // 得到底部Button的按钮点击时高亮色
      String itemPressColor = params.optString("itemPressColor", null);
      if (itemPressColor != null) {
        color = UZCoreUtil.parseCssColor(itemPressColor);
        styles.itemPressColor = color;
      }
      // 得到内容中Button的文字颜色
      String fontNormalColor = params.optString("fontNormalColor", null);
      if (fontNormalColor != null) {
        color = UZCoreUtil.parseCssColor(fontNormalColor);
        styles.fontNormalColor = color;
      }
      // 得到内容中Button按钮高亮时的颜色
      String fontPressColor = params.optString("fontPressColor", null);
      if (fontPressColor != null) {
        color = UZCoreUtil.parseCssColor(fontPressColor);
        styles.fontPressColor = color;
      }
      // 得到标题栏内容的颜色
      String titleFontColor = params.optString("titleFontColor", null);
      if (titleFontColor != null) {
        color = UZCoreUtil.parseCssColor(titleFontColor);
        styles.titleFontColor = color;
      }
    }
    return styles;
  }
}
